/*
 * A camera-screen bottom bar with the same layout spacing and click-to-enum scheme, where a FILL
 * button takes the place of a scale button. It inflates its layout, sets the left, right and
 * capture margins from the screen width, and routes taps on five images plus a long press on the
 * capture image to one listener. Tap and long-press events on the capture image are also written
 * to the debug log. getCameraCaptureView gives callers direct access to that capture image.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.alriro.bluevcr.R;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 相机的底部的view栏
 */
public class CameraFillBottomBarView extends RelativeLayout{
    /**
     * LONGPRESS and CAMERA both come from the capture image; FILL comes from fillBtn.
     */
    public enum CameraFillBottomBars {EMOJI, FILTER, CAMERA, CHANGE, FILL, LONGPRESS}
    //回调接口
    private CameraFillBottomBarListener bottomBarListener;
    private int borwidth;//布局边距

    private ImageView emojiBtn;
    private ImageView filterBtn;
    private ImageView cameraBtn;
    private ImageView changeBtn;
    private ImageView fillBtn;


    public CameraFillBottomBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_camera_fill_bottom_bar, this, true);

        // If screenWidth returns 1080 and dip2px returns 600 for 200 dp, each margin is (1080 -
        // 600) / 12 = 40 px.
        borwidth = (ScreenInfoUtil.screenWidth(getContext()) - ScreenInfoUtil.dip2px(getContext(), 200)) / 12;

        View left = findViewById(R.id.bottom_root_layout_left);
        // Margins are edited on the existing params before the first measure, so no
        // setLayoutParams call is needed for them to apply.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
        lp.leftMargin = borwidth;

        View right = findViewById(R.id.bottom_root_layout_right);
        RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) right.getLayoutParams();
        lpRight.rightMargin = borwidth;

        View capture = findViewById(R.id.btn_scrap_camera);
        RelativeLayout.LayoutParams captureLayout = (RelativeLayout.LayoutParams) capture.getLayoutParams();
        captureLayout.leftMargin = borwidth;
        captureLayout.rightMargin = borwidth;

        emojiBtn = findViewById(R.id.btn_emoji_img);
        filterBtn = findViewById(R.id.btn_filter_img);
        cameraBtn = findViewById(R.id.btn_camera_img);
        changeBtn = findViewById(R.id.btn_change_img);
        fillBtn = findViewById(R.id.btn_fill_img);

        // Each handler checks the listener at tap time, so one set after construction is still
        // used.
        emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(CameraFillBottomBars.EMOJI);
                }
            }
        });

        filterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(CameraFillBottomBars.FILTER);
                }
            }
        });

        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){

                    // The listener runs before the log line, and the log line is only reached when
                    // a listener is set.
                    bottomBarListener.onClick(CameraFillBottomBars.CAMERA);
                    Log.d("tag","onDown");
                }
            }
        });

        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(CameraFillBottomBars.CHANGE);
                }
            }
        });

        fillBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(CameraFillBottomBars.FILL);
                }
            }
        });


        // Returning true consumes the long press, so no CAMERA tap follows when the finger lifts.
        cameraBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (bottomBarListener != null){
                    bottomBarListener.onClick(CameraFillBottomBars.LONGPRESS);
                    Log.d("tag","OnLongPress");
                }
                return true;
            }
        });
    }

    /**
     * Returns the same image that holds the tap and long-press listeners set in iniView; a caller
     * setting its own click listener on it replaces the one that sends CAMERA.
     */
    public View getCameraCaptureView() {
        return cameraBtn;
    }

    /**
     * One callback for all six values; the receiver switches on which.
     */
    public interface CameraFillBottomBarListener {
        void onClick(CameraFillBottomBars which);
    }


    /**
     * Replaces any earlier listener; null makes all buttons inert.
     */
    public void setBottomBarListener(CameraFillBottomBarListener bottomBarListener) {
        this.bottomBarListener = bottomBarListener;
    }
}
