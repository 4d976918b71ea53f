package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

/**
 * Gets the filtered copy of a bitmap on the UI thread; null when filtering failed.
 */
public interface OnPostFilteredListener {
    void postFiltered(Bitmap result);
}
