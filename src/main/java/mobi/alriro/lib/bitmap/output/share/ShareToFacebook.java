/*
 * Shares a video or image Uri to the Facebook package through ShareToApp.share, with the app's
 * hashtag as text and no subject; a missing app is only logged.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import mobi.alriro.lib.packages.OtherAppPackages;

public class ShareToFacebook {

    public static void shareVideoFromUri(Activity activity, Uri uri) {
        ShareToApp.share(activity, OtherAppPackages.facebookPackage, "video/*", uri, null,
                ShareTag.getDefaultTag(activity));
    }

    public static void shareImageFromUri(Activity activity, Uri uri) {
        ShareToApp.share(activity, OtherAppPackages.facebookPackage, "image/*", uri, null,
                ShareTag.getDefaultTag(activity));
    }
}
