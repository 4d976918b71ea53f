/*
 * The smoothstep factor multiplies only rgb, so alpha passes through. The two uniform locations
 * are looked up after super.onInit has built the program, and their current values are sent at
 * every draw.
 */
package mobi.alriro.lib.filter.gpu.vignette;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Darkens towards black with the distance from the centre (0.5, 0.5): untouched up to
 * vignetteStart, fully black from vignetteEnd, smooth in between.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private static final String VIGNETTE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float vignetteStart;\n" +
            "uniform float vignetteEnd;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    gl_FragColor = vec4(color.rgb * (1.0 - smoothstep(vignetteStart, vignetteEnd, d)), color.a);\n" +
            "}";

    /**
     * volatile because the setters can run off the GL thread. Since onDrawArraysPre reads these
     * fields directly instead of going through runOnDraw, a change shows on the next frame. With
     * the defaults, an edge midpoint (d = 0.5) keeps about 58% of its colour and a corner (d ≈
     * 0.707) about 3%.
     */
    private volatile float vignetteStart = 0.3f;
    private volatile float vignetteEnd = 0.75f;
    private int vignetteStartLocation;
    private int vignetteEndLocation;

    public GPUImageVignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up after super.onInit because glProgId only exists once the base class has linked
        // the program.
        vignetteStartLocation = GLES20.glGetUniformLocation(glProgId, "vignetteStart");
        vignetteEndLocation = GLES20.glGetUniformLocation(glProgId, "vignetteEnd");
    }

    @Override
    protected void onDrawArraysPre(int textureId) {
        // super binds the input texture first; the uniforms are then set on the program that
        // onDraw has already made current.
        super.onDrawArraysPre(textureId);
        GLES20.glUniform1f(vignetteStartLocation, vignetteStart);
        GLES20.glUniform1f(vignetteEndLocation, vignetteEnd);
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public void setVignetteEnd(float vignetteEnd) {
        this.vignetteEnd = vignetteEnd;
    }
}
