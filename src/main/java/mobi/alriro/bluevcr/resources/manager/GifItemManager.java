/*
 * Lazily creates one shared list of three GifRes stickers, each with a name, raw resource id and
 * icon asset path. Callers index the list by position.
 */
package mobi.alriro.bluevcr.resources.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.resources.res.GifRes;
import mobi.alriro.bluevcr.resources.res.ItemRes;

/**
 * The GIF stickers; item 0 is "none", which removes the sticker.
 */
public class GifItemManager {
    private static GifItemManager instance;
    private List<GifRes> resList = new ArrayList<>();

    private GifItemManager() {
        // Android never gives out resource id 0, so the 0 here marks the item with no GIF.
        resList.add(new GifRes("none", 0, "gif/icon/none.png"));
        resList.add(new GifRes("heart", R.raw.sticker_heart, "gif/icon/heart.png"));
        resList.add(new GifRes("star", R.raw.sticker_star, "gif/icon/star.png"));
    }

    public static synchronized GifItemManager getInstance(Context context) {
        if (instance == null) {
            instance = new GifItemManager();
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
