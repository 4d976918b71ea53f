/*
 * Shows a photo or video that was just captured and lets the user share it, delete it, or leave. A
 * null "picture_path" extra selects video mode. In video mode the VideoView loops the "media" URI.
 * In photo mode, loadCameraPicture crops the saved file asynchronously and reSaveImage orients the
 * crop, filters it on the GPU and stamps the sticker frame on it. The result is displayed and
 * written back as JPEG over the same path; a failed filter pass retries at half size. The static
 * CameraFilterData from CameraActivity supplies the camera id, filter, sticker and surface width.
 */
package mobi.alriro.bluevcr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.widget.ShareLayout;
import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop23;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.lib.bitmap.output.share.ShareToApp;
import mobi.alriro.lib.bitmap.output.share.ShareToFacebook;
import mobi.alriro.lib.bitmap.output.share.ShareToInstagram;
import mobi.alriro.lib.bitmap.output.share.ShareToNoTagApp;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.rate.widget.ShareApp;

/**
 * PreviewActivity
 * 预览ActivityClass
 */
public class PreviewActivity extends FragmentActivityTemplate
{

    /**
     * Play/pause toggle for the video; it is left invisible in photo mode.
     */
    private ImageView controller;

    /**
     * Video URI from the "media" extra. The share methods test this before picturePath, so if both
     * are set the video is shared.
     */
    private Uri mediaFile;
    /**
     * Null means video mode. Otherwise it is both the crop source and the file the filtered JPEG
     * overwrites.
     */
    private String picturePath;
    private VideoView mediaView;
    private ImageView imageView;

    /**
     * Container the share panel is added to and removed from.
     */
    private FrameLayout previewLayout;
    /**
     * Non-null only while the share panel is on screen; showShareLayout and hideWidget rely on
     * this.
     */
    private ShareLayout shareLayout;

    /**
     * Oriented copy handed to the GPU filter; the filter callback recycles it and sets it to null.
     */
    private Bitmap srcBitmap;

    private Handler mHandler = new Handler();

    /**
     * Size passed to the crop task and halved after each failed filter pass: 4000, 2000, 1000, 500
     * ... 3, 1, 0. Integer halving reaches 0 after twelve failures, and loadCameraPicture starts
     * no crop at 0, which ends the retries.
     */
    private int pictureSize = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);
        picturePath =  getIntent().getStringExtra("picture_path");
        mediaFile = getIntent().getParcelableExtra("media");

        initUI();

        Map<String, String> maps = new HashMap<>();
        // "isGif" is read here, before the video branch clears gifDrawable, so it reflects the
        // sticker used while recording.
        CameraFilterData cameraFilterData = CameraActivity.getCameraFilterData();
        maps.put("isGif",  cameraFilterData.gifDrawable == null ? "NO" : "YES");
        //是视频还是图片
        if (picturePath == null) {
            imageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            controller.setVisibility(View.VISIBLE);
            //初始化视频显示组件
            //初始化视频视图
            String filterName = "no_filter";
            if(cameraFilterData.NowFilter != null){
                filterName = cameraFilterData.NowFilter.getName();
            }

            Answers.getInstance().logCustom(new CustomEvent("video").
                    putCustomAttribute("use gif", cameraFilterData.gifDrawable != null?"YES":"NO").
                    putCustomAttribute("use filter", filterName ));
            // Cleared only for video. Photos keep the drawable because reSaveImage draws its frame
            // onto the filtered image later.
            cameraFilterData.gifDrawable = null;
            maps.put("mediaType","video");

        } else {
            mediaView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            controller.setVisibility(View.INVISIBLE);
            //初始化图片视图
            //显示裁剪后的拍摄照片
            loadCameraPicture(pictureSize);
            String filterName = "no_filter";
            if(cameraFilterData.NowFilter != null){
                filterName = cameraFilterData.NowFilter.getName();
            }
            Answers.getInstance().logCustom(new CustomEvent("picture").
                    putCustomAttribute("use gif", cameraFilterData.gifDrawable != null?"YES":"NO").
                    putCustomAttribute("use filter", filterName ));
            maps.put("mediaType","image");

        }
        FlurryAgent.logEvent("share",maps);
        RateAgent.setLimit(1);
        // Both callbacks log a "share" event keyed "RateAgent" so feedback and share-app choices
        // can be told apart.
        RateAgent.active(this,  new Feedback() {
            @Override
            public void startFeedback() {
                toMailFeedback(PreviewActivity.this);
                Map<String, String> maps = new HashMap<>();
                maps.put("RateAgent","Feedback");
                FlurryAgent.logEvent("share",maps);
            }
        }, new ShareApp() {
            @Override
            public void onShareApp() {
                Map<String, String> maps = new HashMap<>();
                maps.put("RateAgent","share app");
                FlurryAgent.logEvent("share",maps);
                ShareToApp.shareText(PreviewActivity.this,null,"",getResources().getString(R.string.share_app));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every return to the foreground, not only on the first start.
        hideSystemUI();
    }

    private void initUI()
    {
        mediaView = findViewById(R.id.media_view);
        imageView = findViewById(R.id.image_view);
        previewLayout = findViewById(R.id.root_preview);
        controller = findViewById(R.id.video_controller);
        ImageView btnBack = findViewById(R.id.btn_preview_back);
        ImageView btnDelete = findViewById(R.id.btn_delete);
        ImageView btnShare = findViewById(R.id.btn_share);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.finish();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTips();
            }
        });
        // When the video is not playing it starts and shows the stop icon; otherwise it pauses, if
        // the view allows that, and shows the play icon.
        controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mediaView && !mediaView.isPlaying()){
                    mediaView.start();
                    controller.setImageResource(R.mipmap.img_stop);
                }else if(mediaView.canPause()){
                    mediaView.pause();
                    controller.setImageResource(R.mipmap.img_play);
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareLayout();
            }
        });

        // Runs in both modes. Any exception is printed and ignored so the screen still opens.
        try {
            mediaView.setVideoURI(mediaFile);
            mediaView.start();
            // Prepared playback is started and set to loop; the completion listener below reloads
            // the URI and starts playback again if the clip ends anyway.
            mediaView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);
                }
            });
            mediaView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaView.setVideoURI(mediaFile);
                    mediaView.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showShareLayout()
    {
        //暂停播放
        if(mediaView.isPlaying() && mediaView.canPause() ){
            mediaView.pause();
        }
        //如果分享面板为空
        if (shareLayout == null)
        {
            shareLayout = new ShareLayout(this);
            previewLayout.addView(shareLayout);

            // Fades the panel in from 10% to full opacity over 300 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
            alphaAnimation.setDuration(300);
            shareLayout.startAnimation(alphaAnimation);

            // A tap on the panel's root area closes it, as hideWidget does.
            shareLayout.setRootOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideWidget();
                }
            });
            shareLayout.setInsOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToIns();
                }
            });
            shareLayout.setFbOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToFb();
                }
            });
            shareLayout.setWhatsOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToWhatsapp();
                }
            });
            shareLayout.setMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareMore();
                }
            });
            // Closes the panel and ends this screen, returning to the previous one without
            // deleting anything.
            shareLayout.setMakeNewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideWidget();
                    finish();
                }
            });
        }
    }

    //分享到InsTagram
    private void shareToIns(){
        // Each share method below follows the same order: video URI first, else the photo path
        // wrapped as a file URI.
        if(null!=mediaFile){
            ShareToInstagram.shareVideoFromUri(this,mediaFile);
        }else if(null!=picturePath){
            File file = new File(picturePath);
            ShareToInstagram.shareImageFromUri(this, Uri.fromFile(file),true);
        }
    }
    //分享到Facebook
    private void shareToFb(){
        if(null!=mediaFile){
            ShareToFacebook.shareVideoFromUri(this, mediaFile);
        }else if(null!=picturePath){
            File file = new File(picturePath);
            ShareToFacebook.shareImageFromUri(this, Uri.fromFile(file));
        }
    }
    //分享至Whatsapp
    private void shareToWhatsapp(){
        if(null!=mediaFile){
            // Passes the app package, the "sharetag" key and the default tag text along with the
            // media.
            ShareToApp.shareVideoFromUri(this, OtherAppPackages.whatsappPackage, "sharetag",
                    ShareTag.getDefaultTag(this), mediaFile);
        }else if(null!=picturePath){
            File file = new File(picturePath);
            ShareToApp.shareImageFromUri(this, OtherAppPackages.whatsappPackage, "sharetag",
                    ShareTag.getDefaultTag(this), Uri.fromFile(file));
        }
    }
    //分享
    private void shareMore(){
        if(null!=mediaFile){
            ShareToNoTagApp.shareVideoFromUri(this, mediaFile);
        }else if(null!=picturePath){
            File file = new File(picturePath);
            ShareToNoTagApp.shareImageFromUri(this, Uri.fromFile(file));
        }
    }

    /**
     * 加载拍摄的照片
     * imageSize 处理图像的尺寸
     */
    private void loadCameraPicture(int imageSize) {
        // 0 is the stop value reached after repeated halving; no crop is started then and the
        // progress dialog is dismissed.
        if (imageSize!=0){
            // The crop task reads the file at imageSize; its result arrives in onBitmapCropFinish.
            AsyncBitmapCrop23 asyncBitmapCrop23 = new AsyncBitmapCrop23();
            File file = new File(picturePath);
            asyncBitmapCrop23.setData(this,Uri.fromFile(file),imageSize);
            asyncBitmapCrop23.setOnBitmapCropListener(new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bmp) {
                    reSaveImage(bmp);
                }
            });
            // A retry crops the untouched file again, because the file is rewritten only after a
            // successful filter pass.
            asyncBitmapCrop23.execute();
            // Dismissed in postFiltered after a successful result, or once the size reaches 0.
            showProcessDialog();
        } else {
            dismissProcessDialog();
        }
    }

    //编辑图像,并重新保存
    private void reSaveImage(Bitmap bmp) {
        // Final so the filter callback can read the sticker data after this method has returned.
        final CameraFilterData data = CameraActivity.getCameraFilterData();
        // post* calls compose in order. For the front camera the net result is a -90 degree
        // rotation followed by a horizontal mirror.
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        //镜像水平翻转
        matrix.postScale(-1f, 1f);
        // Rotating 180 between two mirrors cancels the mirror, so the back camera ends up rotated
        // +90 degrees and unmirrored.
        if (data .mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            matrix.postRotate(180);
            matrix.postScale(-1f, 1f);
        }
        // Adds a further 180 degree turn for this one model on the front camera.
        if(Build.MODEL.equals("Nexus 6")
                && data .mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
            matrix.postRotate(180);
        try {
            //图像转换
            if(bmp!=null){
                // Passing true filters while resampling, so the rotated copy is smoothed rather
                // than taken pixel by pixel.
                srcBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                        matrix, true);
            }else{
                srcBitmap =null;
            }

        } catch (OutOfMemoryError e) {
            e.getMessage();
        }
        //如果图像不为空
        //回收图像
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        // The chain is the current filter, if one is set, followed by a vignette that is always
        // applied last.
        List<GPUImageFilter> filters =new ArrayList<>();
        if(data != null && data.NowFilter != null){
            filters.add(GPUFilterFactory.createFilterForType(this, data.NowFilter.getGpuFilterType()));
        }
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
        // Darkening starts at 0.625 of the normalized distance from the centre and is full by
        // 0.85.
        vignetteFilter.setVignetteStart(0.625f);
        vignetteFilter.setVignetteEnd(0.85f);
        filters.add(vignetteFilter);
        GPUImageFilter filter = new GPUImageFilterGroup(filters);
        // Runs asynchronously; postFiltered gets the result, or null on failure.
        GPUFilter.asyncFilterForFilter(srcBitmap, filter, new OnPostFilteredListener() {
            @Override
            public void postFiltered(final Bitmap result) {

                // The source is freed on both success and failure, so each retry starts from a
                // fresh crop.
                if(null != srcBitmap && !srcBitmap.isRecycled()){
                    srcBitmap.recycle();
                    srcBitmap= null;
                }

                // A null or recycled result counts as failure: for example 4000 fails, becomes
                // 2000 and the crop restarts at 2000.
                if((result==null)|| result.isRecycled()){
                    //如果当前图片资源过大导致OOM
                    //减小处理图片分辨率继续加载图片
                    pictureSize = pictureSize/2;
                    loadCameraPicture(pictureSize);
                }else {
                 if(data != null && data.gifDrawable != null){
                    // Takes the frame currently selected by gifNumber as the sticker image for the
                    // still photo.
                    Bitmap b = data.gifDrawable.seekToFrameAndGet(data.gifNumber);
                    if(b != null && !b.isRecycled()){
                        Canvas canvas = new Canvas(result);
                        RectF location  = new RectF(data.stickerLocation);
                        // One factor maps preview coordinates to bitmap pixels on both axes,
                        // keeping the sticker's shape. Example: width 1080 over surface 540 gives
                        // 2, so the rect (10,20,110,120) becomes (20,40,220,240).
                        float scaleX = result.getWidth()/data.surfaceWidth;

                        location.set(location.left*scaleX,location.top*scaleX,location.right*scaleX,location.bottom*scaleX);
                        // The whole frame is stretched into the scaled rect and drawn directly
                        // onto result.
                        canvas.drawBitmap(b,new Rect(0,0,b.getWidth(),b.getHeight()),location,null);
                        }
                    }
                    imageView.setImageBitmap(result);

                    // The file is written off the UI thread; later shares of picturePath send the
                    // filtered image.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream fs = null;
                            try {
                                fs = new FileOutputStream(picturePath);
                                // JPEG at quality 100 replaces the original capture at the same
                                // path.
                                result.compress(Bitmap.CompressFormat.JPEG, 100, fs);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (fs != null) {
                                    try {
                                        fs.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();

                    // The dialog closes once the image is shown, without waiting for the write
                    // thread.
                    dismissProcessDialog();
                }
            }
        });
    }

    /** 隐藏构件*/
    private void hideWidget(){
        //启动播放视频
        if(null != mediaView && !mediaView.isPlaying()){
            mediaView.start();
        }
        //若分享视图不为空
        if (shareLayout != null)
        {
            // Removing, disposing and nulling the panel lets the next share tap build a fresh one.
            previewLayout.removeView(shareLayout);
            shareLayout.dipose();
            shareLayout = null;
        }
    }

    //删除照片或视频的提示对话框
    private void deleteTips(){
        // Confirmation dialog. Cancel only closes it; OK deletes the file and goes back to the
        // camera.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Do you really delete it?").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                // Dialogs can bring the system bars back, so they are hidden again on cancel.
                hideSystemUI();
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                File file;
                // The file is chosen by mode: the video's URI path, or the photo path.
                if(picturePath==null){
                    file = new File(mediaFile.getPath());
                }else{
                    file = new File(picturePath);
                }
                if(file.exists()){
                    file.delete();
                }

                // A new CameraActivity is started and this screen finishes, so back does not
                // return to the deleted item.
                Intent intent = new Intent(PreviewActivity.this, CameraActivity.class);
                startActivity(intent);
                PreviewActivity.this.finish();
            }

        });
        // Not cancelable: back and outside taps are ignored, so the user must pick a button.
        builder.setCancelable(false);
        builder.create().show();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mediaView != null)
        {
            mediaView.canPause();
        }

        CameraActivity.getCameraFilterData();

    }

    private void toMailFeedback(Activity activity) {
        try {
            // Builds an email with subject "Feedback" and shows a client chooser. Any Throwable is
            // printed so a failed launch does not crash the screen.
            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] tos = {"feedback@app.example"};
            String[] ccs = {};
            email.putExtra(Intent.EXTRA_EMAIL, tos);
            email.putExtra(Intent.EXTRA_CC, ccs);
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            email.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(email, "Choose Email Client"));

        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
