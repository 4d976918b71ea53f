package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Photo filters with the look of the camera filter of the same type: the same curve files
 * through the same curve shader code, on a 2D texture.
 */
public class GPUFilterFactory {

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        String[] paths = type.getPaths();
        switch (type.getFilterType()) {
            case 1:
                return new GPUCurveFilter(BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[0]), null);
            case 2:
                return new GPUCurveFilter(BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[0]),
                        BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[1]));
            case 3:
                Bitmap curve = null;
                try {
                    curve = GPUCurveFilter.loadAcvCurve(context.getResources(), paths[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new GPUCurveFilter(curve, null);
            default:
                return new GPUImageFilter();
        }
    }
}
