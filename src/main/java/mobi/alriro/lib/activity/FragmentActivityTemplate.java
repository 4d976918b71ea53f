/*
 * Shared screen behaviour: one progress dialog made on first use and reused by show and dismiss, a
 * set of system UI flags for full screen, and permission results passed on to whichever
 * PermissionsHelper attach registered.
 */
package mobi.alriro.lib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import mobi.alriro.bluevcr.utils.PermissionsHelper;

/**
 * Base of every screen: a progress dialog, immersive full screen, and permission results handed
 * to the PermissionsHelper attached to it.
 */
public class FragmentActivityTemplate extends Activity {
    private ProgressDialog processDialog;
    private PermissionsHelper permissionsHelper;

    public void showProcessDialog() {
        // Created on first show and kept, so dismissing before any show does nothing and later
        // shows reuse it.
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
        }
        if (!processDialog.isShowing()) {
            processDialog.show();
        }
    }

    public void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    public void hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars for a moment before they hide again, and
        // the LAYOUT flags keep the content laid out as if the bars were gone so it does not jump.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Called by PermissionsHelper.attach. */
    public void setPermissionsHelper(PermissionsHelper helper) {
        permissionsHelper = helper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without an attached helper the results stop here; the helper itself drops request codes
        // other than its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsHelper != null) {
            permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
