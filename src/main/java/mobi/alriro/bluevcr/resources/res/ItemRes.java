package mobi.alriro.bluevcr.resources.res;

import android.graphics.Bitmap;

import mobi.alriro.bluevcr.application.BlueVCRApplication;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * A list item with a name and an icon in the assets. The icon is read through the application's
 * context, which stays valid for the life of the process.
 */
public class ItemRes {
    private String name;
    private String iconPath;

    public ItemRes(String name, String iconPath) {
        this.name = name;
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    /**
     * Decodes a new bitmap on every call, so the caller may recycle it.
     */
    public Bitmap getIconBitmap() {
        return BitmapUtil.getImageFromAssetsFile(BlueVCRApplication.context.getResources(), iconPath);
    }
}
