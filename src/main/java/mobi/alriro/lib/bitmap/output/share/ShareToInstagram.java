/*
 * Shares a Uri to the Instagram package through ShareToApp.share with no subject; video always
 * carries the app's hashtag as text, an image only when asked.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import mobi.alriro.lib.packages.OtherAppPackages;

public class ShareToInstagram {

    public static void shareVideoFromUri(Activity activity, Uri uri) {
        ShareToApp.share(activity, OtherAppPackages.instagramPackage, "video/*", uri, null,
                ShareTag.getDefaultTag(activity));
    }

    /** withTag adds the app's default tag as the caption. */
    public static void shareImageFromUri(Activity activity, Uri uri, boolean withTag) {
        // A null text leaves EXTRA_TEXT off the intent entirely.
        ShareToApp.share(activity, OtherAppPackages.instagramPackage, "image/*", uri, null,
                withTag ? ShareTag.getDefaultTag(activity) : null);
    }
}
