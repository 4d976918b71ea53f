package mobi.alriro.lib.filter.gpu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Tone curves shared by the photo filters and the camera filter: up to two 256x1 curve maps
 * (the pixel at x holds, per channel, the output for input x) applied in turn, and the reading
 * of .acv curve files into such a map.
 */
public class GPUCurveFilter extends GPUImageFilter {
    /** Declares curveMap1, curveMap2 and curveOn, and applyCurves(rgb) using them. */
    public static final String CURVE_GLSL = "" +
            "uniform sampler2D curveMap1;\n" +
            "uniform sampler2D curveMap2;\n" +
            "uniform vec2 curveOn;\n" +
            "vec3 curveLookup(sampler2D map, vec3 c) {\n" +
            "    vec3 x = c * (255.0 / 256.0) + 0.5 / 256.0;\n" +
            "    return vec3(texture2D(map, vec2(x.r, 0.5)).r, texture2D(map, vec2(x.g, 0.5)).g,\n" +
            "            texture2D(map, vec2(x.b, 0.5)).b);\n" +
            "}\n" +
            "vec3 applyCurves(vec3 c) {\n" +
            "    if (curveOn.x > 0.5) c = curveLookup(curveMap1, c);\n" +
            "    if (curveOn.y > 0.5) c = curveLookup(curveMap2, c);\n" +
            "    return c;\n" +
            "}\n";
    private static final String CURVE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            CURVE_GLSL +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(applyCurves(color.rgb), color.a);\n" +
            "}";
    private static final int[] IDENTITY = {0, 0, 255, 255};

    private final int[] curveTextures = {NO_TEXTURE, NO_TEXTURE};
    private final int[] curveLocations = new int[2];
    private int curveOnLocation;

    public GPUCurveFilter(Bitmap curve1, Bitmap curve2) {
        this(NO_FILTER_VERTEX_SHADER, CURVE_FRAGMENT_SHADER);
        setCurve(0, curve1);
        setCurve(1, curve2);
    }

    protected GPUCurveFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Sets curve map 0 or 1 (null removes it); the upload happens on the GL thread. */
    public void setCurve(final int index, final Bitmap curve) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                curveTextures[index] = loadTexture(curve, curveTextures[index]);
            }
        });
    }

    /** Whether curve map 0 or 1 applies; each that is loaded does here. */
    protected boolean isCurveOn(int index) {
        return curveTextures[index] != NO_TEXTURE;
    }

    @Override
    protected void onInit() {
        super.onInit();
        curveLocations[0] = GLES20.glGetUniformLocation(glProgId, "curveMap1");
        curveLocations[1] = GLES20.glGetUniformLocation(glProgId, "curveMap2");
        curveOnLocation = GLES20.glGetUniformLocation(glProgId, "curveOn");
    }

    @Override
    protected void onDrawArraysPre(int textureId) {
        super.onDrawArraysPre(textureId);
        for (int i = 0; i < 2; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, isCurveOn(i) ? curveTextures[i] : 0);
            GLES20.glUniform1i(curveLocations[i], 1 + i);
        }
        GLES20.glUniform2f(curveOnLocation, isCurveOn(0) ? 1 : 0, isCurveOn(1) ? 1 : 0);
    }

    @Override
    public void destroy() {
        for (int i = 0; i < 2; i++) {
            deleteTexture(curveTextures[i]);
            curveTextures[i] = NO_TEXTURE;
        }
        super.destroy();
    }

    /** Reads the .acv asset and builds its curve map. */
    public static Bitmap loadAcvCurve(Resources res, String assetPath) throws IOException {
        InputStream in = res.getAssets().open(assetPath);
        try {
            return curveBitmap(curveTable(readAcv(in)));
        } finally {
            in.close();
        }
    }

    /**
     * Reads an .acv file (big-endian shorts: version, curve count, then per curve a point count
     * and (output, input) pairs) into one array of (input, output) pairs per curve.
     */
    private static int[][] readAcv(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        data.readShort();
        int[][] curves = new int[data.readShort()][];
        for (int c = 0; c < curves.length; c++) {
            int[] points = new int[data.readShort() * 2];
            for (int i = 0; i < points.length; i += 2) {
                points[i + 1] = data.readShort();
                points[i] = data.readShort();
            }
            curves[c] = points;
        }
        return curves;
    }

    /**
     * Per channel (red, green, blue) the output for each input 0..255: the composite curve
     * (curves[0]) first, then the channel's own curve (curves[1..3]; identity where missing).
     */
    private static int[][] curveTable(int[][] curves) {
        int[] composite = spline(curves[0]);
        int[][] table = new int[3][256];
        for (int c = 0; c < 3; c++) {
            int[] channel = spline(c + 1 < curves.length ? curves[c + 1] : IDENTITY);
            for (int v = 0; v < 256; v++) {
                table[c][v] = channel[composite[v]];
            }
        }
        return table;
    }

    /**
     * A natural cubic spline through the (input, output) pairs, sorted by input, evaluated at
     * 0..255, flat beyond the end points and clamped to 0..255.
     */
    private static int[] spline(int[] points) {
        int n = points.length / 2;
        double[] x = new double[n];
        double[] y = new double[n];
        double[] d2 = new double[n];
        double[] u = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = points[2 * i];
            y[i] = points[2 * i + 1];
        }
        // Second derivatives, zero at both ends: the tridiagonal system solved forwards, then back.
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * d2[i - 1] + 2;
            d2[i] = (sig - 1) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        for (int i = n - 2; i >= 0; i--) {
            d2[i] = d2[i] * d2[i + 1] + u[i];
        }
        int[] curve = new int[256];
        int k = 0;
        for (int v = 0; v < 256; v++) {
            double out;
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[n - 1]) {
                out = y[n - 1];
            } else {
                while (v > x[k + 1]) {
                    k++;
                }
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - v) / h;
                double b = (v - x[k]) / h;
                out = a * y[k] + b * y[k + 1] + ((a * a * a - a) * d2[k] + (b * b * b - b) * d2[k + 1]) * h * h / 6;
            }
            curve[v] = (int) Math.max(0, Math.min(255, Math.round(out)));
        }
        return curve;
    }

    /** The 256x1 curve map of a table from curveTable. */
    private static Bitmap curveBitmap(int[][] table) {
        int[] colors = new int[256];
        for (int v = 0; v < 256; v++) {
            colors[v] = 0xFF000000 | table[0][v] << 16 | table[1][v] << 8 | table[2][v];
        }
        return Bitmap.createBitmap(colors, 256, 1, Bitmap.Config.ARGB_8888);
    }
}
