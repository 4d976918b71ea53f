package mobi.alriro.instafilter;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

/**
 * Filters a bitmap off-screen: its own thread, an EGL14 pbuffer context, the filter drawn into a
 * framebuffer of the bitmap's size and read back into a new bitmap.
 */
public class GPUFilter {
    private static final String TAG = "GPUFilter";
    // Texture t = 0 is the bitmap's first row and lands on framebuffer row 0, which glReadPixels
    // returns first, so the result comes out upright.
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /** Hands the filtered copy to the listener on the UI thread; null for a null bitmap or a failure. */
    public static void asyncFilterForFilter(final Bitmap bitmap, final GPUImageFilter filter,
                                            final OnPostFilteredListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                if (bitmap != null) {
                    try {
                        result = filter(bitmap, filter);
                    } catch (RuntimeException | OutOfMemoryError e) {
                        Log.e(TAG, "filtering failed", e);
                    }
                }
                final Bitmap out = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postFiltered(out);
                    }
                });
            }
        }, TAG).start();
    }

    private static Bitmap filter(Bitmap bitmap, GPUImageFilter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        int[] configAttribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        // Without a display or a matching config no config comes back.
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) || configs[0] == null) {
            throw new RuntimeException("no EGL config");
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        int[] frameBuffer = new int[1];
        int[] texture = new int[1];
        int source = GPUImageFilter.NO_TEXTURE;
        try {
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
            // A group makes its own framebuffers here, so this comes before binding the target.
            filter.init();
            filter.onOutputSizeChanged(width, height);
            source = GPUImageFilter.loadTexture(bitmap, GPUImageFilter.NO_TEXTURE);
            GPUImageFilter.createFrameBuffer(width, height, frameBuffer, texture, 0);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new RuntimeException("framebuffer incomplete");
            }
            GLES20.glViewport(0, 0, width, height);
            filter.onDraw(source, GPUImageFilter.floatBuffer(CUBE), GPUImageFilter.floatBuffer(TEXTURE));
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // Too large a bitmap for a texture or framebuffer shows up here as a GL error.
            if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
                throw new RuntimeException("GL error while filtering");
            }
            filter.destroy();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            GPUImageFilter.deleteTexture(source);
            GLES20.glDeleteTextures(1, texture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
        }
    }
}
