/*
 * Checks that RateAgent, with its limit set to 2, shows a dialog on the second activation only, so
 * three calls record "nYn".
 */
package mobi.alriro.lib.rate;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RateAgentTest {
    @Test
    public void promptsOnceWhenTheActivationsReachTheLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateAgent.setLimit(2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Clearing the last dialog first makes each pass see only the dialog its own call
            // showed.
            ShadowAlertDialog.reset();
            RateAgent.active(activity, null, null);
            shown.append(ShadowAlertDialog.getLatestAlertDialog() != null ? 'Y' : 'n');
        }
        assertEquals("nYn", shown.toString());
    }
}
