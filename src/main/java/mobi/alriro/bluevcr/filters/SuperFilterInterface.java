package mobi.alriro.bluevcr.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.nio.FloatBuffer;

/**
 * The camera's filter: curves and sticker settings may come from any thread; init,
 * onOutputSizeChanged, setTextureTransformMatrix, onDraw and destroy run on the GL thread.
 * onDraw draws into the bound framebuffer with the viewport the caller set.
 */
public interface SuperFilterInterface {
    void setStickerMat(float[] mat);

    void setIsStickerImage(int isStickerImage);

    void setStickerBitmap(Bitmap bitmap);

    void setFilterType(int filterType);

    void setCurveImage1(Bitmap curve);

    void setCurveImage2(Bitmap curve);

    void setAcvCurveFile(Resources res, String assetPath);

    void init();

    void onOutputSizeChanged(int width, int height);

    void setTextureTransformMatrix(float[] mtx);

    void onDraw(int externalOesTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    void destroy();
}
