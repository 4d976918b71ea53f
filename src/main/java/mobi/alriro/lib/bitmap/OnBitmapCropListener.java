package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
    /**
     * Called on the UI thread; bmp is null where the photo could not be decoded.
     */
    void onBitmapCropFinish(Bitmap bmp);
}
