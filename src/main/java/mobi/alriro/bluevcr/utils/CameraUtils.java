package mobi.alriro.bluevcr.utils;

import android.hardware.Camera;

public class CameraUtils {

    /**
     * Sets the supported preview size nearest to width x height (both landscape-ordered): the
     * closest aspect ratio first, then the closest pixel count. An exact match always wins.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        double ratio = (double) width / height;
        Camera.Size best = null;
        double bestRatioDiff = 0;
        int bestAreaDiff = 0;
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            double ratioDiff = Math.abs((double) size.width / size.height - ratio);
            int areaDiff = Math.abs(size.width * size.height - width * height);
            if (best == null || ratioDiff < bestRatioDiff - 0.01
                    || (ratioDiff <= bestRatioDiff + 0.01 && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        if (best != null) {
            parms.setPreviewSize(best.width, best.height);
        }
    }
}
