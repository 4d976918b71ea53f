package mobi.alriro.lib.camera.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

/**
 * Camera facts the preview needs: facing, sensor orientation and display orientation.
 */
public class CameraHelper {
    private Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * Degrees the preview must turn clockwise to stand upright for the activity's display
     * rotation. The front camera's preview is mirrored, so its turn is counted the other way.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
