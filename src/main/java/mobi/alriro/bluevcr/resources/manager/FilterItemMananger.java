/*
 * Lazily creates one shared list of four FilterRes items, each with a label, colour, icon asset
 * path and GPUFilterType. A filter's index is its position in the list.
 */
package mobi.alriro.bluevcr.resources.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.bluevcr.resources.res.FilterRes;
import mobi.alriro.bluevcr.resources.res.ItemRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The camera filters, in the order they are listed and swiped through.
 */
public class FilterItemMananger {
    /**
     * Made on the first getInstance call. The synchronized getter makes every caller get the same
     * object.
     */
    private static FilterItemMananger instance;
    private List<FilterRes> resList = new ArrayList<>();

    private FilterItemMananger() {
        // Index 0 is the unfiltered entry.
        resList.add(new FilterRes("Original", 0xFF9E9E9E, "filter/icon/original.png", GPUFilterType.NONE));
        resList.add(new FilterRes("Warm", 0xFFFF9800, "filter/icon/warm.png", GPUFilterType.WARM));
        resList.add(new FilterRes("Dream", 0xFF9C27B0, "filter/icon/dream.png", GPUFilterType.DREAM));
        resList.add(new FilterRes("Film", 0xFF2196F3, "filter/icon/film.png", GPUFilterType.FILM));
    }

    public static synchronized FilterItemMananger getInstance(Context context) {
        if (instance == null) {
            instance = new FilterItemMananger();
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    public ItemRes getRes(int index) {
        // An index outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return resList.get(index);
    }
}
