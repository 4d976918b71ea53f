package mobi.alriro.bluevcr.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import mobi.alriro.bluevcr.gl.CameraSurfaceRenderer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts CameraActivity as HomeActivity does, on a device with a back and a front camera whose
 * permissions are granted, and plays the GL thread's part that GLSurfaceView skips here.
 */
final class CameraScreen {
    static ActivityController<CameraActivity> start(boolean takePicture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("is_take_picture", takePicture);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The renderer's callbacks as GLSurfaceView calls them, then one frame. */
    static CameraSurfaceRenderer drawFrame(CameraActivity activity) {
        CameraSurfaceRenderer renderer = activity.getmRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        shadowOf(Looper.getMainLooper()).idle();
        renderer.onDrawFrame(null);
        return renderer;
    }
}
