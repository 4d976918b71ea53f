package mobi.alriro.lib.rate;

/**
 * Chosen from the rate prompt: sends the user's feedback.
 */
public abstract class Feedback {
    public abstract void startFeedback();
}
