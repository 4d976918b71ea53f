/*
 * A camera-screen bottom bar that inflates a fixed layout, spaces its left group, right group and
 * capture button with one margin taken from the screen width, and turns taps on five image buttons
 * into enum values. Each tap, and a long press on the capture image, goes to the single listener
 * set through setBottomBarListener. Taps made before a listener is set are dropped. The margins
 * are computed once in the constructor, so they follow the screen width at the time the bar is
 * created.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.alriro.bluevcr.R;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 相机的底部的view栏
 */
public class Camera34BottomBarView extends RelativeLayout{
    /**
     * Values handed to the listener; CAMERA and LONGPRESS both come from the same capture image,
     * one from a tap and one from a long press.
     */
    public enum Camera34BottomBars {EMOJI, FILTER, CAMERA, CHANGE, SCALE, LONGPRESS}
    //回调接口
    private Camera34BottomBarListener bottomBarListener;
    /**
     * Margin in pixels, computed once in iniView and applied to three children.
     */
    private int borwidth;//布局边距

    private ImageView emojiBtn;
    private ImageView filterBtn;
    private ImageView cameraBtn;
    private ImageView changeBtn;
    private ImageView scaleBtn;


    /**
     * Builds the whole bar at once, so the listener can be set right after construction.
     */
    public Camera34BottomBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below search this bar.
        inflater.inflate(R.layout.view_camera_34_bottom_bar, this, true);

        // If screenWidth returns 1080 and dip2px returns 600 for 200 dp, the margin is (1080 -
        // 600) / 12 = 40 px; integer division drops any remainder.
        borwidth = (ScreenInfoUtil.screenWidth(getContext()) - ScreenInfoUtil.dip2px(getContext(), 200)) / 12;

        View left = findViewById(R.id.bottom_root_layout_left);
        // The cast relies on the layout placing this child directly in a RelativeLayout; the
        // params are edited in place before the view is first measured, so the first layout pass
        // uses the new margins.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
        lp.leftMargin = borwidth;

        View right = findViewById(R.id.bottom_root_layout_right);
        RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) right.getLayoutParams();
        lpRight.rightMargin = borwidth;

        // Giving the capture button the same margin on both sides keeps its gaps equal to the
        // outer margins.
        View capture = findViewById(R.id.btn_scrap_camera);
        RelativeLayout.LayoutParams captureLayout = (RelativeLayout.LayoutParams) capture.getLayoutParams();
        captureLayout.leftMargin = borwidth;
        captureLayout.rightMargin = borwidth;

        emojiBtn = findViewById(R.id.btn_emoji_img);
        filterBtn = findViewById(R.id.btn_filter_img);
        cameraBtn = findViewById(R.id.btn_camera_img);
        changeBtn = findViewById(R.id.btn_change_img);
        scaleBtn = findViewById(R.id.btn_34_img);

        // Each handler reads the listener when the tap happens, so a listener set or replaced
        // later takes effect without re-wiring the buttons.
        emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(Camera34BottomBars.EMOJI);
                }
            }
        });

        filterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(Camera34BottomBars.FILTER);
                }
            }
        });

        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(Camera34BottomBars.CAMERA);
                }
            }
        });

        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(Camera34BottomBars.CHANGE);
                }
            }
        });

        scaleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(Camera34BottomBars.SCALE);
                }
            }
        });

        // Returning true consumes the long press, so lifting the finger does not also send a
        // CAMERA tap.
        cameraBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(Camera34BottomBars.LONGPRESS);
                }
                return true;
            }
        });
    }


    /**
     * One callback serves all six values; the receiver tells them apart by which.
     */
    public interface Camera34BottomBarListener {
        void onClick(Camera34BottomBars which);
    }


    /**
     * Replaces any earlier listener; passing null makes every button do nothing.
     */
    public void setBottomBarListener(Camera34BottomBarListener bottomBarListener) {
        this.bottomBarListener = bottomBarListener;
    }
}
