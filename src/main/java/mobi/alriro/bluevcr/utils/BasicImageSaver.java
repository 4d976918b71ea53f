package mobi.alriro.bluevcr.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera's JPEG bytes to a file as they are, then tells the listener (which checks
 * that the file exists).
 */
public class BasicImageSaver extends ImageSaver implements Runnable {
    private static final String TAG = "BasicImageSaver";
    private final byte[] data;
    private final File file;

    public BasicImageSaver(byte[] data, File file) {
        this.data = data;
        this.file = file;
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "picture not saved to " + file, e);
        }
        notifySaveDown();
    }
}
