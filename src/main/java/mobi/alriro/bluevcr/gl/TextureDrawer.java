package mobi.alriro.bluevcr.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over a quad. The renderer shows its filtered frame on screen with it, and the
 * movie encoder draws the same frame into the codec's input surface. One instance per GL context.
 */
public class TextureDrawer {
    private static final String TAG = "TextureDrawer";
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    // The whole texture, row 0 at the bottom as GL renders into a texture.
    private static final FloatBuffer TEXTURE_COORDS = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private final int program;
    private final int position;
    private final int textureCoordinate;
    private final int inputImageTexture;

    public TextureDrawer() {
        program = GLES20.glCreateProgram();
        attachShader(program, GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        attachShader(program, GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.e(TAG, "program not linked: " + GLES20.glGetProgramInfoLog(program));
        }
        position = GLES20.glGetAttribLocation(program, "position");
        textureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputImageTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /**
     * Draws the 2D texture over the quad cube (x, y pairs for a triangle strip) in the viewport
     * that is set.
     */
    public void draw(int textureId, FloatBuffer cube) {
        GLES20.glUseProgram(program);
        cube.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(position);
        TEXTURE_COORDS.position(0);
        GLES20.glVertexAttribPointer(textureCoordinate, 2, GLES20.GL_FLOAT, false, 0, TEXTURE_COORDS);
        GLES20.glEnableVertexAttribArray(textureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }

    /**
     * The full-viewport quad, grown along one axis so that an image of aspect ratio srcAspect
     * (width / height) fills a viewport of dstAspect without being stretched: what overflows is
     * cut off evenly on both sides. An unknown (zero) size gives the plain quad.
     */
    public static FloatBuffer cube(float srcAspect, float dstAspect) {
        float x = 1f;
        float y = 1f;
        if (srcAspect > 0 && dstAspect > 0) {
            if (srcAspect > dstAspect) {
                x = srcAspect / dstAspect;
            } else {
                y = dstAspect / srcAspect;
            }
        }
        return floatBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
    }

    public static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static void attachShader(int program, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
        // only flagged while attached: freed with the program
        GLES20.glDeleteShader(shader);
    }
}
