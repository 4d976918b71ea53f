package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Reports horizontal swipes over it, once per gesture: the horizontal travel from the press must
 * beat the vertical one and pass a small threshold.
 */
public class GestureTouchLayout extends RelativeLayout {
    private GestureDetector detector;
    private OnScrollListener onScrollListener;
    private float downX, downY;
    private boolean reported;

    public GestureTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int threshold = ScreenInfoUtil.dip2px(context, 30);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                downX = e.getX();
                downY = e.getY();
                reported = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float dx = e2.getX() - downX;
                if (!reported && Math.abs(dx) > Math.abs(e2.getY() - downY) && Math.abs(dx) > threshold) {
                    reported = true;
                    if (onScrollListener != null) {
                        if (dx > 0) {
                            onScrollListener.onScrollHorizontalLeftToRight();
                        } else {
                            onScrollListener.onScrollHorizontalRightToLeft();
                        }
                    }
                }
                return true;
            }
        });
        // A press held before the swipe would otherwise turn into a long press and end scrolling.
        detector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // The whole gesture is taken from ACTION_DOWN on, so the moves reach the detector.
        return true;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrollHorizontalLeftToRight();

        void onScrollHorizontalRightToLeft();
    }
}
