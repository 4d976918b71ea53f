package mobi.alriro.lib.rate.widget;

/**
 * Chosen from the rate prompt: shares the app.
 */
public abstract class ShareApp {
    public abstract void onShareApp();
}
