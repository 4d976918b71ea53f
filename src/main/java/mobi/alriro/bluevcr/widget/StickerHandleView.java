/*
 * Draws a blue outline rectangle over a drawing surface, lets the user drag it, and turns its
 * position into a 4x4 matrix for the sticker. setStickerBmpSize must come first, since it sets the
 * outline height from the bitmap's aspect ratio. setSurfaceSize must come before getStickerMat and
 * iniLocation must come before any drag, as they use those sizes. Each drag step moves the
 * rectangle, rebuilds the matrix and passes it to the StickerMoveListener.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 对贴纸的控制弹出框
 */
public class StickerHandleView extends View {
    /**
     * Last touch position, used to turn each move event into a delta.
     */
    private PointF touchPoint;
    private boolean isMove;
    private Paint paint;

    private float surfaceWidth;
    private float surfaceHeight;
    /**
     * Starts as 100 dp and is converted to pixels once in iniView; the outline's fixed width.
     */
    private float tWidth = 100;

    private float bmpWidth;
    private float bmpHeight;
    private float bmpScaleWH;//bmp图片的宽高比

    /**
     * Derived in setStickerBmpSize so the outline keeps the bitmap's aspect ratio.
     */
    private float tHeight;//贴纸控制弹出框的高计算得出

    private RectF locationRect;//控制框的位置大小

    /**
     * Rebuilt from identity on each getStickerMat call.
     */
    private float[] stickerMat;
    private StickerMoveListener stickerMoveListener;

    public StickerHandleView(Context context) {
        super(context);
        iniView();
    }

    public StickerHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        locationRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(getContext(), 2));
        // Runs once per instance from the constructors, turning the 100 dp default into pixels.
        tWidth = ScreenInfoUtil.dip2px(getContext(), tWidth);
        touchPoint = new PointF();
    }

    public void setStickerBmpSize(float w, float h){
        bmpWidth = w;
        bmpHeight =h;
        // For a 200 x 100 bitmap the ratio is 2.0, and with tWidth at 300 px tHeight is 150 px; a
        // height of zero makes the ratio infinite and tHeight zero.
        bmpScaleWH = w / h;
        tHeight = tWidth / bmpScaleWH;
    }

    public void setSurfaceSize(float w, float h){
        surfaceWidth = w;
        surfaceHeight = h;
    }

    public void iniLocation(float x, float y){
        // Centres the outline on x, y; with a 300 x 150 outline at (500, 400) the rect is left
        // 350, top 325, right 650, bottom 475.
        locationRect.set(x - tWidth / 2, y - tHeight / 2, tWidth / 2 +x, tHeight / 2 + y);
    }

    /**
     * Shifts by a delta while keeping the size; the rect is not clamped to the surface.
     */
    public void moveSticker(float x, float y){
        locationRect.left += x;
        locationRect.right += x;
        locationRect.top += y;
        locationRect.bottom += y;
    }

    //计算贴纸的矩阵,是将该占比*surface尺寸位置然后在进行translate到对应位置
    public float[] getStickerMat() {
        // Starts from identity, then scales so that one outline width or height maps to a span of
        // 1.
        stickerMat = new float[] {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
    //由向量转换得出surface和控制框的比例,将视频的比例尺缩小到控制框所占surface的比例
        Matrix.scaleM(stickerMat,0,surfaceWidth/tWidth,surfaceHeight/tHeight,1);

        //先通过控制框的位置信息占surface的信息,来得该平移的距离
        float translateX = locationRect.left / surfaceWidth;
        // Both offsets are fractions of the surface size, not pixels.
        float translateY = locationRect.top / surfaceHeight;

        // translateM post-multiplies, so a vector is shifted and then scaled: x' = (surfaceWidth /
        // tWidth) * (x - left / surfaceWidth); with a 1080 px surface, a 300 px outline and left
        // 350, the outline's left edge (0.324) maps to 0 and its right edge (0.602) maps to 1.
        Matrix.translateM(stickerMat, 0, -translateX, -translateY, 0);

        // A new array each call, so a listener keeping one is not changed by later drags.
        return stickerMat;
    }

    /**
     * Returns the live rect, so a caller changing it also moves the drawn outline.
     */
    public RectF getLocationRect() {
        return locationRect;
    }

    public void setStickerMoveListener(StickerMoveListener stickerMoveListener) {
        this.stickerMoveListener = stickerMoveListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the outline is drawn; the sticker itself is drawn elsewhere from the matrix.
        canvas.drawRect(locationRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared whole, so multi-pointer actions match none of the branches.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            // A drag starts only when the press lands inside the outline.
            isMove = locationRect.contains(touchPoint.x, touchPoint.y);
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){
            if (isMove) {
                // The delta is taken from the previous event, and touchPoint is updated right
                // after, so each step moves only by the new distance.
                moveSticker(event.getX() - touchPoint.x, event.getY() - touchPoint.y);

                touchPoint.x = event.getX();
                touchPoint.y = event.getY();

                if (stickerMoveListener != null){
                    stickerMoveListener.onChangeLocation(getStickerMat());
                }
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            isMove = false;
        }
        // Redraws after every event, including those outside the outline.
        invalidate();
        // Returning false on a press outside the outline means this view receives no more events
        // from that gesture.
        return isMove;
    }


    /**
     * Receives the new matrix on each drag step.
     */
    public interface StickerMoveListener{
        void onChangeLocation(float[] mat);
    }
}
