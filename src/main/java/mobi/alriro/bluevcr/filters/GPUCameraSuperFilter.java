/*
 * Runs on the GL thread and draws the camera's external texture through the parent curve filter's
 * GLSL, with an optional premultiplied sticker blended on top. The setters may be called from any
 * thread. Plain values go into volatile fields, and onDrawArraysPre reads them on every draw. The
 * sticker bitmap needs GL to upload, so that upload is handed to runOnDraw. The parent asks
 * isCurveOn which curve maps to use, and this class answers from filterType.
 */
package mobi.alriro.bluevcr.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;

import mobi.alriro.lib.filter.gpu.GPUCurveFilter;

/**
 * Draws the camera's external texture through the tone curves of the filter type (0 none, 1 one
 * curve image, 2 two, 3 an .acv file) and, while the sticker is on, the sticker bitmap over it
 * where the sticker matrix maps the screen point into the sticker's 0..1 box.
 */
public class GPUCameraSuperFilter extends GPUCurveFilter implements SuperFilterInterface {
    /**
     * screenCoordinate maps clip space into 0..1 with y turned over, so the top of the viewport is
     * 0. For example, (-1, 1) gives (0, 0) and (1, -1) gives (1, 1). Texture coordinates go
     * through the SurfaceTexture's transform matrix.
     */
    private static final String CAMERA_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 screenCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "    screenCoordinate = vec2(position.x * 0.5 + 0.5, 0.5 - position.y * 0.5);\n" +
            "}";
    /**
     * The sticker is sampled only where stickerMatrix puts the pixel inside the unit box. With
     * premultiplied colour at a = 0.5, the result is color * 0.5 + sticker.rgb. Output alpha is
     * always 1.
     */
    private static final String CAMERA_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 screenCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform sampler2D stickerTexture;\n" +
            "uniform mat4 stickerMatrix;\n" +
            "uniform float stickerOn;\n" +
            CURVE_GLSL +
            "void main() {\n" +
            "    vec3 color = applyCurves(texture2D(inputImageTexture, textureCoordinate).rgb);\n" +
            "    if (stickerOn > 0.5) {\n" +
            "        vec2 s = (stickerMatrix * vec4(screenCoordinate, 0.0, 1.0)).xy;\n" +
            "        if (s.x >= 0.0 && s.x <= 1.0 && s.y >= 0.0 && s.y <= 1.0) {\n" +
            "            vec4 sticker = texture2D(stickerTexture, s);\n" +
            // The uploaded bitmap's colours are premultiplied by its alpha.
            "            color = color * (1.0 - sticker.a) + sticker.rgb;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(color, 1.0);\n" +
            "}";

    /**
     * Volatile because the values are written from any thread and read on the GL thread during the
     * draw.
     */
    private volatile int filterType;
    private volatile int isStickerImage;
    /**
     * The array is kept, not copied, so later writes by the caller show up in the next draw.
     */
    private volatile float[] stickerMat = identity();
    /**
     * Set and read on the GL thread only, so it needs no volatile.
     */
    private float[] textureTransform = identity();
    /**
     * Stays NO_TEXTURE until the first upload runs on the GL thread. Until then the sticker is not
     * drawn.
     */
    private int stickerTexture = NO_TEXTURE;
    private int textureTransformLocation;
    private int stickerTextureLocation;
    private int stickerMatrixLocation;
    private int stickerOnLocation;

    public GPUCameraSuperFilter() {
        super(CAMERA_VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
        // The input is the camera's external texture, which matches the samplerExternalOES in the
        // fragment shader.
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * Each call makes a new array, so no two fields share one.
     */
    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    @Override
    public void setStickerMat(float[] mat) {
        stickerMat = mat;
    }

    @Override
    public void setIsStickerImage(int isStickerImage) {
        this.isStickerImage = isStickerImage;
    }

    @Override
    public void setStickerBitmap(final Bitmap bitmap) {
        // The caller may not be on the GL thread, so the upload is queued. The previous id is
        // passed in, and the result replaces it.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                stickerTexture = loadTexture(bitmap, stickerTexture);
            }
        });
    }

    @Override
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public void setCurveImage1(Bitmap curve) {
        setCurve(0, curve);
    }

    @Override
    public void setCurveImage2(Bitmap curve) {
        setCurve(1, curve);
    }

    /** Type 3 reads its curves from the .acv asset into the first curve map. */
    @Override
    public void setAcvCurveFile(Resources res, String assetPath) {
        try {
            // Type 3 puts the .acv curves into slot 0, the only slot isCurveOn allows for that
            // type.
            setCurve(0, loadAcvCurve(res, assetPath));
        } catch (IOException e) {
            // On failure setCurve is not called, so slot 0 keeps what it held before.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isCurveOn(int index) {
        // Type 0 uses no curve. Type 2 uses both slots. Every other type uses slot 0 only, so for
        // type 1, index 1 gives false. The parent's own check must also pass.
        return filterType != 0 && (index == 0 || filterType == 2) && super.isCurveOn(index);
    }

    @Override
    public void setTextureTransformMatrix(float[] mtx) {
        textureTransform = mtx;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // A uniform the shader compiler dropped gets -1, and GL ignores uniform calls at -1.
        textureTransformLocation = GLES20.glGetUniformLocation(glProgId, "textureTransform");
        stickerTextureLocation = GLES20.glGetUniformLocation(glProgId, "stickerTexture");
        stickerMatrixLocation = GLES20.glGetUniformLocation(glProgId, "stickerMatrix");
        stickerOnLocation = GLES20.glGetUniformLocation(glProgId, "stickerOn");
    }

    @Override
    protected void onDrawArraysPre(int textureId) {
        super.onDrawArraysPre(textureId);
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, textureTransform, 0);
        // The sampler is set to unit 3 two lines down; the unit and the sampler value must match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture == NO_TEXTURE ? 0 : stickerTexture);
        GLES20.glUniform1i(stickerTextureLocation, 3);
        GLES20.glUniformMatrix4fv(stickerMatrixLocation, 1, false, stickerMat, 0);
        // The shader tests stickerOn > 0.5, so 1 draws the sticker and 0 skips it. The sticker
        // needs both the flag and an uploaded texture.
        GLES20.glUniform1f(stickerOnLocation, isStickerImage == 1 && stickerTexture != NO_TEXTURE ? 1 : 0);
    }

    @Override
    public void destroy() {
        // The id is reset after deletion so that a later draw binds 0 and not a freed name.
        deleteTexture(stickerTexture);
        stickerTexture = NO_TEXTURE;
        super.destroy();
    }
}
