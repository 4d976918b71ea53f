package mobi.alriro.lib.filter.gpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GPUCurveFilterTest {
    @Test
    public void acvFileGivesSplineCurvesPerChannel() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // version 4, two curves: composite through (0,0) (100,50) (200,200); red inverted.
        // Each point is stored as (output, input); green and blue have no curve of their own.
        for (int s : new int[]{4, 2, 3, 0, 0, 50, 100, 200, 200, 2, 255, 0, 0, 255}) {
            out.writeShort(s);
        }
        int[][] curves = GPUCurveFilter.readAcv(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new int[]{0, 0, 100, 50, 200, 200}, curves[0]);
        assertArrayEquals(new int[]{0, 255, 255, 0}, curves[1]);

        int[][] table = GPUCurveFilter.curveTable(curves);
        // natural spline: second derivative 3 * 100 / (2 * 100^2) at the middle point,
        // so at 50 and 150 the line is lowered by 0.375 * 0.015 * 100^2 / 6 = 9.375
        assertEquals(16, table[1][50]);
        assertEquals(116, table[2][150]);
        assertEquals(200, table[2][230]);
        assertEquals(255 - 16, table[0][50]);
        assertEquals(0xFF000000 | 239 << 16 | 16 << 8 | 16, GPUCurveFilter.curveBitmap(table).getPixel(50, 0));
    }
}
