/*
 * Checks PreviewActivity started with a "picture_path" extra for a photo or a "media" Uri for a
 * video, with the filter and sticker state reset before each test. Photo tests write a red JPEG
 * into a temporary folder, then poll the main looper until the activity's background work has
 * rewritten it, and compare the shown bitmap and file size. The other tests click buttons and
 * dialog buttons and inspect the next started intent, the view tree, and the ShadowLog lines left
 * by the analytics calls. The DrawingCanvas shadow makes drawBitmap into a rectangle paint real
 * pixels, so the sticker's position can be measured.
 */
package mobi.alriro.bluevcr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.resources.manager.FilterItemMananger;
import mobi.alriro.bluevcr.resources.res.FilterRes;
import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PreviewActivity started as CameraActivity starts it: "picture_path" for a photo, "media" for a video. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * A fresh folder for each test, removed afterwards, so file names like "photo.jpg" can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The object CameraActivity hands out for filter state. Tests set fields on it to choose the
     * filter and sticker the preview applies.
     */
    private final CameraFilterData data = CameraActivity.getCameraFilterData();

    @Before
    public void noFilterNoSticker() {
        // Camera 0, no filter and no sticker is the baseline. Tests that need a filter or sticker
        // set them after this runs.
        data.mCurrentCameraId = 0;
        data.NowFilter = null;
        data.gifDrawable = null;
    }

    @Test
    @Config(shadows = DrawingCanvas.class)
    public void photoIsTurnedFilteredStickeredShownAndSavedOverItsFile() throws Exception {
        // Filter resource 1. The analytics event below expects its name to be "Warm".
        data.NowFilter = (FilterRes) FilterItemMananger.getInstance(app).getRes(1);
        data.gifDrawable = new GifDrawable(app.getResources(), R.raw.sticker_heart);
        // Frame 1 of the sticker is the one the assertion below samples.
        data.gifNumber = 1;
        data.surfaceWidth = 30; // the turned 60x80 photo is twice the surface's width
        // In surface coordinates. At the 2x scale this becomes (10,20)-(30,40) on the photo, so
        // (20,30) lies inside it and (50,70) and (5,5) lie outside.
        data.stickerLocation = new RectF(5, 10, 15, 20);
        // 80 wide by 60 high. The expected 60x80 result shows the photo was turned.
        final File file = jpeg("photo.jpg", 80, 60);
        final ImageView image = photo(file).findViewById(R.id.image_view);
        // Waits for both the shown image and the rewritten file, since they finish on background
        // work.
        waitFor(() -> image.getDrawable() != null && "60x80".equals(size(file)));

        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals("60x80", shown.getWidth() + "x" + shown.getHeight());
        // glReadPixels leaves the filtered pixels blank here: what shows is frame 1 of the sticker, at twice its place.
        assertEquals(data.gifDrawable.seekToFrameAndGet(1).getPixel(48, 48), shown.getPixel(20, 30));
        // Outside the sticker only the blank filtered pixels remain, so the value is 0.
        assertEquals(0, shown.getPixel(50, 70));
        assertEquals(0, shown.getPixel(5, 5));
        // The last "Answers" log line must read "picture {use gif=YES, use filter=Warm}".
        assertEvent("picture", "YES", "Warm");
        assertFlurry("isGif", "YES", "mediaType", "image");
    }

    @Test
    public void failedFilterPassesHalveTheDecodeSizeUntilItReachesZero() throws Exception {
        // No photo to crop, so every filter pass gets no bitmap and fails: 4000, 2000, ... 1, 0.
        final PreviewActivity preview = photo(new File(tmp.getRoot(), "missing.jpg"));
        // pickedSize is private, so it is read by reflection. The loop stops once the halving
        // reaches 0.
        waitFor(() -> ReflectionHelpers.<Integer>getField(preview, "pictureSize") == 0);
        assertNull(((ImageView) preview.findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void videoLoopsAndTheControllerPausesAndRestartsIt() throws Exception {
        // Filter resource 3, whose name the event below expects to be "Film".
        data.NowFilter = (FilterRes) FilterItemMananger.getInstance(app).getRes(3);
        data.gifDrawable = new GifDrawable(app.getResources(), R.raw.sticker_star);
        File clip = tmp.newFile("clip.mp4");
        PreviewActivity preview = video(clip);
        VideoView view = preview.findViewById(R.id.media_view);
        ImageView controller = preview.findViewById(R.id.video_controller);
        // Playback has already started once setup returns.
        assertTrue(view.isPlaying());
        // Registers the clip with the player shadow (1000 ms long, no preparation delay) so
        // prepare() succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        // Hands the listener the activity registered a player the test controls, so its effect on
        // start and looping can be checked.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying() && player.isLooping());
        // The first click pauses and shows the play icon. The second resumes and shows the stop
        // icon.
        controller.performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.mipmap.img_play, shadowOf(controller.getDrawable()).getCreatedFromResId());
        controller.performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.mipmap.img_stop, shadowOf(controller.getDrawable()).getCreatedFromResId());

        assertEvent("video", "YES", "Film");
        assertFlurry("isGif", "YES", "mediaType", "video");
        // The activity has cleared the sticker from the shared state by now.
        assertNull(data.gifDrawable);
    }

    @Test
    public void deleteAsksCancelKeepsTheFileOkRemovesThePhotoOrVideoAndOpensTheCamera() throws Exception {
        final File file = jpeg("photo.jpg", 8, 6);
        PreviewActivity preview = photo(file);
        // The delete checks run only after the background rewrite, so that work cannot race them.
        waitFor(() -> "6x8".equals(size(file)));
        preview.findViewById(R.id.btn_delete).performClick();
        // Cancel leaves the file and the activity alone.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(preview.isFinishing());

        preview.findViewById(R.id.btn_delete).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // Confirming the delete opens the camera and finishes the preview.
        assertEquals(CameraActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        File clip = tmp.newFile("clip.mp4");
        // The same flow on the video path removes the clip file.
        video(clip).findViewById(R.id.btn_delete).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(clip.exists());
    }

    @Test
    public void sharePanelSendsTheVideoOrThePhotoBackdropClosesItMakeNewFinishes() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        PreviewActivity preview = video(clip);
        ViewGroup root = preview.findViewById(R.id.root_preview);
        // Opening the share panel adds exactly one child to the root, and tapping the backdrop
        // removes it.
        int children = root.getChildCount();
        preview.findViewById(R.id.btn_share).performClick();
        assertEquals(children + 1, root.getChildCount());
        // The panel's ad view leaves at least one log line under that tag.
        assertFalse(ShadowLog.getLogsForTag("NativeExpressAdView").isEmpty());
        assertShares(preview, Uri.fromFile(clip), "video/");
        preview.findViewById(R.id.root).performClick();
        assertEquals(children, root.getChildCount());
        preview.findViewById(R.id.btn_share).performClick();
        // The panel is opened again first, because the backdrop click closed it.
        preview.findViewById(R.id.btn_share_make_new).performClick();
        assertTrue(preview.isFinishing());

        final File file = jpeg("photo.jpg", 8, 6);
        PreviewActivity photo = photo(file);
        photo.findViewById(R.id.btn_share).performClick();
        assertShares(photo, Uri.fromFile(file), "image/");
        // Lets the photo's background work finish before the test ends.
        waitFor(() -> "6x8".equals(size(file)));
    }

    @Test
    public void ratePromptOffersRatingFeedbackMailAndSharingTheApp() throws Exception {
        PreviewActivity preview = video(tmp.newFile("clip.mp4"));
        // Opening a video preview shows the rate dialog straight away.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        // Positive opens the store page for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(preview).getNextStartedActivity().getDataString());

        click(AlertDialog.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The feedback mail goes to exactly one address.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertFlurry("RateAgent", "Feedback");

        click(AlertDialog.BUTTON_NEGATIVE);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Negative shares the app as plain text with the share_app string.
        assertEquals(app.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFlurry("RateAgent", "share app");
    }

    @Test
    public void backClosesThePreview() throws Exception {
        PreviewActivity preview = video(tmp.newFile("clip.mp4"));
        preview.findViewById(R.id.btn_preview_back).performClick();
        assertTrue(preview.isFinishing());
    }

    /** LEGACY graphics only describe drawBitmap into a rectangle: this one draws it (nearest pixel, opaque ones). */
    @Implements(Canvas.class)
    public static class DrawingCanvas extends ShadowLegacyCanvas {
        @Override
        @Implementation
        protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            // The parent keeps its record of the call; the loops below add the real pixels.
            super.drawBitmap(bitmap, src, dst, paint);
            // The bitmap the legacy canvas draws into, which is reached only by reflection.
            Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
            // Rows and columns are clipped to the target, so a destination partly off the bitmap
            // is cut rather than failing.
            for (int y = Math.max(0, (int) dst.top); y < Math.min(dst.bottom, target.getHeight()); y++) {
                for (int x = Math.max(0, (int) dst.left); x < Math.min(dst.right, target.getWidth()); x++) {
                    // Maps each destination pixel back to a source pixel, truncating toward zero.
                    // For example, with dst.left 10, dst width 20 and src width 40, x=20 samples
                    // src.left + 20.
                    int color = bitmap.getPixel(src.left + (int) ((x - dst.left) * src.width() / dst.width()),
                            src.top + (int) ((y - dst.top) * src.height() / dst.height()));
                    // Only fully opaque pixels are copied. Translucent ones are skipped rather
                    // than blended, so the shown color equals the sticker's own pixel.
                    if (Color.alpha(color) == 255) {
                        target.setPixel(x, y, color);
                    }
                }
            }
        }
    }

    private static void assertShares(Activity preview, Uri stream, String type) {
        // Parallel arrays: the "more" button has a null package, so its intent names no target
        // app.
        int[] buttons = {R.id.btn_share_ins, R.id.btn_share_fb, R.id.btn_share_whatsapp, R.id.btn_share_more};
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.whatsapp", null};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertTrue(sent.getType(), sent.getType().startsWith(type));
            assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(packages[i], sent.getPackage());
        }
    }

    /**
     * Builds the whole expected log line, for example "video {use gif=YES, use filter=Film}".
     */
    private static void assertEvent(String name, String gif, String filter) {
        assertEquals(name + " {use gif=" + gif + ", use filter=" + filter + "}", lastLog("Answers"));
    }

    /**
     * Keys and values alternate. The TreeMap sorts keys, so ("isGif", "YES", "mediaType", "image")
     * prints as "share {isGif=YES, mediaType=image}" whatever the order given.
     */
    private static void assertFlurry(String... keysAndValues) {
        Map<String, String> expected = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            expected.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        assertEquals("share " + expected, lastLog("FlurryAgent"));
    }

    /** What the analytics stand-in logged last. */
    private static String lastLog(String tag) {
        // If no line was logged under the tag, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private static void click(int button) {
        // Idling afterwards runs whatever the button's handler posted before the test checks its
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreviewActivity photo(File file) {
        return start(new Intent(app, PreviewActivity.class).putExtra("picture_path", file.getPath()));
    }

    private PreviewActivity video(File file) {
        return start(new Intent(app, PreviewActivity.class).putExtra("media", Uri.fromFile(file)));
    }

    private static PreviewActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so it is showing when it is
        // returned.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private File jpeg(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A red fill keeps the photo from being blank, so a decoded result cannot be mistaken for
        // an empty bitmap.
        bitmap.eraseColor(Color.RED);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read. The returned bitmap is ignored, and the size comes from
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** Runs the main looper until the background work (crop, filter, file write) is done, a few seconds at most. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds with a 10 ms sleep each, plus idle time. The final assert calls done
        // once more, so success on the last round still passes.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("background work did not finish", done.call());
    }
}
