/*
 * A frame that inflates a layout holding one button and lets the caller attach that button's click
 * listener. All three constructors lead to the three-argument one, so the layout is inflated
 * exactly once however the view is built.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.alriro.bluevcr.R;

/**
 *
 * 相机里面的视频控制
 */
public class CameraVideoOperateBar extends FrameLayout {
    private ImageView btnVideoOperate;

    /**
     * Delegates with no attributes, so the view can be built in code.
     */
    public CameraVideoOperateBar(Context context) {
        this(context,null);
    }

    public CameraVideoOperateBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CameraVideoOperateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_video_operate, this, true);
        btnVideoOperate = findViewById(R.id.btn_video_operate);
    }

    /**
     * The button has no handling of its own; this replaces any listener set before.
     */
    public void setOperateOnClickListener(OnClickListener listener){
        btnVideoOperate.setOnClickListener(listener);
    }

}
