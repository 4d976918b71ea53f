package mobi.alriro.bluevcr.utils;

/**
 * A picture saver: writes a picture to a file on the thread it runs on, then tells its listener
 * there.
 */
public abstract class ImageSaver {
    private SaveDownListener saveDownListener;

    public void setSaveDownListener(SaveDownListener saveDownListener) {
        this.saveDownListener = saveDownListener;
    }

    protected void notifySaveDown() {
        if (saveDownListener != null) {
            saveDownListener.onSaveDown();
        }
    }

    public interface SaveDownListener {
        void onSaveDown();
    }
}
