/*
 * Keeps the application context and two typefaces, loaded from the APK's assets, in static fields.
 * onCreate fills them once when the process starts, so any code can read them without its own
 * Context.
 */
package mobi.alriro.bluevcr.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the application context and the app's two fonts for every screen.
 */
public class BlueVCRApplication extends Application {
    /**
     * The application context, not an Activity's, so holding it in a static field keeps no screen
     * alive.
     */
    public static Context context;
    public static Typeface TextFont;
    public static Typeface HomeFont;

    @Override
    public void onCreate() {
        super.onCreate();
        // These statics stay null until this line runs.
        context = getApplicationContext();
        TextFont = Typeface.createFromAsset(getAssets(), "fonts/text_font.ttf");
        HomeFont = Typeface.createFromAsset(getAssets(), "fonts/home_font.ttf");
    }
}
