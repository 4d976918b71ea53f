package mobi.alriro.bluevcr.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An H.264 video encoder fed through its input surface, writing into an MP4 file. Used on one
 * thread only (TextureMovieEncoder's).
 */
public class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;
    // Empty waits in a row after which the end of the stream is taken as reached (half a second).
    private static final int MAX_EMPTY_WAITS = 50;

    private final MediaEncoderListener mListener;
    private final MediaCodec mCodec;
    private final Surface mInputSurface;
    private final MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex;
    private boolean mMuxerStarted;

    /**
     * Sets up and starts the codec and the muxer, then reports onPrepared.
     */
    public MediaEncoder(File outputFile, int width, int height, MediaEncoderListener listener) throws IOException {
        mListener = listener;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mCodec.createInputSurface();
        mCodec.start();
        mMuxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mListener.onPrepared(this);
    }

    /**
     * The surface the frames are drawn into.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Moves what the codec has encoded so far into the muxer; at the end of the stream it waits
     * for the codec's last buffer.
     */
    void drain(boolean endOfStream) {
        int emptyWaits = 0;
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++emptyWaits == MAX_EMPTY_WAITS) {
                    return;
                }
                continue;
            }
            emptyWaits = 0;
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mCodec.getOutputBuffer(index);
                // the codec config data already went to the muxer with the output format
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0 && mMuxerStarted) {
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Ends the stream, writes out what is left, closes the file and reports onStopped. A codec
     * that never hands out its end-of-stream buffer is given up on after MAX_EMPTY_WAITS waits.
     */
    public void stop() {
        mCodec.signalEndOfInputStream();
        drain(true);
        mCodec.stop();
        mCodec.release();
        if (mInputSurface != null) { // a host without a hardware codec gives none
            mInputSurface.release();
        }
        if (mMuxerStarted) {
            try {
                mMuxer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "muxer not stopped cleanly (no frame written?)", e);
            }
        }
        mMuxer.release();
        mListener.onStopped(this);
    }

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }
}
