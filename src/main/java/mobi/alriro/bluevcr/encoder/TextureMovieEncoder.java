package mobi.alriro.bluevcr.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Records the renderer's frames into an H.264 MP4. The work runs on the encoder's own Looper
 * thread, in an EGL context that shares textures with the renderer's: per frame the renderer
 * hands over the id of the 2D texture it drew, which is drawn again into the codec's input
 * surface. The public methods are called on the renderer's GL thread (isRecording anywhere).
 */
public class TextureMovieEncoder {
    private static final String TAG = "TextureMovieEncoder";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private volatile boolean mRecording;
    private Handler mHandler;

    // used on the encoder thread only
    private MediaEncoder mEncoder;
    private int mWidth, mHeight;
    private FloatBuffer mCube;
    private EGLDisplay mEglDisplay;
    private EGLContext mEglContext;
    private EGLSurface mEglSurface;
    private GPUImageFilter mDrawer;
    // the whole texture, whose row 0 GL rendered at the bottom
    private final FloatBuffer mTextureCoords = GPUImageFilter.floatBuffer(Rotation.NORMAL.textureCoords(false, true));

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Starts recording into outputFile at width x height; each frame is drawn over cube.
     * sharedContext is the caller's current EGL context. Ignored while recording.
     */
    public void startRecording(final File outputFile, final int width, final int height, final FloatBuffer cube,
                               final EGLContext sharedContext, final MediaEncoder.MediaEncoderListener listener) {
        if (mRecording) {
            return;
        }
        mRecording = true;
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mEncoder = new MediaEncoder(outputFile, width, height, listener);
                } catch (IOException e) {
                    throw new RuntimeException("video encoder not created", e);
                }
                mWidth = width;
                mHeight = height;
                mCube = cube;
                setUpEgl(sharedContext);
            }
        });
    }

    /**
     * Stops recording: the file is closed and the listener told on the encoder thread.
     */
    public void stopRecording() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseEgl();
                mEncoder.stop();
                mEncoder = null;
            }
        });
    }

    /**
     * The renderer's context was recreated (after a pause): share with the new one.
     */
    public void updateSharedContext(final EGLContext sharedContext) {
        if (!mRecording) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseEgl();
                setUpEgl(sharedContext);
            }
        });
    }

    /**
     * Encodes the frame the renderer drew into textureId (a 2D texture of the shared context).
     */
    public void frameAvailable(final int textureId, final long timestampNanos) {
        if (!mRecording) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEncoder.drain(false);
                mDrawer.onDraw(textureId, mCube, mTextureCoords);
                EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timestampNanos);
                EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
            }
        });
    }

    private void setUpEgl(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] values = new int[2];
        EGL14.eglInitialize(mEglDisplay, values, 0, values, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(mEglDisplay, attributes, 0, configs, 0, 1, values, 0);
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mEncoder.getInputSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        mDrawer = new GPUImageFilter();
        mDrawer.init();
    }

    private void releaseEgl() {
        mDrawer.destroy();
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        EGL14.eglDestroyContext(mEglDisplay, mEglContext);
        EGL14.eglReleaseThread();
    }
}
