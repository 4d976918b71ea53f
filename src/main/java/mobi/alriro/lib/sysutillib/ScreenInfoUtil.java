/*
 * Screen size and dp conversion, all read from the context's display metrics.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class ScreenInfoUtil {

    /** Screen width in px. */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 3 dp at density 1.5
        // gives 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
