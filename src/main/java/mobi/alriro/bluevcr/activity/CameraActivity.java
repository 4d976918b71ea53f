/*
 * Runs a camera screen that previews through a GLSurfaceView renderer, takes JPEG pictures or
 * records video depending on the is_take_picture extra, and overlays GIF stickers and colour
 * filters. onResume opens the camera and sizes the preview, onPause releases it and pauses GL, and
 * CameraHandler passes the renderer's SurfaceTexture back so preview can start. Filter and sticker
 * choices go into the shared SuperFilterInterface and the static CameraFilterData, while bottom
 * bars, effect panels and the record timer are swapped in and out of the layout. Switching between
 * full-screen and 3:4 preview reopens the camera at the new size.
 */
package mobi.alriro.bluevcr.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.application.BlueVCRApplication;
import mobi.alriro.bluevcr.encoder.MediaEncoder;
import mobi.alriro.bluevcr.encoder.TextureMovieEncoder;
import mobi.alriro.bluevcr.filters.GPUCameraSuperFilter;
import mobi.alriro.bluevcr.filters.GPUCameraSuperFilterWrap;
import mobi.alriro.bluevcr.filters.SuperFilterInterface;
import mobi.alriro.bluevcr.gl.CameraSurfaceRenderer;
import mobi.alriro.bluevcr.resources.manager.FilterItemMananger;
import mobi.alriro.bluevcr.resources.res.FilterRes;
import mobi.alriro.bluevcr.resources.res.GifRes;
import mobi.alriro.bluevcr.utils.BasicImageSaver;
import mobi.alriro.bluevcr.utils.CameraUtils;
import mobi.alriro.bluevcr.utils.ImageSaver;
import mobi.alriro.bluevcr.utils.PermissionsHelper;
import mobi.alriro.bluevcr.view.AspectFrameLayout;
import mobi.alriro.bluevcr.widget.Camera34BottomBarView;
import mobi.alriro.bluevcr.widget.CameraFillBottomBarView;
import mobi.alriro.bluevcr.widget.CameraVideoOperateBar;
import mobi.alriro.bluevcr.widget.FilterEffectBar;
import mobi.alriro.bluevcr.widget.GestureTouchLayout;
import mobi.alriro.bluevcr.widget.GifEffectBar;
import mobi.alriro.bluevcr.widget.StickerHandleView;
import mobi.alriro.bluevcr.widget.adapter.FilterAdapter;
import mobi.alriro.bluevcr.widget.adapter.GifAdapter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.camera.util.CameraHelper;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Top level component to host all other GL components operating outside of the Renderer thread
 * as well as manage permissioning and encoder status. Messages from the Renderer thread are
 * handled on the UI thread here where it is safe to update the views, view states, text, etc.
 */
public class CameraActivity extends FragmentActivityTemplate implements
		SurfaceTexture.OnFrameAvailableListener, PermissionsHelper.PermissionsListener,
		CameraFillBottomBarView.CameraFillBottomBarListener, Camera34BottomBarView.Camera34BottomBarListener {

	public static final String TAG = "MyData";
	private static final boolean VERBOSE = false;
	/**
	 * Slide directions for the filter-name label in gestureDetection: LEFT enters from the left
	 * edge, RIGHT from the right.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	/**
	 * Message code the record timer's thread sends to mHandler so the time label is set on the UI
	 * thread.
	 */
	private static final int VIDEOTIMERS = 2;//录像计时器

	private GLSurfaceView mGLView;//预览view
	private CameraHandler mCameraHandler;
	private CameraSurfaceRenderer mRenderer;
	private Camera mCamera;//相机
	/**
	 * Holds a CameraInfo facing constant, not a camera index; openCamera opens the first camera
	 * whose facing matches.
	 */
	private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;//默认后置
	/**
	 * Set by openCamera with the preview size's width and height swapped into portrait order, e.g.
	 * a 1920x1080 preview gives 1080 and 1920.
	 */
	private int mCameraPreviewWidth, mCameraPreviewHeight;//相机的像素宽高
	/**
	 * Mirrors what was last queued to the renderer by clickToggleRecording; iniView starts it from
	 * the static encoder's state.
	 */
	private boolean mRecordingEnabled; // controls button state
	private LinearLayout timesLayout;
	private TextView times;

	//这是视频编码器  是静态变量
	private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

	private PermissionsHelper mPermissionsHelper;
	private CameraHelper mCameraHelper;

	/**
	 * True for picture mode, where the CAMERA button takes a picture and openCamera picks a
	 * picture size; false for record mode.
	 */
	private boolean isTakePicture;
	private Handler handler = new Handler();
	private boolean mRestartCamera = false;
	/**
	 * Set once the permission check passes or the helper reports success, so later onResume calls
	 * skip the check.
	 */
	private boolean mPermissionsSatisfied = false;
	/**
	 * Static, so the filter, sticker and surface state recorded here is shared by every instance
	 * and readable through getCameraFilterData.
	 */
	private static CameraFilterData cameraFilterData = new CameraFilterData();
	/**
	 * Created while the activity is constructed on the main thread, so the timer's messages and
	 * the posted panel animations run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case VIDEOTIMERS:
					// hourText and minuteText are written by the timer task just before it sends
					// this message.
					times.setText(hourText + ":" + minuteText);
					break;
				default:
					break;
			}

		}

	};

	private GifEffectBar gifEffectBar;
	private FilterEffectBar filterEffectBar;
	/**
	 * Index into FilterItemMananger shared by swipe gestures and the filter panel, so either one
	 * continues from the other's choice.
	 */
	private int filterPos = 0;
	private RelativeLayout cameraBottomBar;//底部框,编辑栏,录像栏在上面增加移除
	private CameraFillBottomBarView cameraFillBottomBarView;
	private Camera34BottomBarView camera34BottomBarView;
	//当前场景下的filter
	private SuperFilterInterface filter;
	private GifDrawable gifDrawable;
	/**
	 * Drives GIF sticker frames; onPause cancels it and addStickerGif replaces it.
	 */
	private Timer gifTimer;
	/**
	 * Next GIF frame to draw, wrapping to 0 after the last frame.
	 */
	private int gifCurrentIndex;
	private int previewWidth;//相机预览的view宽度.
	private int previewHeight;//相机预览的view高度.

	private CameraVideoOperateBar operateBar;

	/**
	 * Also marks the preview mode: it equals the screen height only in full-screen mode, which
	 * hideBar uses to choose the bottom bar to restore.
	 */
	private int tfheight;//gestureTouchLayout的高度.
	private GestureTouchLayout gestureTouchLayout;
	private FilterRes filterRes;
	/**
	 * Last captured picture or video, set by the picture callback, the stop button and the
	 * encoder's onStopped.
	 */
	private File mediaFile;
	private int hour = 0;
	private int minute = 0;
	private String hourText;
	private String minuteText;
	/**
	 * Current sticker choice, kept so onResume can restart its animation after onPause cancels the
	 * timer.
	 */
	private GifRes nowGifRes;
	/**
	 * When true the next GIF tick centres the sticker before drawing; addStickerGif sets it again.
	 */
	boolean isGifFirst = true;
	private Bitmap srcBitmap;

	@InjectView(R.id.main_layout)
	RelativeLayout rootLayout;
	@InjectView(R.id.sticker_handle_view)
	StickerHandleView stickerView;

	/**
	 * The third argument of takePicture is the JPEG callback, so this receives compressed bytes
	 * and writes them to a new timestamped file on a separate thread; saveDownListener runs once
	 * the saver reports completion.
	 */
	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mediaFile = getImageFile();
			BasicImageSaver saver = new BasicImageSaver(data, mediaFile);
			saver.setSaveDownListener(saveDownListener);
			new Thread(saver).start();
		}
	};

	//照片保存完成后跳转到预览界面
	private ImageSaver.SaveDownListener saveDownListener = new ImageSaver.SaveDownListener() {
		@Override
		public void onSaveDown() {
			// Opens PreviewActivity with the image path only if the file was actually written.
			if (mediaFile.exists()) {
				Intent intent = new Intent(CameraActivity.this, PreviewActivity.class);
				intent.putExtra("picture_path", mediaFile.getPath());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera1);
		// Binds rootLayout and stickerView before iniView uses stickerView.
		ButterKnife.inject(this);
		// Defaults to picture mode when the extra is absent.
		isTakePicture = getIntent().getBooleanExtra("is_take_picture",true);

		// Starts in full-screen mode, so tfheight equals the screen height.
		tfheight = ScreenInfoUtil.screenHeight(this);
		iniView();
		// Permissions are set up only on Android M or higher; onResume applies the same check
		// before touching mPermissionsHelper.
		if (PermissionsHelper.isMorHigher()) {
			setupPermissions();
		}
		gifTimer = new Timer();
		Log.d(TAG, "onCreate complete: " + this);
		//这个是画Gif,画sticker和滤镜的.
		filter = new GPUCameraSuperFilterWrap();
		// Must follow iniView, which is where mRenderer is created.
		mRenderer.setFilter(filter);
	}

	/**
	 * Wires the bottom bar, sticker, swipe and timer views, then creates the renderer with the
	 * static encoder and attaches it to the GL view in render-when-dirty mode.
	 */
	private void iniView() {

		previewHeight = ScreenInfoUtil.screenHeight(this);//这时候底部还没构建
		previewWidth = ScreenInfoUtil.screenWidth(this);
		cameraBottomBar = findViewById(R.id.home_bottom_bar);
		gestureTouchLayout = findViewById(R.id.gesture);

		//计算给底部加显示区域,素材
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cameraBottomBar.getLayoutParams();
		// Gives the bottom bar the height left below a full-width 3:4 area: on a 1080x2340 screen,
		// (int)(1080/3f)*4 = 1440, leaving 900.
		lp.height = ScreenInfoUtil.screenHeight(this) - (int) (ScreenInfoUtil.screenWidth(this) / 3f) * 4;

		addCameraFillBottomBarView();

		//Sticker
		stickerView.setStickerMoveListener(new StickerHandleView.StickerMoveListener() {
			@Override
			public void onChangeLocation(float[] mat) {
				// Pushes the sticker's transform to the filter whenever the user drags it.
				filter.setStickerMat(mat);
			}
		});

		//录像计时
		timesLayout = findViewById(R.id.layout_times);
		times = findViewById(R.id.timers);

		final FilterItemMananger itemMananger = FilterItemMananger.getInstance(this);

		gestureTouchLayout.setOnScrollListener(new GestureTouchLayout.OnScrollListener() {
			@Override
			public void onScrollHorizontalLeftToRight() {
				// Wraps forward past the last filter: with 5 filters, 4 becomes 0.
				filterPos++;
				if (filterPos > itemMananger.getCount() - 1) {
					filterPos = 0;
				}
				filterRes = (FilterRes) itemMananger.getRes(filterPos);
				gestureDetection(filterRes, RIGHT);
			}

			@Override
			public void onScrollHorizontalRightToLeft() {
				// Wraps backward: with 5 filters, 0 becomes 4.
				filterPos--;
				if (filterPos < 0) {
					filterPos = itemMananger.getCount() - 1;
				}
				filterRes = (FilterRes) itemMananger.getRes(filterPos);
				gestureDetection(filterRes, LEFT);
			}
		});

		mCameraHandler = new CameraHandler(this);
		// The static encoder may still be recording from an earlier instance, so the toggle state
		// starts from it.
		mRecordingEnabled = sVideoEncoder.isRecording();

		mGLView = findViewById(R.id.cameraPreview_surfaceView);
		mGLView.setEGLContextClientVersion(2);     // select GLES 2.0
		// onStopped waits 1000 ms, restores the bottom bars and opens PreviewActivity with the
		// renderer's output file if that file exists.
		mRenderer = new CameraSurfaceRenderer(mCameraHandler, sVideoEncoder,new MediaEncoder.MediaEncoderListener() {
			@Override
			public void onPrepared(MediaEncoder encoder) {

			}

			@Override
			public void onStopped(MediaEncoder encoder) {
				/**
				 * 获取到视频文件,跳转到播放界面
				 */
				mediaFile = mRenderer.getmOutputFile();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideBar();
						Uri uri = Uri.fromFile(mediaFile);
						if (mediaFile.exists()) {
							Intent intent = new Intent(CameraActivity.this, PreviewActivity.class);
							intent.putExtra("media", uri);
							startActivity(intent);
						}
					}
				}, 1000);

			}
		});
		// Output video size follows the preview view size; changeCameraScale updates it when the
		// mode changes.
		mRenderer.setOutputVideoSize(previewWidth, previewHeight);
		mGLView.setRenderer(mRenderer);
		// Frames are drawn only on requestRender, which onFrameAvailable calls for each camera
		// frame.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mCameraHelper = new CameraHelper(this);

		cameraFilterData.mCurrentCameraId = mCurrentCameraId;

	}

	// 添加底部工具栏
	private void addCameraFillBottomBarView() {
		cameraFillBottomBarView = new CameraFillBottomBarView(this);
		cameraFillBottomBarView.setBottomBarListener(this);
		cameraBottomBar.addView(cameraFillBottomBarView);
	}

	//删除底部工具栏
	private void removeCameraFillBottomBarView() {
		// A second call does nothing because the field is already null.
		if (cameraFillBottomBarView != null) {
			cameraBottomBar.removeView(cameraFillBottomBarView);
			cameraFillBottomBarView = null;
		}
	}

	/**
	 * In picture mode CAMERA takes a picture and keeps the bar; in record mode it starts recording
	 * and swaps the bar for the stop control. EMOJI and FILTER replace the bar with their panel,
	 * FILL switches to 3:4 and LONGPRESS does nothing.
	 */
	@Override
	public void onClick(CameraFillBottomBarView.CameraFillBottomBars btns) {
		if (btns == CameraFillBottomBarView.CameraFillBottomBars.EMOJI) {
			addEffectBar();
			removeCameraFillBottomBarView();
		} else if (btns == CameraFillBottomBarView.CameraFillBottomBars.FILTER) {
			addFilterBar();
			removeCameraFillBottomBarView();
		} else if (btns == CameraFillBottomBarView.CameraFillBottomBars.CAMERA) {
			if (isTakePicture) {
				onClickTakePicture();
			} else {
				onClickRecord();
				addOperationBar();
				removeCameraFillBottomBarView();
			}
		} else if (btns == CameraFillBottomBarView.CameraFillBottomBars.CHANGE) {
			onClickSwapCamera();
		} else if (btns == CameraFillBottomBarView.CameraFillBottomBars.FILL) {
			clickFILLBar();
		} else if (btns == CameraFillBottomBarView.CameraFillBottomBars.LONGPRESS) {


		}
	}

	/**
	 * Same dispatch as the full-screen bar, except SCALE returns to full screen.
	 */
	@Override
	public void onClick(Camera34BottomBarView.Camera34BottomBars btns) {
		if (btns == Camera34BottomBarView.Camera34BottomBars.EMOJI) {
			addEffectBar();
			removeCamera34BottomBarView();
		} else if (btns == Camera34BottomBarView.Camera34BottomBars.FILTER) {
			addFilterBar();
			removeCamera34BottomBarView();
		} else if (btns == Camera34BottomBarView.Camera34BottomBars.CAMERA) {
			if (isTakePicture) {
				onClickTakePicture();
			} else {
				onClickRecord();
				addOperationBar();
				removeCamera34BottomBarView();
			}
		} else if (btns == Camera34BottomBarView.Camera34BottomBars.CHANGE) {
			onClickSwapCamera();
		} else if (btns == Camera34BottomBarView.Camera34BottomBars.SCALE) {
			clickScaleBar();
		} else if (btns == Camera34BottomBarView.Camera34BottomBars.LONGPRESS) {


		}
	}

	/**
	 * 全屏的效果 (按钮是3:4)
	 */
	private void clickFILLBar() {
		// Marks 3:4 mode; on a 1080-wide screen this is 360*4 = 1440, so it no longer equals the
		// screen height.
		tfheight = (int) (ScreenInfoUtil.screenWidth(this) / 3f) * 4;//是{3:4}的效果
		removeCameraFillBottomBarView();
		addCamera34BottomBarView();
		//修改四个尺寸.
		previewWidth = ScreenInfoUtil.screenWidth(this);
		// For a 1080-wide screen this gives 1440, a 3:4 portrait preview.
		previewHeight = Math.round(previewWidth * 4 / 3f);
		changeCameraScale();

	}

	/**
	 * 切换到全屏的按钮.
	 */
	private void clickScaleBar() {
		// Back to full-screen mode, so tfheight equals the screen height again.
		tfheight = ScreenInfoUtil.screenHeight(this);//背景区域的高度
		removeCamera34BottomBarView();
		addCameraFillBottomBarView();
		//修改四个尺寸.
		previewWidth = ScreenInfoUtil.screenWidth(this);
		previewHeight = ScreenInfoUtil.screenHeight(this);
		changeCameraScale();
	}

	/**
	 * Reopens the camera for the new preview size and resizes the aspect layout, then restarts in
	 * steps: GL pauses now, resumes and gets the new sizes after 100 ms, and the camera is
	 * attached to the renderer's SurfaceTexture and started after 600 ms.
	 */
	private void changeCameraScale() {

		// openCamera throws if a camera is still open, so the old one is released first.
		releaseCamera();
		openCamera(previewWidth, previewHeight);

		AspectFrameLayout layout = findViewById(R.id.cameraPreview_afl);
		// Uses the portrait preview size from openCamera, e.g. 1080/1440 = 0.75.
		layout.setAspectRatio((double) mCameraPreviewWidth / mCameraPreviewHeight);
		cameraFilterData.surfaceWidth = previewWidth;
		cameraFilterData.surfaceHeight = previewHeight;
		layout.requestLayout();

		//onPause 和onResume
		mGLView.onPause();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGLView.onResume();
				stickerView.setSurfaceSize(previewWidth, previewHeight);
				mRenderer.setOutputVideoSize(previewWidth, previewHeight);
				// The camera preview size is handed to the renderer on its own thread through
				// queueEvent.
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
					}
				});
			}
		}, 100);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// An IOException is only logged; startPreview still runs.
					mCamera.setPreviewTexture(mRenderer.getmSurfaceTexture());
				} catch (IOException e) {
					e.printStackTrace();
				}
				mCamera.startPreview();
			}
		}, 600);
	}

	//添加34底部框
	private void addCamera34BottomBarView() {
		camera34BottomBarView = new Camera34BottomBarView(this);
		camera34BottomBarView.setBottomBarListener(this);
		cameraBottomBar.addView(camera34BottomBarView);
	}

	//删除34底部框
	private void removeCamera34BottomBarView() {
		if (camera34BottomBarView != null) {
			cameraBottomBar.removeView(camera34BottomBarView);
			camera34BottomBarView = null;
		}
	}

	/**
	 * Registers the four permissions that onResume checks before opening the camera.
	 */
	private void setupPermissions() {
		mPermissionsHelper = PermissionsHelper.attach(this);
		mPermissionsHelper.setRequestedPermissions(
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * onClick handler for "capture" button
	 */
	public void onClickTakePicture() {
		mCamera.takePicture(null, null, mPictureCallback);
	}

	/**
	 * Starts recording, then a timer counts from zero, ticking every 1000 ms with no initial delay.
	 */
	public void onClickRecord() {
		// Turns recording on; the stop button in the operate bar turns it off again.
		clickToggleRecording(null);
		timesLayout.setVisibility(View.VISIBLE);
		hour = 0;
		minute = 0;
		// A new Timer per recording; the stop button and onDestroy cancel it.
		videoTimer = new Timer();
		videoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick adds one to minute and carries into hour past 59: the first tick shows
				// 00:01 and the 60th shows 01:00.
				minute++;
				if (minute > 59) {
					hour++;
					minute = 0;
				}
				// Pads to two digits, e.g. 5 becomes "05"; values of 10 and above are used as they
				// are.
				if (minute < 10) {
					minuteText = "0" + minute;
				} else {
					minuteText = String.valueOf(minute);
				}
				if (hour < 10) {
					hourText = "0" + hour;
				} else {
					hourText = String.valueOf(hour);
				}
				// The task runs on the Timer's own thread, so the label is set through mHandler.
				mHandler.sendEmptyMessage(VIDEOTIMERS);
			}
		}, 0, 1000);
		Toast.makeText(this, " start recording ", Toast.LENGTH_LONG).show();
	}

	/**
	 * onClick handler for "ff rr" button.前后置摄像头的转换.
	 */
	public void onClickSwapCamera() {
		// Released first because openCamera refuses to open over an existing camera.
		releaseCamera();
		if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		// Keeps the shared filter data in step with the facing now in use.
		cameraFilterData.mCurrentCameraId = mCurrentCameraId;


		openCamera(previewWidth, previewHeight);

		try {
			// Reattaches the new camera to the renderer's current SurfaceTexture and restarts
			// preview; an IOException is logged and skips startPreview.
			mCamera.setPreviewTexture(mRenderer.getmSurfaceTexture());
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while a GIF panel is shown; hideBar clears the field once its slide-out ends.
	 */
	private void addEffectBar() {
		if (gifEffectBar == null) {
			gifEffectBar = new GifEffectBar(this);
			// Added invisible, then shown in a posted runnable that slides it up from its own
			// height over 300 ms.
			gifEffectBar.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rootLayout.addView(gifEffectBar, lp);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					gifEffectBar.setVisibility(View.VISIBLE);
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, gifEffectBar.getHeight(), Animation.ABSOLUTE, 0);
					translateAnimation.setDuration(300);
					gifEffectBar.startAnimation(translateAnimation);
				}
			});

			gifEffectBar.setOnItemClickListener(new GifAdapter.OnItemClickListener() {
				@Override
				public void itemClick(GifRes gifRes, int pos) {
					// Item 0 clears the sticker: stops the frame timer, turns sticker drawing off,
					// empties the sticker rectangle and clears the GIF fields in the shared data;
					// any other item starts that GIF.
					if (pos == 0) {
						if (gifTimer != null) {
							gifTimer.cancel();
						}
						filter.setIsStickerImage(0);
						nowGifRes = gifRes;
						stickerView.getLocationRect().setEmpty();
						stickerView.invalidate();
						cameraFilterData.gifDrawable = null;
						cameraFilterData.gifNumber = 0;
					} else {
						addStickerGif(gifRes);
					}
				}
			});
			gifEffectBar.setBackOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {//返回
					hideBar();
				}
			});
		}
	}

	/**
	 * Replaces any running sticker animation with the given GIF: cancels the old timer, recycles
	 * the old drawable, loads the new one from its resource id and schedules a task that steps
	 * through its frames.
	 */
	private void addStickerGif(final GifRes gifRes) {

		isGifFirst = true;
		nowGifRes = gifRes;

		if (gifTimer != null) {
			gifTimer.cancel();
			gifTimer = null;
		}
		gifTimer = new Timer();
		gifCurrentIndex = 0;

		try {
			// The previous drawable is recycled only if it has not been recycled already.
			if (gifDrawable != null && !gifDrawable.isRecycled()) {
				gifDrawable.recycle();
				gifDrawable = null;
			}
			gifDrawable = new GifDrawable(getResources(), gifRes.getGifID());
			// Turns sticker drawing on in the filter.
			filter.setIsStickerImage(1);

			cameraFilterData.gifDrawable = gifDrawable;
			final int gifDuration = gifDrawable.getDuration();
			final int gifNumber = gifDrawable.getNumberOfFrames();
			// Ticks after 10 ms and then every duration/frames ms, with integer division, e.g. a
			// 1000 ms GIF of 20 frames advances every 50 ms.
			gifTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread, which is why the sticker view is invalidated
					// through runOnUiThread.
					final Bitmap map = gifDrawable.seekToFrameAndGet(gifCurrentIndex);

					cameraFilterData.gifNumber = gifCurrentIndex;
					stickerView.setStickerBmpSize(map.getWidth(), map.getHeight());
					if (isGifFirst) {
						// On the first tick after a start the sticker is centred on the portrait
						// preview size, e.g. at (540, 960) for a 1080x1920 preview.
						stickerView.iniLocation(mCameraPreviewWidth / 2, mCameraPreviewHeight / 2);
						isGifFirst = false;
					}

					cameraFilterData.stickerLocation = stickerView.getLocationRect();

                    if (filter != null) {
                            filter.setStickerMat(stickerView.getStickerMat());
                            filter.setStickerBitmap(map);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerView != null) {
                                        stickerView.invalidate();
                                    }
                                }
                            });

                            // Wraps after the last frame: with 3 frames the index cycles 0, 1, 2,
                            // 0.
                            gifCurrentIndex++;
                            if (gifCurrentIndex == gifNumber) {
                                gifCurrentIndex = 0;
                            }
                    }

				}
			}, 10, gifDuration / gifNumber);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Shows the filter panel once, preselecting filterPos so it matches the current swipe
	 * position.
	 */
	private void addFilterBar() {
		if (filterEffectBar == null) {
			filterEffectBar = new FilterEffectBar(this);
			filterEffectBar.setSelectPos(filterPos);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			filterEffectBar.setVisibility(View.INVISIBLE);
			rootLayout.addView(filterEffectBar, lp);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					filterEffectBar.setVisibility(View.VISIBLE);
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, filterEffectBar.getHeight(), Animation.ABSOLUTE, 0);
					translateAnimation.setDuration(300);
					filterEffectBar.startAnimation(translateAnimation);
				}
			});

			filterEffectBar.setBackOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {//返回
					hideBar();
				}
			});

			filterEffectBar.setFilterOnItemClickListener(new FilterAdapter.OnItemClickListener() {
				@Override
				public void itemClick(View v, int pos) {
					// Each item carries its FilterRes as the view tag; storing pos lets later
					// swipes continue from this filter.
					filterRes = (FilterRes) v.getTag();
					filterPos = pos;
					setFilter(filterRes);
				}
			});
		}
	}



	/**
	 * Adds the stop control centred in the bottom bar; its click stops recording, cancels the
	 * timer, hides the time label and registers the output file with MediaStore.
	 */
	private void addOperationBar() {
		if (operateBar == null) {
			operateBar = new CameraVideoOperateBar(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			cameraBottomBar.addView(operateBar, lp);
			operateBar.setOperateOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {//录制完成
					clickToggleRecording(null);
					if (videoTimer != null) {
						videoTimer.cancel();
						videoTimer = null;
					}
					timesLayout.setVisibility(View.INVISIBLE);
					// The renderer's current output file is the clip just recorded.
					mediaFile = mRenderer.getmOutputFile();
					try {
						// Registers the clip as video/mp4 in the media store so gallery apps can
						// list it; a failure is logged and the toast still shows.
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.Video.VideoColumns.DATA, mediaFile.getPath());
						contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");

						getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(CameraActivity.this, "File recording complete: " + mediaFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

				}
			});
		}
	}

	/**
	 * Records the choice in the shared data, then configures the filter by type: 0 needs no
	 * images, 1 one curve image, 2 two, 3 an ACV curve file, each read from the asset paths in
	 * order. Any other type only updates the shared data.
	 */
	private void setFilter(FilterRes res) {
		cameraFilterData.NowFilter = res;
		Bitmap curve1 = null, curve2 = null;

		switch (res.getFilterType()) {
			case 0:
				filter.setFilterType(res.getFilterType());
				break;
			case 1:
				// The first filter path names an asset image, loaded through the application
				// context's resources.
				curve1 = BitmapUtil.getImageFromAssetsFile(BlueVCRApplication.context.getResources(), res.getFilterPaths()[0]);
				filter.setFilterType(res.getFilterType());
				filter.setCurveImage1(curve1);
				break;
			case 2:
				curve1 = BitmapUtil.getImageFromAssetsFile(BlueVCRApplication.context.getResources(), res.getFilterPaths()[0]);
				curve2 = BitmapUtil.getImageFromAssetsFile(BlueVCRApplication.context.getResources(), res.getFilterPaths()[1]);
				filter.setFilterType(res.getFilterType());
				filter.setCurveImage1(curve1);
				filter.setCurveImage2(curve2);
				break;
			case 3:
				filter.setFilterType(3);
				filter.setAcvCurveFile(BlueVCRApplication.context.getResources(), res.getFilterPaths()[0]);
				break;
		}

	}

	/**
	 * Announces a swiped filter: syncs the panel selection, shows the filter name sliding in,
	 * fades it from 1000 ms and removes it at 1400 ms, while setFilter applies the filter at once.
	 */
	private void gestureDetection(final FilterRes res, final int leftOrRight) {//手势检测主动发生切换滤镜.
		if (filterEffectBar != null) {
			filterEffectBar.setSelectPos(filterPos);
		}
		final TextView txtFilterName = new TextView(this);
		txtFilterName.setText(res.getName());
		txtFilterName.setTextColor(Color.WHITE);
		txtFilterName.setTextSize(36);
		txtFilterName.getPaint().setFakeBoldText(true);
		txtFilterName.setShadowLayer(20f, 0f, 0f, Color.parseColor("#60000000"));
		txtFilterName.setGravity(Gravity.CENTER);
		txtFilterName.setTypeface(BlueVCRApplication.TextFont);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = ScreenInfoUtil.dip2px(CameraActivity.this, 50);
		// Clears any label left from an earlier swipe so fast swipes do not stack names.
		gestureTouchLayout.removeAllViews();
		gestureTouchLayout.addView(txtFilterName, lp);
		txtFilterName.setVisibility(View.INVISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtFilterName.setVisibility(View.VISIBLE);
				// The label's width is read 100 ms after it is added; LEFT starts one width to the
				// left, RIGHT one width to the right.
				TranslateAnimation animation1 = new TranslateAnimation(
						Animation.ABSOLUTE, leftOrRight == LEFT ? -txtFilterName.getWidth() : txtFilterName.getWidth(), Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
				animation1.setDuration(300);
				txtFilterName.startAnimation(animation1);
			}
		}, 100);

		mHandler.postDelayed(new Runnable() {//Alpha动画
			@Override
			public void run() {
				// Fades to 0.1 over 400 ms, ending when the removal at 1400 ms runs.
				AlphaAnimation alpAnim = new AlphaAnimation(1f, 0.1f);
				alpAnim.setDuration(400);
				txtFilterName.startAnimation(alpAnim);
			}
		}, 1000);

		mHandler.postDelayed(new Runnable() {//页面动画
			@Override
			public void run() {
				gestureTouchLayout.removeView(txtFilterName);
			}
		}, 1400);

		setFilter(res);
	}

	/**
	 * Slides out the effect and filter bars, removes the operate bar and restores the bottom bar.
	 */
	private void hideBar() {
		// Each panel slides down by its height for 300 ms and is then detached with its field
		// cleared, so addEffectBar or addFilterBar can build a fresh one.
		if (gifEffectBar != null) {
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, gifEffectBar.getHeight());
			translateAnimation.setDuration(300);
			gifEffectBar.startAnimation(translateAnimation);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rootLayout.removeView(gifEffectBar);
					gifEffectBar = null;
				}
			}, 300);
		}
		if (filterEffectBar != null) {
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, filterEffectBar.getHeight());
			translateAnimation.setDuration(300);
			filterEffectBar.startAnimation(translateAnimation);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rootLayout.removeView(filterEffectBar);
					filterEffectBar = null;
				}
			}, 300);
		}
		// The stop control is removed at once, without animation.
		if (operateBar != null) {
			cameraBottomBar.removeView(operateBar);
			operateBar = null;
		}
		// The bottom bar of the current preview mode is re-added at 260 ms, just before the panels
		// are removed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// tfheight equals the screen height only in full-screen mode, which selects the
				// fill bar; otherwise the 3:4 bar is restored.
				if (tfheight == ScreenInfoUtil.screenHeight(CameraActivity.this)) {
					addCameraFillBottomBarView();
				} else {
					addCamera34BottomBarView();
				}
			}
		}, 260);
	}

	/**
	 * Opens the camera at the current preview view size, sizes the aspect layout, resumes GL and
	 * passes the preview size to the renderer on its thread, then records surface sizes and
	 * restarts any chosen sticker.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume -- acquiring camera");
		super.onResume();

		// Check for permissions, when satisfied open the camera.
		if (PermissionsHelper.isMorHigher() && !mPermissionsSatisfied) {
			if (!mPermissionsHelper.checkPermissions())
				return; // we can't do anything else at this time, permission result will call onResume
			else
				mPermissionsSatisfied = true;
		}

		// Preview is not started here; handleSetSurfaceTexture starts it when CameraHandler passes
		// in a SurfaceTexture.
		openCamera(previewWidth, previewHeight);

		AspectFrameLayout layout = findViewById(R.id.cameraPreview_afl);
		layout.setAspectRatio((double) mCameraPreviewWidth / mCameraPreviewHeight);
		// Resume the GLSurfaceView and kick off the onSurfaceCreated.
		mGLView.onResume();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
			}
		});

		stickerView.setSurfaceSize(previewWidth, previewHeight);
		cameraFilterData.surfaceWidth = previewWidth;
		cameraFilterData.surfaceHeight = previewHeight;

		Log.d(TAG, "onResume complete: " + this);
		// onPause cancelled the GIF timer, so a chosen sticker other than "none" is restarted and
		// recentred by addStickerGif.
		if (nowGifRes != null && !nowGifRes.getName().equals("none")) {
			addStickerGif(nowGifRes);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause -- releasing camera");
		super.onPause();
		// The camera is released before GL pauses; the renderer cleanup is queued so it runs on
		// the renderer thread.
		releaseCamera();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Tell the renderer that it's about to be paused so it can clean up.
				mRenderer.notifyPausing();
			}
		});
		mGLView.onPause();
		Log.d(TAG, "onPause complete");
		// Stops GIF frame updates; onResume restarts them through addStickerGif.
		if (gifTimer != null) {
			gifTimer.cancel();
			gifTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Clears the handler's activity reference so renderer messages arriving later are dropped.
		mCameraHandler.invalidateHandler();
		if (videoTimer != null) {
			videoTimer.cancel();
			videoTimer = null;
		}
	}

	/**
	 * Opens a camera, and attempts to establish preview mode at the specified width and height.
	 * 打开一个摄像头相机，尝试在一个确定的长度和宽度上写入预览模式。
	 * 摄像机的宽度和高度是相反的，因为我们想要的东西是纵向的。
	 * <p/>
	 * Sets mCameraPreviewWidth and mCameraPreviewHeight to the actual width/height of the preview.
	 */
	private void openCamera(int desiredWidth, int desiredHeight) {
		// Callers must release any open camera first.
		if (mCamera != null) {
			throw new RuntimeException("camera already initialized");
		}

		Camera.CameraInfo info = new Camera.CameraInfo();

		// Try to find a camera facing the currently selected direction.
		int numCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			// Matches on facing, not on index: the first camera facing mCurrentCameraId is opened.
			if (info.facing == mCurrentCameraId) {
				mCamera = Camera.open(i);
				break;
			}
		}

		if (mCamera == null) {
			Log.d(TAG, "No front-facing camera found; opening default");
			mCamera = Camera.open();    // opens first back-facing camera
		}
		if (mCamera == null) {
			throw new RuntimeException("Unable to open camera");
		}

		Camera.Parameters parms = mCamera.getParameters();

		// The picture size is set only in picture mode.
		if (isTakePicture) {
			Camera.Size bestPictureSize = findBestPictureResolution(mCamera);
			parms.setPictureSize(bestPictureSize.width, bestPictureSize.height);
		}


		// The longer side is always passed first, so portrait and landscape view sizes ask for the
		// same preview size.
		if (desiredWidth >= desiredHeight) {
			CameraUtils.choosePreviewSize(parms, desiredWidth, desiredHeight);
		} else {
			CameraUtils.choosePreviewSize(parms, desiredHeight, desiredWidth);//预览大小
		}

		int[] fpsRange = new int[2];
		Camera.Size mCameraPreviewSize = parms.getPreviewSize();
		parms.getPreviewFpsRange(fpsRange);
		// Swapped into portrait order; the aspect layout, the renderer and the sticker placement
		// all use these values.
		mCameraPreviewWidth = mCameraPreviewSize.height;
		mCameraPreviewHeight = mCameraPreviewSize.width;
		// Give the camera a hint that we're recording video.
		// This can have a big impact on frame rate.
		parms.setRecordingHint(true);
		// leave the frame rate set to default
		if (parms.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(parms);
		mCamera.cancelAutoFocus();

		// Display orientation in degrees; 0, 90, 180 and 270 map to Rotation values and anything
		// else leaves NORMAL.
		int rotation = mCameraHelper.getCameraDisplayOrientation(this, mCurrentCameraId);

		CameraHelper.CameraInfo2 cameraInfo2 = new CameraHelper.CameraInfo2();
		mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo2);
		// The back camera is flipped horizontally and the front one vertically.
		boolean flipHorizontal = cameraInfo2.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
		boolean flipVertical =  cameraInfo2.facing != Camera.CameraInfo.CAMERA_FACING_BACK;

		Rotation rotationNum = Rotation.NORMAL;
		switch (rotation) {
			case 0:
				break;
			case 90:
				rotationNum = Rotation.ROTATION_90;
				break;
			case 180:
				rotationNum = Rotation.ROTATION_180;
				break;
			case 270:
				rotationNum = Rotation.ROTATION_270;
				break;
		}
		mRenderer.setRotationCamera(rotationNum, flipHorizontal, flipVertical);
	}

	/**
	 * 照相的最大分辨率识别
	 */
	public Camera.Size findBestPictureResolution(Camera mCamera) {
		// find the maximum allowed supported resolution
		Camera.Parameters cameraParameters = mCamera.getParameters();
		List<Camera.Size> supportedPicResolutions = cameraParameters.getSupportedPictureSizes(); // 至少会返回一个值

		StringBuilder picResolutionSb = new StringBuilder();
		for (Camera.Size supportedPicResolution : supportedPicResolutions) {
			picResolutionSb.append(supportedPicResolution.width).append('x').append(supportedPicResolution.height).append(" ");
		}
		Log.d(TAG, "Supported picture resolutions: " + picResolutionSb);

		Camera.Size defaultPictureResolution = cameraParameters.getPictureSize();
		Log.d(TAG, "default picture resolution " + defaultPictureResolution.width + "x" + defaultPictureResolution.height);

		// Sorted copy, largest pixel count first, so the first size to survive the filter below is
		// the largest acceptable one.
		List<Camera.Size> sortedSupportedPicResolutions =
				new ArrayList<Camera.Size>(supportedPicResolutions);
		Collections.sort(sortedSupportedPicResolutions, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				int aPixels = a.height * a.width;
				int bPixels = b.height * b.width;
				if (bPixels < aPixels) {
					return -1;
				}
				if (bPixels > aPixels) {
					return 1;
				}
				return 0;
			}
		});

		//与预览一样的宽高比
		double screenAspectRatio = (double) previewWidth / previewHeight;
		Iterator<Camera.Size> it = sortedSupportedPicResolutions.iterator();
		while (it.hasNext()) {
			Camera.Size supportedPreviewResolution = it.next();
			int width = supportedPreviewResolution.width;
			int height = supportedPreviewResolution.height;
			// Sizes wider than tall are swapped, so every candidate is compared in portrait order
			// with the preview's width/height ratio.
			boolean isCandidatePortrait = width > height;

			int maybeFlippedWidth = isCandidatePortrait ? height : width;
			int maybeFlippedHeight = isCandidatePortrait ? width : height;

			double aspectRatio = (double) maybeFlippedWidth / maybeFlippedHeight;
			// E.g. with a 1080x1440 preview (0.75), 4000x3000 is dropped for its 12,000,000 pixels
			// while 2048x1536 (0.75, 3,145,728 pixels) is kept and wins if nothing larger
			// qualifies.
			double distortion = Math.abs(aspectRatio - screenAspectRatio);
			// drop sizes off the preview's aspect ratio or of 4 megapixels and more
			if (distortion > 0.05 || maybeFlippedWidth * maybeFlippedHeight >= 4000000) {
				Log.i(TAG, "w*h " + maybeFlippedWidth + " * " + maybeFlippedHeight);
				it.remove();
			} // else this picture resolution closely matches the aspect ratio of the preview and is below the size limit
		}

		// If no size passes, the camera's current picture size is returned.
		return sortedSupportedPicResolutions.isEmpty() ? defaultPictureResolution : sortedSupportedPicResolutions.get(0);
	}

	/**
	 * Stops camera preview, and releases the camera to the system.
	 */
	private void releaseCamera() {
		// Does nothing when no camera is open, so onPause and every reopen path can call it.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			Log.d(TAG, "releaseCamera -- done");
		}
	}

	/***
	 * Sets the preview SurfaceTexture used by the Renderer.
	 * <p/>
	 * Do not call this directly; it must be invoked on the Renderer thread, as a message passed
	 * through the CameraHandler.
	 */
	private void handleSetSurfaceTexture(SurfaceTexture st) {
		// Each new camera frame then reaches onFrameAvailable, which requests a render; needed
		// because the GL view renders only when dirty.
		st.setOnFrameAvailableListener(this);
		// With no camera open only the listener is set.
		if (mCamera != null) {
			try {
				mCamera.setPreviewTexture(st);
			} catch (IOException ioe) {
				// An IOException is rethrown unchecked.
				throw new RuntimeException(ioe);
			}
			mCamera.startPreview();
		}
	}

	/**
	 * Custom message handler for main UI thread.
	 * <p/>
	 * Receives messages from the renderer thread with UI-related updates, like the camera
	 * preview surface texture.
	 */
	public static class CameraHandler extends Handler {
		/**
		 * The only message code handled; any other code throws.
		 */
		public static final int MSG_SET_SURFACE_TEXTURE = 0;

		// Weak reference to the Activity; only access this from the UI thread.
		private WeakReference<CameraActivity> mWeakActivity;

		public CameraHandler(CameraActivity activity) {
			mWeakActivity = new WeakReference<CameraActivity>(activity);
		}

		/**
		 * Drop the reference to the activity.  Useful as a paranoid measure to ensure that
		 * attempts to access a stale Activity through a handler are caught.
		 */
		public void invalidateHandler() {
			mWeakActivity.clear();
		}

		@Override  // runs on UI thread
		public void handleMessage(Message inputMessage) {
			int what = inputMessage.what;
			Log.d(TAG, "CameraHandler [" + this + "]: what=" + what);

			// Null once invalidateHandler ran or the activity was collected; the message is then
			// ignored.
			CameraActivity activity = mWeakActivity.get();
			if (activity == null) {
				Log.w(TAG, "CameraHandler.handleMessage: activity is null");
				return;
			}

			switch (what) {
				case MSG_SET_SURFACE_TEXTURE:
					activity.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
					break;
				default:
					throw new RuntimeException("unknown msg " + what);
			}
		}
	}

	/**
	 * Requests a render whenever the camera delivers a new frame.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		mGLView.requestRender();
	}

	/**
	 * onClick handler for "record" button.
	 */
	public void clickToggleRecording(View unused) {
		// Flipped on the UI thread; the queued task reads the field on the GL thread when it runs.
		mRecordingEnabled = !mRecordingEnabled;

		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// notify the renderer that we want to change the encoder's state
				mRenderer.changeRecordingState(mRecordingEnabled);
			}
		});

	}

	/**
	 * Only replaces this activity's reference; mRenderer.setFilter is not called here.
	 */
	public void setSuperFilter(GPUCameraSuperFilter filter) {
		this.filter = filter;
	}

	public CameraSurfaceRenderer getmRenderer() {
		return mRenderer;
	}

	@Override
	public void onPermissionsSatisfied() {
		Log.d(TAG, "onPermissionsSatisfied()");
		// onResume checks this flag before opening the camera.
		mPermissionsSatisfied = true;
	}

	@Override
	public void onPermissionsFailed(String[] failedPermissions) {
		Log.e(TAG, "onPermissionsFailed()" + Arrays.toString(failedPermissions));
		// Fail out
		mPermissionsSatisfied = false;
		Toast.makeText(this, "shadercam needs all permissions to function, please try again.", Toast.LENGTH_LONG).show();
		// Finishes the activity once any permission is refused.
		finish();
	}

	/**
	 * Builds a timestamped path in the CameraGo folder of external storage, creating the folder if
	 * missing; the file itself is not created here.
	 */
	public static File getVideoFile() {
		final String timeStamp = generateTimestamp();
		String basicFilePath = Environment.getExternalStorageDirectory() + "/CameraGo";
		File mediaStorageDir = new File(basicFilePath);

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}


		return new File(basicFilePath, "video_" + timeStamp + ".mp4");
	}

	/**
	 * Same folder and naming as getVideoFile, with an image_ prefix and a .jpg extension.
	 */
	public static File getImageFile() {
		final String timeStamp = generateTimestamp();
		String basicFilePath = Environment.getExternalStorageDirectory() + "/CameraGo";
		File mediaStorageDir = new File(basicFilePath);

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		return new File(basicFilePath, "image_" + timeStamp + ".jpg");
	}

	private static String generateTimestamp() {
		// Millisecond precision keeps names from two captures in the same second apart; Locale.US
		// keeps the digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
		return sdf.format(new Date());
	}
	/**
	 * Exposes the static state shared with other components.
	 */
	public static CameraFilterData getCameraFilterData(){
		return cameraFilterData;
	}

	/**
	 * Record timer, created by onClickRecord and cancelled by the stop button or onDestroy.
	 */
	private Timer videoTimer;

}
