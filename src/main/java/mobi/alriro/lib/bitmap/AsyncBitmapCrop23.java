/*
 * Decodes the same Uri twice: first only its bounds, then with a power-of-two sample size, and a
 * final scale brings the longer side down to imageSize. setData must come before execute, since
 * the worker thread reads those fields; the result, or null on any failure, is posted through the
 * main-looper handler.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the photo at a Uri on a worker thread, at most imageSize on its longer side, and hands
 * it to the listener on the UI thread.
 */
public class AsyncBitmapCrop23 {
    private Context context;
    private Uri uri;
    private int imageSize;
    private OnBitmapCropListener listener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread calls
     * execute.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setData(Context context, Uri uri, int imageSize) {
        this.context = context;
        this.uri = uri;
        this.imageSize = imageSize;
    }

    public void setOnBitmapCropListener(OnBitmapCropListener listener) {
        this.listener = listener;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = crop();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives, so one set after execute
                        // still receives it.
                        if (listener != null) {
                            listener.onBitmapCropFinish(bmp);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap crop() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int longer = Math.max(options.outWidth, options.outHeight);
            // A failed bounds decode leaves the sizes negative, so no second decode is attempted.
            if (longer <= 0) {
                return null;
            }
            // The largest power of two that still leaves the longer side at least imageSize.
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example: longer side 4000, imageSize 1000: 2000 and then 1000 pass, 500 fails, so
            // the sample size is 4.
            while (longer / (options.inSampleSize * 2) >= imageSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bmp = decode(options);
            if (bmp == null) {
                return null;
            }
            // Sampling only halves, so the bitmap may still be too large: 3000 samples by 2 to
            // 1500, then scales by 0.667 to 1000.
            float scale = (float) imageSize / Math.max(bmp.getWidth(), bmp.getHeight());
            if (scale < 1) {
                // Math.max(1, …) keeps a very thin image from rounding a side to zero.
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                        Math.max(1, Math.round(bmp.getHeight() * scale)), true);
                // createScaledBitmap may return the same bitmap, which must not be recycled.
                if (scaled != bmp) {
                    bmp.recycle();
                }
                bmp = scaled;
            }
            return bmp;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Opens a fresh stream each call, because the bounds pass consumes the first one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
