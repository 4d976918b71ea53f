package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Shares to one app by package, or to any app when the package is null. Every share class of this
 * package sends through share().
 */
public class ShareToApp {

    public static void shareText(Activity activity, String pkg, String subject, String text) {
        share(activity, pkg, "text/plain", null, subject, text);
    }

    public static void shareVideoFromUri(Activity activity, String pkg, String tagTitle, String tag, Uri uri) {
        share(activity, pkg, "video/*", uri, tagTitle, tag);
    }

    public static void shareImageFromUri(Activity activity, String pkg, String tagTitle, String tag, Uri uri) {
        share(activity, pkg, "image/*", uri, tagTitle, tag);
    }

    /** Sends ACTION_SEND; a missing target app is logged, not thrown. */
    static void share(Activity activity, String pkg, String type, Uri stream, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ShareToApp", "no app to share to: " + (pkg == null ? type : pkg), e);
        }
    }
}
