/*
 * Robolectric tests that drive the splash and home activities through their lifecycles and check
 * what they show and start. The splash checks cover its image, its font and its single delayed
 * start of Home. The home checks cover its images, the banner animation, the intents its two
 * buttons send and its permission request. Delayed tasks run only when a test idles the main
 * looper by a set time, so each test decides exactly how far the clock moves.
 */
package mobi.alriro.bluevcr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.application.BlueVCRApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {
    @Before
    public void pauseFrames() {
        // Home's banner zooms in an endless loop: frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void splashShowsItsImageAndTextThenOpensHomeOnceAfterThreeSeconds() {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity splash = controller.get();
        // The casts need the image view to hold a BitmapDrawable; a missing or different drawable
        // fails with an exception before the assert.
        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.img_load)).getDrawable()).getBitmap());
        // Passes only if the label's typeface equals the font the application class keeps in its
        // static field.
        assertEquals(BlueVCRApplication.TextFont, ((TextView) splash.findViewById(R.id.text_load)).getTypeface());

        // The pause removes the first task and the resume posts it again; Home opens once.
        controller.pause().resume();
        // After the resume, 2999 ms leaves the posted task just short of its 3000 ms delay, so
        // nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        ShadowActivity shadow = shadowOf(splash);
        // Each call pops one intent from the queue of started activities, so null here means none
        // so far.
        assertNull(shadow.getNextStartedActivity());
        // The extra second brings the total to 3999 ms, past the 3000 ms delay, so the task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second intent here would mean the task posted during setup also survived the pause and
        // ran.
        assertNull(shadow.getNextStartedActivity());
        // The splash must finish itself after starting Home, so Back cannot return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheCameraInPhotoAndVideoMode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.home_banner)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.home_icon)).getDrawable()).getBitmap());
        // The banner holds an animation right after setup, with no clock time passed.
        assertNotNull(home.findViewById(R.id.home_banner).getAnimation());

        home.findViewById(R.id.btn_home_camera).performClick();
        Intent photo = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), photo.getComponent().getClassName());
        // The default is false, so a missing extra fails here; the photo button must put true.
        assertTrue(photo.getBooleanExtra("is_take_picture", false));
        home.findViewById(R.id.btn_home_video).performClick();
        // The default is true, so only an explicit false from the video button passes.
        assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("is_take_picture", true));
    }

    @Test
    public void homeAsksForThePermissionsAndARefusalClosesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // All four permissions come in one request; the last test grants the same four.
        assertEquals(4, request.requestedPermissions.length);

        // A single denial, the second of four results, must be enough to close Home.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Only the latest toast is read, and its text must contain the word "permissions".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("permissions"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeWithEveryPermissionGrantedAsksNothing() {
        // With all four granted before setup, Home has nothing to ask, and no request is recorded.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getLastRequestedPermission());
    }
}
