package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GPUCurveFilterTest {
    @Test
    public void shippedAcvGivesCompositeThenChannelSplines() throws Exception {
        // film.acv stores (output, input) pairs: composite (0,0) (64,54) (128,128) (192,202)
        // (255,255); red (0,0) (128,136) (255,255); green (0,0) (128,128) (255,250); blue (0,10)
        // (128,122) (255,245).
        Bitmap curve = GPUCurveFilter.loadAcvCurve(RuntimeEnvironment.getApplication().getResources(), "filter/curve/film.acv");
        assertEquals(256, curve.getWidth());
        assertEquals(1, curve.getHeight());
        assertEquals(0xFF00000A, curve.getPixel(0, 0));
        // composite 64 -> 54, then each channel's spline at 54
        assertEquals(0xFF3B3638, curve.getPixel(64, 0));
        // the natural spline through the composite gives 25 at 32, not the line's 27
        assertEquals(0xFF1B191F, curve.getPixel(32, 0));
        assertEquals(0xFF88807A, curve.getPixel(128, 0));
        assertEquals(0xFFFFFAF5, curve.getPixel(255, 0));
    }
}
