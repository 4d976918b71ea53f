/*
 * Fits a frame to a width/height ratio: setAspectRatio stores the ratio and asks for a new layout,
 * and onMeasure turns whatever size is offered into exact width and height specs that FrameLayout
 * then measures its children with.
 */
package mobi.alriro.bluevcr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes the largest size with the given width/height ratio that fits the
 * space it is offered.
 */
public class AspectFrameLayout extends FrameLayout {
    /**
     * Zero until set, and onMeasure leaves measuring to FrameLayout untouched while it is zero or
     * negative.
     */
    private double aspectRatio;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        // Only a changed ratio triggers requestLayout, so repeating the same value costs no layout
        // pass.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Trims whichever side is too long: offered 1080x1920 with ratio 0.75, 1080 is not
            // above 1440, so the height becomes round(1080 / 0.75) = 1440 and the frame is
            // 1080x1440.
            if (width > height * aspectRatio) {
                width = (int) Math.round(height * aspectRatio);
            } else {
                height = (int) Math.round(width / aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
