package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

/**
 * Shares to whichever app the user picks, without a tag.
 */
public class ShareToNoTagApp {

    public static void shareVideoFromUri(Activity activity, Uri uri) {
        ShareToApp.share(activity, null, "video/*", uri, null, null);
    }

    public static void shareImageFromUri(Activity activity, Uri uri) {
        ShareToApp.share(activity, null, "image/*", uri, null, null);
    }
}
