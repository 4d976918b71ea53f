/*
 * Stores every setting in fields under the object's lock and forwards it to the live filter when
 * there is one. init builds a new GPUCameraSuperFilter and replays the stored settings. Output
 * size, texture transform and drawing are not stored. The caller sends them on the GL thread after
 * each init.
 */
package mobi.alriro.bluevcr.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.nio.FloatBuffer;

/**
 * Made before any GL exists: keeps the latest settings (set from the UI and timer threads) and
 * hands them to a GPUCameraSuperFilter made on the GL thread in init(), and again to a new one
 * after the GL context was lost (destroy, then init).
 */
public class GPUCameraSuperFilterWrap implements SuperFilterInterface {
    /**
     * Null before init and after destroy. While null, the setters only store their values.
     */
    private GPUCameraSuperFilter filter;
    /**
     * Null until set, so the new filter keeps its identity default.
     */
    private float[] stickerMat;
    private int isStickerImage;
    /**
     * Kept so init can upload it again into the new context's texture.
     */
    private Bitmap stickerBitmap;
    private int filterType;
    private Bitmap curveImage1;
    private Bitmap curveImage2;
    private Resources acvResources;
    /**
     * Non-null means the .acv file, not curveImage1, supplies the first curve map.
     */
    private String acvPath;

    @Override
    public synchronized void setStickerMat(float[] mat) {
        stickerMat = mat;
        if (filter != null) {
            filter.setStickerMat(mat);
        }
    }

    @Override
    public synchronized void setIsStickerImage(int isStickerImage) {
        this.isStickerImage = isStickerImage;
        if (filter != null) {
            filter.setIsStickerImage(isStickerImage);
        }
    }

    @Override
    public synchronized void setStickerBitmap(Bitmap bitmap) {
        stickerBitmap = bitmap;
        if (filter != null) {
            filter.setStickerBitmap(bitmap);
        }
    }

    @Override
    public synchronized void setFilterType(int filterType) {
        this.filterType = filterType;
        if (filter != null) {
            filter.setFilterType(filterType);
        }
    }

    /** The first curve map comes from an image or an .acv file, whichever was set last. */
    @Override
    public synchronized void setCurveImage1(Bitmap curve) {
        curveImage1 = curve;
        // Clearing this makes init replay the image rather than the older .acv file.
        acvPath = null;
        if (filter != null) {
            filter.setCurveImage1(curve);
        }
    }

    @Override
    public synchronized void setCurveImage2(Bitmap curve) {
        curveImage2 = curve;
        if (filter != null) {
            filter.setCurveImage2(curve);
        }
    }

    @Override
    public synchronized void setAcvCurveFile(Resources res, String assetPath) {
        acvResources = res;
        acvPath = assetPath;
        curveImage1 = null;
        if (filter != null) {
            filter.setAcvCurveFile(res, assetPath);
        }
    }

    @Override
    public synchronized void init() {
        // A new filter is made each time because the old context's GL objects are gone.
        filter = new GPUCameraSuperFilter();
        filter.init();
        if (stickerMat != null) {
            filter.setStickerMat(stickerMat);
        }
        filter.setIsStickerImage(isStickerImage);
        filter.setStickerBitmap(stickerBitmap);
        filter.setFilterType(filterType);
        // Replays whichever source for the first curve was set last.
        if (acvPath != null) {
            filter.setAcvCurveFile(acvResources, acvPath);
        } else {
            filter.setCurveImage1(curveImage1);
        }
        filter.setCurveImage2(curveImage2);
    }

    /**
     * Not synchronized, because it runs on the GL thread, like onDraw and destroy.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setTextureTransformMatrix(float[] mtx) {
        if (filter != null) {
            filter.setTextureTransformMatrix(mtx);
        }
    }

    @Override
    public void onDraw(int externalOesTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (filter != null) {
            filter.onDraw(externalOesTextureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public synchronized void destroy() {
        if (filter != null) {
            filter.destroy();
            // Once this is null, settings are only stored until the next init.
            filter = null;
        }
    }
}
