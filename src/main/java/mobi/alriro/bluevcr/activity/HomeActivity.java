/*
 * Home screen that shows an icon and a banner and offers two buttons, each opening CameraActivity
 * in photo or video mode. onCreate builds the views, starts the banner's endless zoom, and on
 * Android M or higher attaches a PermissionsHelper asking for wake lock, camera, audio and storage
 * access. Both images are loaded from assets in onStart and recycled in onStop, so they are
 * reloaded each time the screen becomes visible. The helper's callbacks and the check in onResume
 * keep mPermissionsSatisfied current, and a refused permission closes the screen.
 */
package mobi.alriro.bluevcr.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.application.BlueVCRApplication;
import mobi.alriro.bluevcr.utils.PermissionsHelper;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class HomeActivity extends FragmentActivityTemplate implements PermissionsHelper.PermissionsListener{
    private ImageView imgIcon;
    private ImageView imgBanner;
    private PermissionsHelper mPermissionsHelper;
    /**
     * Written by the permission callbacks and by onResume; nothing else reads it here.
     */
    private boolean mPermissionsSatisfied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        initUI();

        // initUI must run first, because the animation is started on imgBanner, which is assigned
        // there.
        bannerScaleBigAnimation();

        // Below M no helper is created, so mPermissionsHelper stays null; onResume checks
        // isMorHigher before using it.
        if (PermissionsHelper.isMorHigher()) {
            setupPermissions();
        }
    }
    private void initUI(){
        imgBanner = findViewById(R.id.home_banner);
        imgIcon = findViewById(R.id.home_icon);

        TextView txtTake_pic = findViewById(R.id.txt_camera);
        TextView txtTake_video = findViewById(R.id.txt_video);

        txtTake_video.setTypeface(BlueVCRApplication.HomeFont);
        txtTake_pic.setTypeface(BlueVCRApplication.HomeFont);

        LinearLayout homeCamera = findViewById(R.id.btn_home_camera);
        LinearLayout homeVideo = findViewById(R.id.btn_home_video);

        homeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,CameraActivity.class);
                // The same extra is sent by both buttons: true here for photo, false in the video
                // listener.
                intent.putExtra("is_take_picture",true);
                startActivity(intent);
            }
        });

        homeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,CameraActivity.class);
                intent.putExtra("is_take_picture",false);
                startActivity(intent);
            }
        });
        TextView txtCamera = findViewById(R.id.txt_camera);
        TextView txtVideo = findViewById(R.id.txt_video);
        txtCamera.setTypeface(BlueVCRApplication.HomeFont);
        txtVideo.setTypeface(BlueVCRApplication.HomeFont);

    }

    // Banner zooms in, then out, in an endless loop
    private void bannerScaleBigAnimation(){
        // Grows from 1.0x to 1.2x on both axes around the view's centre, since both pivots are 0.5
        // relative to the view itself.
        ScaleAnimation scale = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(10000);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each end starts the opposite scale, so the two methods call each other in turn
                // and the 10 s zoom in and out never stops.
                bannerScaleSmallAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgBanner.startAnimation(scale);
    }

    private void bannerScaleSmallAnimation(){
        ScaleAnimation scale = new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setDuration(10000);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bannerScaleBigAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgBanner.startAnimation(scale);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loaded here rather than in onCreate because onStop recycles both images, and a restarted
        // activity needs fresh bitmaps.
        Bitmap bitmapIcon = BitmapUtil.getImageFromAssetsFile(this.getResources(),"home/img_home_icon.png");

        Bitmap bitmapBanner = BitmapUtil.getImageFromAssetsFile(this.getResources(),"home/img_home_pic.jpg");
        imgIcon.setImageBitmap(bitmapIcon);

        // The banner is as wide as the screen, with height width / 0.849; a 1080 px screen gives
        // (int) 1272.08 = 1272 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenInfoUtil.screenWidth(this), (int) (ScreenInfoUtil.screenWidth(this)/0.849f));
        imgBanner.setLayoutParams(params);
        imgBanner.setImageBitmap(bitmapBanner);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the loading in onStart, so bitmaps are held only while the screen is
        // visible.
        BitmapUtil.RecycleImageView(imgBanner);
        BitmapUtil.RecycleImageView(imgIcon);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The conditions short-circuit left to right, so checkPermissions is called only on M or
        // higher and only until the flag has been set.
        if(PermissionsHelper.isMorHigher() && !mPermissionsSatisfied && mPermissionsHelper.checkPermissions()) {
            mPermissionsSatisfied = true;
        }

    }

    private void setupPermissions() {
        mPermissionsHelper = PermissionsHelper.attach(this);
        // Four permissions are requested together; the outcome arrives through
        // onPermissionsSatisfied or onPermissionsFailed.
        mPermissionsHelper.setRequestedPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionsSatisfied() {
        mPermissionsSatisfied = true;
    }

    @Override
    public void onPermissionsFailed(String[] failedPermissions) {
        mPermissionsSatisfied = false;
        // Any refused permission shows a toast and closes the home screen, since the camera
        // buttons depend on all four.
        Toast.makeText(this, "shadercam needs all permissions to function, please try again.", Toast.LENGTH_LONG).show();
        finish();
    }

}
