/*
 * Drives the camera screen under Robolectric and checks what reaches GL instead of pixels. Three
 * shadows record uniform and attribute values by name, bitmaps uploaded as textures, and the
 * texture each camera previews on. Each test starts the activity through CameraScreen.start and
 * gets its renderer from CameraScreen.drawFrame. It then clicks or swipes and reads the values
 * that the renderer's next onDrawFrame sets. The shadows keep static state across tests, so start
 * clears TexturedCamera.last and the sticker helper clears Uploads.bitmaps.
 */
package mobi.alriro.bluevcr.activity;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.gl.CameraSurfaceRenderer;
import mobi.alriro.bluevcr.widget.StickerHandleView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * These shadows replace Camera, GLES20 and GLUtils for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.TexturedCamera.class, CameraActivityTest.DrawnGL.class, CameraActivityTest.Uploads.class})
public class CameraActivityTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void start() {
        // last survives from the previous test; clearing it lets the null check below prove that
        // no preview has started yet.
        TexturedCamera.last = null;
        controller = CameraScreen.start(true);
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void resumeOpensBackCameraAndRendererTextureStartsPreview() {
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Lets 20 ms of main-looper work run so the preview view is laid out and has a size.
        idle(20);
        View preview = activity.findViewById(R.id.cameraPreview_afl);
        // 640x480/320x240 sensor sizes: the portrait preview is 3:4
        assertEquals(0.75, (double) preview.getWidth() / preview.getHeight(), 0.01);
        assertNull(TexturedCamera.last);
        // The surface texture exists only once a frame has been drawn, and only then does the
        // preview start on it.
        previewCamera(CameraScreen.drawFrame(activity));
    }

    @Test
    public void swipesStepFiltersWithWrapAroundAndShowName() {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        ViewGroup gesture = activity.findViewById(R.id.gesture);
        // A leftward swipe from Original shows Film, the last entry, so this direction steps back
        // and wraps below the first filter. The rightward swipe then steps forward from Film and
        // wraps to Original.
        swipe(gesture, 250, 50, 200, 200);
        assertEquals("Film", shownName(gesture));
        // type 3: the first curve map only, read from the .acv file
        assertArrayEquals(new float[]{1, 0}, drawn(renderer, "curveOn"), 0);
        swipe(gesture, 50, 250, 200, 200);
        assertEquals("Original", shownName(gesture));
        // Original sends 0 for both curve flags.
        assertArrayEquals(new float[]{0, 0}, drawn(renderer, "curveOn"), 0);
    }

    @Test
    public void filterBarListsHighlightsAppliesAndGoesBack() {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        activity.findViewById(R.id.btn_filter_img).performClick();
        // 400 ms lets the bar's transition finish, after which the aspect button is gone from the
        // hierarchy.
        idle(400);
        assertNull(activity.findViewById(R.id.btn_fill_img));
        RecyclerView list = activity.findViewById(R.id.filter_list);
        String[] names = {"Original", "Warm", "Dream", "Film"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) item(list, i).findViewById(R.id.effect_name)).getText());
        }
        // Position 2 is Dream.
        item(list, 2).performClick();
        idle(50);
        // type 2: both curve images
        assertArrayEquals(new float[]{1, 1}, drawn(renderer, "curveOn"), 0);
        for (int i = 0; i < names.length; i++) {
            // Only the tapped item shows its selection marker.
            assertEquals(i == 2, item(list, i).findViewById(R.id.effect_selected).getVisibility() == View.VISIBLE);
        }
        activity.findViewById(R.id.btn_filter_back).performClick();
        idle(400);
        assertNull(activity.findViewById(R.id.filter_list));
        assertNotNull(activity.findViewById(R.id.btn_fill_img));
    }

    @Test
    public void stickerFramesReachFilterUntilNone() throws Exception {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        RecyclerView list = startSticker(renderer, 3);
        assertEquals(3, list.getChildCount());
        // 1 means the filter samples the sticker texture.
        assertArrayEquals(new float[]{1}, drawn(renderer, "stickerOn"), 0);
        Bitmap first = Uploads.bitmaps.get(0);
        assertEquals(96, first.getWidth());
        // 96 px wide frames that differ from one another, so an animation is being uploaded, not
        // one still image.
        assertFalse(first.sameAs(Uploads.bitmaps.get(1)));
        // Position 0 turns stickers off, and the very next frame already sends stickerOn 0.
        item(list, 0).performClick();
        assertArrayEquals(new float[]{0}, drawn(renderer, "stickerOn"), 0);
        Thread.sleep(50);
        drawn(renderer, "stickerOn"); // takes a frame the timer was handing over
        int count = Uploads.bitmaps.size();
        Thread.sleep(300);
        drawn(renderer, "stickerOn");
        // No upload in 300 ms more of drawing shows that the frame timer has stopped.
        assertEquals(count, Uploads.bitmaps.size());
        assertTrue(((StickerHandleView) activity.findViewById(R.id.sticker_handle_view)).getLocationRect().isEmpty());
        controller.pause();
        // the GL thread lets go of the surface on its own time
        for (int i = 0; i < 300 && renderer.getmSurfaceTexture() != null; i++) {
            Thread.sleep(10);
        }
        controller.resume(); // onResume brings back only a sticker still chosen
        CameraScreen.drawFrame(activity);
        Thread.sleep(300);
        // After 300 ms the sticker is still off, so resuming did not restart the frame timer.
        assertArrayEquals(new float[]{0}, drawn(renderer, "stickerOn"), 0);
    }

    @Test
    public void dragMovesStickerOnlyWhenStartedInsideBox() throws Exception {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        startSticker(renderer, 1);
        StickerHandleView sticker = activity.findViewById(R.id.sticker_handle_view);
        // A new RectF takes the values, so later checks compare against the box as it was before
        // any drag.
        RectF box = new RectF(sticker.getLocationRect());
        float[] before = sticker.getStickerMat();
        // A drag starting 10 px right of and below the box must leave both the box and the sent
        // matrix unchanged.
        swipe(sticker, box.right + 10, box.right + 40, box.bottom + 10, box.bottom + 20);
        assertEquals(box, sticker.getLocationRect());
        assertArrayEquals(before, drawn(renderer, "stickerMatrix"), 0);
        swipe(sticker, box.centerX(), box.centerX() + 30, box.centerY(), box.centerY() + 10);
        // A drag from the centre by (30, 10) moves the box by the same offset.
        box.offset(30, 10);
        assertEquals(box, sticker.getLocationRect());
        // drawn at once, before the next gif frame (100 ms) would also send it
        float[] sent = drawn(renderer, "stickerMatrix");
        assertArrayEquals(sticker.getStickerMat(), sent, 0);
        // Proves the matrix really changed rather than matching by chance.
        assertFalse(Arrays.equals(before, sent));
    }

    @Test
    public void swapReopensFrontThenBackCamera() {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        Camera back = previewCamera(renderer);
        // Both turn a quarter (back sensor 90, front 270 mirrored); the back camera is then flipped
        // along the screen's horizontal axis, the front one along its vertical axis.
        float[] backCoords = {1, 0, 1, 1, 0, 0, 0, 1};
        float[] frontCoords = {0, 1, 0, 0, 1, 1, 1, 0};
        assertArrayEquals(backCoords, drawn(renderer, "inputTextureCoordinate"), 0);
        // Two swaps: first to the front camera (id 1), then back to id 0. Each swap releases the
        // previous camera and starts a preview on the same renderer texture.
        for (int facing : new int[]{1, 0}) {
            activity.findViewById(R.id.btn_change_img).performClick();
            assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
            assertTrue(shadowOf(back).isReleased());
            back = previewCamera(renderer);
            assertArrayEquals(facing == 1 ? frontCoords : backCoords, drawn(renderer, "inputTextureCoordinate"), 0);
        }
    }

    @Test
    public void aspectSwitchesBarsAndReopensCamera() {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        Camera old = previewCamera(renderer);
        CameraFilterData data = CameraActivity.getCameraFilterData();
        int[] buttons = {R.id.btn_fill_img, R.id.btn_34_img};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertNull(activity.findViewById(buttons[i]));
            assertNotNull(activity.findViewById(buttons[1 - i]));
            // The first click (fill) expects a 3:4 surface height, e.g. 640 for a width of 480.
            // The second click (3:4) expects the full screen height.
            assertEquals(i == 0 ? Math.round(data.surfaceWidth * 4 / 3) : ScreenInfoUtil.screenHeight(activity), data.surfaceHeight, 0);
            idle(700);
            // 700 ms lets the camera close and reopen before the release and the new preview are
            // checked.
            assertTrue(shadowOf(old).isReleased());
            old = previewCamera(renderer);
        }
    }

    /** Opens the sticker bar, taps "heart" and draws until (bounded) frames reach the filter. */
    private RecyclerView startSticker(CameraSurfaceRenderer renderer, int frames) throws InterruptedException {
        activity.findViewById(R.id.btn_emoji_img).performClick();
        idle(400);
        RecyclerView list = activity.findViewById(R.id.effect_item_list);
        // Cleared before the tap so the count holds only this sticker's frames.
        Uploads.bitmaps.clear();
        item(list, 1).performClick();
        // Each try runs due main-looper tasks and draws one frame so that pending uploads happen.
        // The loop gives up after about 3 s and leaves the assertion to fail.
        for (int i = 0; i < 300 && Uploads.bitmaps.size() < frames; i++) {
            Thread.sleep(10);
            idle(0);
            renderer.onDrawFrame(null);
        }
        assertTrue(Uploads.bitmaps.size() >= frames);
        return list;
    }

    /** What the renderer's next frame draws with first (the camera filter's pass) under the name. */
    private static float[] drawn(CameraSurfaceRenderer renderer, String name) {
        // Clearing first lets putIfAbsent keep this frame's first setting of each name. The result
        // is null if the frame never set the name.
        DrawnGL.values.clear();
        renderer.onDrawFrame(null);
        return DrawnGL.values.get(name);
    }

    /** The camera whose preview last started, checked to be on the renderer's texture. */
    private static Camera previewCamera(CameraSurfaceRenderer renderer) {
        TexturedCamera camera = Shadow.extract(TexturedCamera.last);
        // The preview must be on the very SurfaceTexture the renderer owns, not just any texture.
        assertSame(renderer.getmSurfaceTexture(), camera.texture);
        assertTrue(camera.isPreviewing());
        return TexturedCamera.last;
    }

    private static View item(RecyclerView list, int pos) {
        // Positions not currently laid out have no view holder, so this helper is only meant for
        // items on screen.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static CharSequence shownName(ViewGroup gesture) {
        // 150 ms lets the filter name label appear. The gesture view must then hold exactly that
        // one child.
        idle(150);
        assertEquals(1, gesture.getChildCount());
        TextView label = (TextView) gesture.getChildAt(0);
        assertEquals(View.VISIBLE, label.getVisibility());
        return label.getText();
    }

    private static void swipe(View view, float x0, float x1, float y0, float y1) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Six events 20 ms apart: f runs 0, 0.25, 0.5, 0.75, 1, and the UP event repeats the
            // end point at f = 1.
            float f = Math.min(i, 4) / 4f;
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric's GL, also keeping by name the uniforms and vertex attributes that each frame
     * first sets (cleared before a frame).
     */
    @Implements(GLES20.class)
    public static class DrawnGL extends ShadowGLES20 {
        /**
         * A location is the index of its name in this list. The same name therefore gets the same
         * location in every program, and values can be keyed by name.
         */
        static final List<String> names = new ArrayList<String>();
        static final Map<String, float[]> values = new HashMap<String, float[]>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            return location(name);
        }

        @Implementation
        protected static int glGetAttribLocation(int program, String name) {
            return location(name);
        }

        /**
         * synchronized so that concurrent lookups cannot add a name twice or shift the indexes.
         */
        private static synchronized int location(String name) {
            if (!names.contains(name)) {
                names.add(name);
            }
            return names.indexOf(name);
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            // putIfAbsent keeps the first value each frame, which comes from the first pass, the
            // camera filter.
            values.putIfAbsent(names.get(location), new float[]{x});
        }

        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            values.putIfAbsent(names.get(location), new float[]{x, y});
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            values.putIfAbsent(names.get(location), value.clone());
        }

        @Implementation
        protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
            // duplicate reads from the current position to the limit without moving the position
            // that the drawing code set.
            FloatBuffer buffer = ((FloatBuffer) ptr).duplicate();
            float[] v = new float[buffer.remaining()];
            buffer.get(v);
            values.putIfAbsent(names.get(indx), v);
        }
    }

    /** Keeps each bitmap uploaded into a texture. */
    @Implements(GLUtils.class)
    public static class Uploads {
        static final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            bitmaps.add(bitmap);
        }
    }

    /** Robolectric's camera, also keeping the texture its preview is set on. */
    @Implements(Camera.class)
    public static class TexturedCamera extends ShadowCamera {
        /**
         * The camera that most recently had a preview texture set, across all instances.
         */
        static Camera last;
        @RealObject
        Camera real;
        SurfaceTexture texture;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
            texture = surfaceTexture;
            // Keeps the real Camera so tests can assert on it and extract this shadow again.
            last = real;
        }
    }
}
