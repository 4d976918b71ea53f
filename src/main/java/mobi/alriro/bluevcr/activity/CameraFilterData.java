/*
 * Plain mutable holder for camera filter state: camera id, current filter, surface size, and a GIF
 * sticker with its name, number and placement rectangle.
 */
package mobi.alriro.bluevcr.activity;

import android.graphics.RectF;

import mobi.alriro.bluevcr.resources.res.FilterRes;

import pl.droidsonroids.gif.GifDrawable;

public class CameraFilterData {
    public int mCurrentCameraId;
    public FilterRes NowFilter;
    public float surfaceWidth;
    public float surfaceHeight;
    public GifDrawable gifDrawable;
    public int gifNumber;
    public String useGifName;
    public RectF stickerLocation;
}
