package mobi.alriro.lib.bitmap.output.share;

import android.content.Context;

public class ShareTag {

    /** A hashtag made of the app's label, letters and digits only. */
    public static String getDefaultTag(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return "#" + label.toString().replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
