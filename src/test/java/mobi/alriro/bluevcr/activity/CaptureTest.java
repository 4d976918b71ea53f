/*
 * Checks the capture flow on Robolectric: CameraScreen opens CameraActivity in photo or video
 * mode, a test clicks the capture button, and the await helpers run the main looper while other
 * threads save the file, until the PreviewActivity intent shows up. The JpegCamera shadow gives
 * takePicture a JPEG that the test built, so the saved file can be compared byte for byte. The
 * video test feeds frames to the renderer by hand, watches the timer text, stops with the operate
 * button and checks the MediaStore insert, the toast and the single preview start. The renderer
 * field is shared with the @After hook.
 */
package mobi.alriro.bluevcr.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.gl.CameraSurfaceRenderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The capture button takes a photo or records a video, then the preview opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.JpegCamera.class)
public class CaptureTest {
    /**
     * Only the digit counts are checked: four digits, five groups of an underscore and two digits,
     * then an underscore and three digits.
     */
    private static final String STAMP = "\\d{4}(_\\d\\d){5}_\\d{3}";
    private CameraSurfaceRenderer renderer;

    /**
     * Runs after each test, a failed one included, so a recording left running cannot reach the
     * next test.
     */
    @After
    public void stopEncoder() {
        if (renderer != null) {
            renderer.changeRecordingState(false); // leaves the static encoder stopped
        }
    }

    @Test
    public void photoIsSavedAndPreviewOpens() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x6 blank bitmap at JPEG quality 90 makes a small real JPEG whose exact bytes are
        // later compared with the saved file.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Static, and set before start, because Robolectric creates the shadow instance itself and
        // the test cannot reach it.
        JpegCamera.jpeg = jpeg.toByteArray();
        CameraActivity activity = CameraScreen.start(true).get();
        activity.findViewById(R.id.home_bottom_bar).findViewById(R.id.btn_camera_img).performClick();
        // the picture is saved on its own thread, which then starts the preview
        Intent preview = awaitStart(shadowOf(activity), 0);
        // With stepMs 0, each round runs only the main-looper tasks already due, and the photo
        // path is not expected to delay its preview start.
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File file = new File(preview.getStringExtra("picture_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CameraGo"), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("image_" + STAMP + "\\.jpg"));
        // Any re-encoding on the save path would change these bytes.
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void videoIsRecordedRegisteredAndPreviewOpensOnce() throws Exception {
        ActivityController<CameraActivity> controller = CameraScreen.start(false);
        CameraActivity activity = controller.get();
        // drawFrame plays the GL callbacks that GLSurfaceView skips here. Recording needs a
        // renderer that has seen a surface.
        renderer = CameraScreen.drawFrame(activity);
        activity.findViewById(R.id.home_bottom_bar).findViewById(R.id.btn_camera_img).performClick();
        TextView timer = activity.findViewById(R.id.timers);
        // Returns the first timer text that is not "00:00", so the timer has ticked at least once.
        String first = awaitText(timer, "00:00");
        for (int i = 0; i < 5; i++) {
            renderer.onDrawFrame(null);
        }
        String later = awaitText(timer, first);
        // minutes and seconds, counting up
        assertTrue(first + " " + later, first.matches("\\d\\d:\\d\\d") && later.matches("\\d\\d:\\d\\d") && later.compareTo(first) > 0);
        File video = renderer.getmOutputFile();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CameraGo"), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("video_" + STAMP + "\\.mp4"));

        activity.findViewById(R.id.btn_video_operate).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(video.getAbsolutePath()));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Exactly one insert: registering twice would fail here.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(video.getPath(), values.getAsString(MediaStore.Video.VideoColumns.DATA));
        assertEquals("video/mp4", values.getAsString(MediaStore.Video.VideoColumns.MIME_TYPE));

        // this codec never yields end-of-stream: stopping must still close the file and report
        // onStopped, whose preview comes a second later
        Intent preview = awaitStart(shadowOf(activity), 100);
        // Each round moves the clock on 100 ms, so a preview posted a second later shows within
        // about 10 rounds of the 1000.
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), preview.getParcelableExtra("media"));
        assertTrue(video.exists());
        // Three more seconds of looper time give a second onStopped the chance to post another
        // preview start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity()); // onStopped came once

        // a second recording counts from the start again, and leaving the screen stops its timer
        activity.findViewById(R.id.home_bottom_bar).findViewById(R.id.btn_camera_img).performClick();
        // Returns the first text that differs from the current one. "00:01" shows that the count
        // restarted rather than carrying on from the last recording.
        assertEquals("00:01", awaitText(timer, timer.getText().toString()));
        controller.pause().stop().destroy();
        // Real time passes and the looper runs again, so a timer still ticking would have changed
        // the text.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", timer.getText().toString());
    }

    /** Waits up to 10 s, moving the main looper's clock on by stepMs each round. */
    private static Intent awaitStart(ShadowActivity activity, long stepMs) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep each is about 10 s of wall time. The looper clock moves
        // on by 1000 × stepMs as well.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Intent started = activity.getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /** Waits up to 5 s for a timer text other than old. */
    private static String awaitText(TextView view, String old) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each is about 5 s. The looper is only idled, never moved
        // on in time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = view.getText().toString();
            if (!text.equals(old)) {
                return text;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timer text stays " + old);
    }

    /** Robolectric's camera, handing the picture callback the test's own JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Null until a test sets it; only the photo test does.
         */
        static byte[] jpeg;
        /**
         * Robolectric injects the Camera being shadowed, which is passed to the callback as the
         * camera that took the picture.
         */
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The callback runs at once on the calling thread. The shutter and raw callbacks are
            // ignored.
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }
}
