package mobi.alriro.bluevcr.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.bluevcr.activity.CameraActivity;
import mobi.alriro.bluevcr.encoder.MediaEncoder;
import mobi.alriro.bluevcr.encoder.TextureMovieEncoder;
import mobi.alriro.bluevcr.filters.SuperFilterInterface;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Draws each camera frame through the activity's filter into an offscreen texture, shows that
 * texture on screen and, while recording, hands it to the movie encoder, so the video holds what
 * the preview shows. All callbacks run on the GL thread.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final FloatBuffer FULL_CUBE = cube(0f, 0f);
    // The whole frame texture, whose row 0 GL rendered at the bottom.
    private static final FloatBuffer FRAME_COORDS = GPUImageFilter.floatBuffer(Rotation.NORMAL.textureCoords(false, true));

    private final CameraActivity.CameraHandler mCameraHandler;
    private final TextureMovieEncoder mVideoEncoder;
    private final MediaEncoder.MediaEncoderListener mEncoderListener;
    private SuperFilterInterface mFilter;

    private SurfaceTexture mSurfaceTexture;
    private final float[] mSTMatrix = new float[16];
    private int mCameraTextureId;
    // the offscreen frame the filter draws into, made at each size
    private final int[] mFrameTexture = new int[1];
    private final int[] mFrameBuffer = new int[1];
    private GPUImageFilter mDrawer;

    private int mViewWidth, mViewHeight;
    private int mPreviewWidth, mPreviewHeight;
    private int mVideoWidth, mVideoHeight;
    private volatile FloatBuffer mTextureCoords = GPUImageFilter.floatBuffer(Rotation.NORMAL.textureCoords(false, false));
    private FloatBuffer mCameraCube = FULL_CUBE;

    private boolean mRecording;
    private File mOutputFile;

    public CameraSurfaceRenderer(CameraActivity.CameraHandler cameraHandler, TextureMovieEncoder videoEncoder,
                                 MediaEncoder.MediaEncoderListener encoderListener) {
        mCameraHandler = cameraHandler;
        mVideoEncoder = videoEncoder;
        mEncoderListener = encoderListener;
    }

    /**
     * The filter every frame is drawn through; it is initialised on the GL thread when the surface
     * is created.
     */
    public void setFilter(SuperFilterInterface filter) {
        mFilter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // A new context: a texture or frame left from an earlier one (paused without notifyPausing)
        // is gone.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mFrameTexture[0] = mFrameBuffer[0] = 0;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mCameraTextureId = ids[0];
        setUpTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraTextureId);
        mDrawer = new GPUImageFilter();
        mDrawer.init();
        mFilter.init();
        if (mRecording) {
            // recording goes on across a pause: the encoder's context must share with the new one
            mVideoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
        }
        mSurfaceTexture = new SurfaceTexture(mCameraTextureId);
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraActivity.CameraHandler.MSG_SET_SURFACE_TEXTURE, mSurfaceTexture));
    }

    private static void setUpTexture(int target, int textureId) {
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        deleteFrame();
        GPUImageFilter.createFrameBuffer(width, height, mFrameBuffer, mFrameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mFilter.onOutputSizeChanged(width, height);
        updateCameraCube();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        mFilter.setTextureTransformMatrix(mSTMatrix);
        mFilter.onDraw(mCameraTextureId, mCameraCube, mTextureCoords);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mDrawer.onDraw(mFrameTexture[0], FULL_CUBE, FRAME_COORDS);
        if (mRecording) {
            // the encoder's context reads the frame texture: it must be complete
            GLES20.glFinish();
            mVideoEncoder.frameAvailable(mFrameTexture[0], mSurfaceTexture.getTimestamp());
        }
    }

    /**
     * Size of the camera frame as shown upright (portrait width and height); called on the GL
     * thread. The frame is cropped, not stretched, to the view's aspect.
     */
    public void setCameraPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        updateCameraCube();
    }

    private void updateCameraCube() {
        mCameraCube = cube((float) mPreviewWidth / mPreviewHeight, (float) mViewWidth / mViewHeight);
    }

    /**
     * The full-viewport quad, grown along one axis so that an image of aspect ratio srcAspect
     * (width / height) fills a viewport of dstAspect without being stretched: what overflows is
     * cut off evenly on both sides. An unknown (zero) size gives the plain quad.
     */
    private static FloatBuffer cube(float srcAspect, float dstAspect) {
        float x = 1f;
        float y = 1f;
        if (srcAspect > 0 && dstAspect > 0) {
            if (srcAspect > dstAspect) {
                x = srcAspect / dstAspect;
            } else {
                y = dstAspect / srcAspect;
            }
        }
        return GPUImageFilter.floatBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
    }

    /**
     * Size of the recorded video; the next recording uses it.
     */
    public void setOutputVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Turns and flips the camera image upright (see Rotation.textureCoords).
     */
    public void setRotationCamera(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mTextureCoords = GPUImageFilter.floatBuffer(rotation.textureCoords(flipHorizontal, flipVertical));
    }

    public SurfaceTexture getmSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Called on the GL thread before the view pauses: lets go of the camera texture and the GL
     * objects while the context is still current.
     */
    public void notifyPausing() {
        if (mSurfaceTexture == null) {
            return; // no surface was created since the last pause
        }
        mSurfaceTexture.release();
        mSurfaceTexture = null;
        mFilter.destroy();
        mDrawer.destroy();
        GLES20.glDeleteTextures(1, new int[]{mCameraTextureId}, 0);
        deleteFrame();
    }

    /** Deletes the offscreen frame; the ids of none (0) are ignored by GL. */
    private void deleteFrame() {
        GLES20.glDeleteTextures(1, mFrameTexture, 0);
        GLES20.glDeleteFramebuffers(1, mFrameBuffer, 0);
        mFrameTexture[0] = 0;
        mFrameBuffer[0] = 0;
    }

    /**
     * The file of the current or last recording.
     */
    public File getmOutputFile() {
        return mOutputFile;
    }

    /**
     * Starts recording into a new CameraActivity.getVideoFile() at the output video size, or stops
     * it. Called on the GL thread, whose context the encoder shares.
     */
    public void changeRecordingState(boolean isRecording) {
        mRecording = isRecording;
        if (isRecording) {
            mOutputFile = CameraActivity.getVideoFile();
            mVideoEncoder.startRecording(mOutputFile, mVideoWidth, mVideoHeight,
                    cube((float) mViewWidth / mViewHeight, (float) mVideoWidth / mVideoHeight),
                    EGL14.eglGetCurrentContext(), mEncoderListener);
        } else {
            // also ends a recording that an earlier activity left running
            mVideoEncoder.stopRecording();
        }
    }
}
