package mobi.alriro.bluevcr.activity;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.filters.GPUCameraSuperFilter;
import mobi.alriro.bluevcr.gl.CameraSurfaceRenderer;
import mobi.alriro.bluevcr.widget.StickerHandleView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.TexturedCamera.class)
public class CameraActivityTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private final Recorder filter = new Recorder();

    @Before
    public void start() {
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
        idle(20);
        View preview = activity.findViewById(R.id.cameraPreview_afl);
        // 640x480/320x240 sensor sizes: the portrait preview is 3:4
        assertEquals(0.75, (double) preview.getWidth() / preview.getHeight(), 0.01);
        assertNull(TexturedCamera.last);
        previewCamera(CameraScreen.drawFrame(activity));
    }

    @Test
    public void swipesStepFiltersWithWrapAroundAndShowName() {
        activity.setSuperFilter(filter);
        ViewGroup gesture = (ViewGroup) activity.findViewById(R.id.gesture);
        swipe(gesture, 250, 50, 200, 200);
        assertEquals("Film", shownName(gesture));
        assertEquals(Arrays.asList("type 3", "acv filter/curve/film.acv"), filter.calls);
        filter.calls.clear();
        swipe(gesture, 50, 250, 200, 200);
        assertEquals("Original", shownName(gesture));
        assertEquals(Arrays.asList("type 0"), filter.calls);
    }

    @Test
    public void filterBarListsHighlightsAppliesAndGoesBack() {
        activity.setSuperFilter(filter);
        activity.findViewById(R.id.btn_filter_img).performClick();
        idle(400);
        assertNull(activity.findViewById(R.id.btn_fill_img));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filter_list);
        String[] names = {"Original", "Warm", "Dream", "Film"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) item(list, i).findViewById(R.id.effect_name)).getText());
        }
        item(list, 2).performClick();
        idle(50);
        assertEquals(Arrays.asList("type 2", "curve1 256x1", "curve2 256x1"), filter.calls);
        for (int i = 0; i < names.length; i++) {
            assertEquals(i == 2, item(list, i).findViewById(R.id.effect_selected).getVisibility() == View.VISIBLE);
        }
        activity.findViewById(R.id.btn_filter_back).performClick();
        idle(400);
        assertNull(activity.findViewById(R.id.filter_list));
        assertNotNull(activity.findViewById(R.id.btn_fill_img));
    }

    @Test
    public void stickerFramesReachFilterUntilNone() throws Exception {
        RecyclerView list = startSticker(3);
        assertEquals(3, list.getChildCount());
        assertTrue(filter.calls.contains("sticker 1"));
        Bitmap first = filter.frames.get(0);
        assertEquals(96, first.getWidth());
        assertFalse(first.sameAs(filter.frames.get(1)));
        item(list, 0).performClick();
        Thread.sleep(50);
        int count = filter.frames.size();
        Thread.sleep(300);
        assertEquals(count, filter.frames.size());
        assertEquals("sticker 0", filter.calls.get(filter.calls.size() - 1));
        assertTrue(((StickerHandleView) activity.findViewById(R.id.sticker_handle_view)).getLocationRect().isEmpty());
        controller.pause().resume(); // onResume brings back only a sticker still chosen
        Thread.sleep(300);
        assertEquals(count, filter.frames.size());
    }

    @Test
    public void dragMovesStickerOnlyWhenStartedInsideBox() throws Exception {
        startSticker(1);
        StickerHandleView sticker = (StickerHandleView) activity.findViewById(R.id.sticker_handle_view);
        RectF box = new RectF(sticker.getLocationRect());
        float[] before = sticker.getStickerMat();
        swipe(sticker, box.right + 10, box.right + 40, box.bottom + 10, box.bottom + 20);
        assertEquals(box, sticker.getLocationRect());
        assertTrue(filter.uiMats.isEmpty());
        swipe(sticker, box.centerX(), box.centerX() + 30, box.centerY(), box.centerY() + 10);
        box.offset(30, 10);
        assertEquals(box, sticker.getLocationRect());
        float[] sent = filter.uiMats.get(filter.uiMats.size() - 1);
        assertArrayEquals(sticker.getStickerMat(), sent, 0);
        assertFalse(Arrays.equals(before, sent));
    }

    @Test
    public void swapReopensFrontThenBackCamera() {
        CameraSurfaceRenderer renderer = CameraScreen.drawFrame(activity);
        Camera back = previewCamera(renderer);
        for (int facing : new int[]{1, 0}) {
            activity.findViewById(R.id.btn_change_img).performClick();
            assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
            assertTrue(shadowOf(back).isReleased());
            back = previewCamera(renderer);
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
            assertEquals(i == 0 ? Math.round(data.surfaceWidth * 4 / 3) : ScreenInfoUtil.screenHeight(activity), data.surfaceHeight, 0);
            idle(700);
            assertTrue(shadowOf(old).isReleased());
            old = previewCamera(renderer);
        }
    }

    /** Opens the sticker bar, taps "heart" and waits (bounded) for frames to reach the filter. */
    private RecyclerView startSticker(int frames) throws InterruptedException {
        activity.setSuperFilter(filter);
        activity.findViewById(R.id.btn_emoji_img).performClick();
        idle(400);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.effect_item_list);
        item(list, 1).performClick();
        for (int i = 0; i < 300 && filter.frames.size() < frames; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(filter.frames.size() >= frames);
        filter.uiMats.clear();
        return list;
    }

    /** The camera whose preview last started, checked to be on the renderer's texture. */
    private static Camera previewCamera(CameraSurfaceRenderer renderer) {
        TexturedCamera camera = Shadow.extract(TexturedCamera.last);
        assertSame(renderer.getmSurfaceTexture(), camera.texture);
        assertTrue(camera.isPreviewing());
        return TexturedCamera.last;
    }

    private static View item(RecyclerView list, int pos) {
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static CharSequence shownName(ViewGroup gesture) {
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
            float f = Math.min(i, 4) / 4f;
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Keeps what the activity hands to its filter. */
    static class Recorder extends GPUCameraSuperFilter {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
        final List<float[]> uiMats = Collections.synchronizedList(new ArrayList<float[]>());

        @Override
        public void setFilterType(int type) {
            calls.add("type " + type);
        }

        @Override
        public void setCurveImage1(Bitmap curve) {
            calls.add("curve1 " + curve.getWidth() + "x" + curve.getHeight());
        }

        @Override
        public void setCurveImage2(Bitmap curve) {
            calls.add("curve2 " + curve.getWidth() + "x" + curve.getHeight());
        }

        @Override
        public void setAcvCurveFile(android.content.res.Resources res, String assetPath) {
            calls.add("acv " + assetPath);
        }

        @Override
        public void setIsStickerImage(int on) {
            calls.add("sticker " + on);
        }

        @Override
        public void setStickerBitmap(Bitmap bitmap) {
            frames.add(bitmap);
        }

        @Override
        public void setStickerMat(float[] mat) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                uiMats.add(mat);
            }
        }
    }

    /** Robolectric's camera, also keeping the texture its preview is set on. */
    @Implements(Camera.class)
    public static class TexturedCamera extends ShadowCamera {
        static Camera last;
        @RealObject
        Camera real;
        SurfaceTexture texture;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
            texture = surfaceTexture;
            last = real;
        }
    }
}
