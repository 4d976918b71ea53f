package mobi.alriro.bluevcr.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * Asks for runtime permissions on behalf of an activity that implements PermissionsListener and
 * reports the answer to it.
 */
public class PermissionsHelper {
    private static final int REQUEST_CODE = 0x5eed;

    private final Activity activity;
    private String[] requestedPermissions = new String[0];

    public interface PermissionsListener {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] failedPermissions);
    }

    private PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean isMorHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The activity must implement PermissionsListener; a FragmentActivityTemplate hands its results here. */
    public static PermissionsHelper attach(Activity activity) {
        PermissionsHelper helper = new PermissionsHelper(activity);
        if (activity instanceof FragmentActivityTemplate) {
            ((FragmentActivityTemplate) activity).setPermissionsHelper(helper);
        }
        return helper;
    }

    public void setRequestedPermissions(String... permissions) {
        requestedPermissions = permissions;
    }

    /** True when all are granted; otherwise requests the missing ones and returns false. */
    public boolean checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : requestedPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results mean the request was cancelled: nothing was granted or refused.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
            }
        }
        PermissionsListener listener = (PermissionsListener) activity;
        if (failed.isEmpty()) {
            listener.onPermissionsSatisfied();
        } else {
            listener.onPermissionsFailed(failed.toArray(new String[failed.size()]));
        }
    }
}
