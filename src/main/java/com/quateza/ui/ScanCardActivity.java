/*
 * Runs a full-screen camera preview that reads identity card fields from live frames and returns
 * them to the caller. onCreate reads the screen size and the requested side ("code" extra) and
 * wires the buttons. surfaceCreated then opens the camera, schedules autofocus and calls
 * startPreview, which picks a preview size and adds the viewfinder overlay. onPreviewFrame handles
 * one frame at a time: it crops the frame to the viewfinder, runs the recognizer, and on an
 * accepted result vibrates, sets result -1 with the fields as extras and finishes. The scanStopped
 * flag, shared by every exit path, makes later frames be ignored.
 */
package com.quateza.ui;

import ocr.CardRecognitionResult;
import ocr.CardRecognizer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quateza.jiujiu.R;
import com.quateza.utils.IdCardUtil;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ViewfinderViewCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives raw preview frames as the camera's PreviewCallback and opens or releases the camera as
 * the SurfaceHolder callback.
 */
@SuppressWarnings("deprecation")
public class ScanCardActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
  
   
	/**
	 * Fires autoFocusTask 500 ms after scheduling and then every 2500 ms. It is cancelled when the
	 * camera supports continuous-picture focus, and by the back button.
	 */
	private Timer autoFocusTimer;
	private TimerTask autoFocusTask;
    /**
     * Set only when the display is exactly 4:3, for example 1024x768 (1024*3 == 768*4). It selects
     * which ViewfinderViewCard constructor is used.
     */
    private boolean is43Ratio = false;
	/**
	 * Taken from DisplayMetrics, unlike screenWidth, which uses getRealSize on API 17+. The crop
	 * in onPreviewFrame scales viewfinder coordinates by these values.
	 */
	private int displayWidthPixels;
	private int displayHeightPixels;
	/**
	 * Keeps the viewfinder from being added to cameraContainer twice when the surface is recreated
	 * and startPreview runs again.
	 */
	private boolean viewfinderAdded = false;
	private List<Camera.Size> supportedPreviewSizes;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Set only by the search branch of chooseOptimalPreviewSize. It equals the screen size when a
	 * size with the screen's aspect ratio was found, otherwise it is shrunk to the preview's
	 * aspect ratio.
	 */
	public int surfaceWidth;
	public int surfaceHeight;
	/**
	 * True when no supported preview size matched the screen's aspect ratio exactly.
	 */
	private boolean previewSizeFallback = false;
	/** 拍摄或识别得到的照片保存在此处 */
	public static Bitmap lastCapture = null;

	/**
	 * Latest NV21 preview frame, or null until the first frame arrives. The take-photo button
	 * needs it to be non-null.
	 */
	public byte[] lastPreviewData = null;
	private SurfaceHolder surfaceHolder;
	/**
	 * Once true, onPreviewFrame returns at once. The back button, the back key, the photo button
	 * and an accepted recognition set it, and nothing in this class sets it back to false.
	 */
	private boolean scanStopped = false;
	private Camera camera;
	private Vibrator vibrator;
	private SurfaceView surfaceView;
	private RelativeLayout cameraContainer;
	private ImageView backButton;
	private ImageView takePhotoButton;
	private ImageView flashButton;

	/**
	 * Shared by every frame. finalize is called on it by the back button and in onStop.
	 */
	CardRecognizer recognizer = new CardRecognizer();
	private CardRecognitionResult recognitionResult;
	/** 1 正面 2 反面 */
	private int cardSide = 0;
	/** 正在处理一帧 */
	private int processingFrame = 0;

	/**
	 * activity创建时
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scan_idcard);

		readScreenSize(this);

		cardSide = getIntent().getIntExtra("code", 1);
		initViews();

		// After 4000 ms the posted runnable sends message 100, and ShowButtonHandler responds by
		// making the take-photo button visible.
		ShowButtonHandler showButtonHandler = new ShowButtonHandler();
		final Handler finalShowButtonHandler = showButtonHandler;
		// 4秒后显示拍照按钮
		showButtonHandler.postDelayed(new Runnable() {
			public void run() {
				finalShowButtonHandler.sendEmptyMessage(100);
			}
		}, 4000);
		
		
	}

	/**
	 * activity恢复时
	 */
	public void onResume() {
		super.onResume();
		// surfaceDestroyed removes this callback. Re-adding it here lets surfaceCreated reopen the
		// camera when the surface comes back.
		if (surfaceHolder != null) {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * 重新启动activity, 回收保存在 lastCapture 中的图片
	 */
	@Override
	protected void onRestart() {
		// Frees the bitmap from an earlier scan as this activity becomes visible again, so no
		// reference to it stays valid afterwards.
		if (lastCapture != null) {
			lastCapture.recycle();
			lastCapture = null;
		}
		super.onRestart();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void readScreenSize(Context context) {
		// 获取屏幕分辨率
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width, height;
		// API 17+ uses getRealSize, which includes system decoration. API 13–16 uses getSize, and
		// older versions use the deprecated getWidth/getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(size);
				width = size.x;
				height = size.y;
			} else {
				display.getSize(size);
				width = size.x;
				height = size.y;
			}
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		takePhotoButton = (ImageView) findViewById(R.id.take_photo);
		int backgroundColor = Color.parseColor("#fb6d59"); //边框色
		int strokeColor = Color.parseColor("#ffffff");
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(strokeColor);
		drawable.setCornerRadius(20);
		drawable.setStroke(3, backgroundColor);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViwe);
		cameraContainer = (RelativeLayout) findViewById(R.id.re_c);
		backButton = (ImageView) findViewById(R.id.top_back);
		flashButton = (ImageView) findViewById(R.id.top_flash);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidthPixels = dm.widthPixels;
		displayHeightPixels = dm.heightPixels;

		// 1920x1080 gives 5760 vs 4320, so it stays false. Exact integer equality is needed, so
		// near-4:3 screens do not count.
		if (displayWidthPixels * 3 == displayHeightPixels * 4) {
			// 4:3正常
			is43Ratio = true;
		}

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The teardown order matters. The preview callback is cleared before stopPreview and
		// release so no frame reaches onPreviewFrame with a released camera, and removing the
		// surface callback keeps surfaceCreated from reopening it.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanStopped = true;
				if (autoFocusTimer != null) {
					autoFocusTimer.cancel();
					autoFocusTimer = null;
				}
				if (autoFocusTask != null) {
					autoFocusTask.cancel();
					autoFocusTask = null;
				}
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				if (surfaceHolder != null) {
					surfaceHolder.removeCallback(ScanCardActivity.this);
				}
				recognizer.finalize();
				finish();
			}
		});

		// The button starts hidden, but its listener is still attached.
		flashButton.setVisibility(View.GONE);
		flashButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {// 判断是否有闪光灯
					ToastUtils.showToast(ScanCardActivity.this, getResources().getString(getResources().getIdentifier("toast_flash", "string", getApplication().getPackageName())));
				} else {
					if (camera != null) {
						Parameters params = camera.getParameters();

						// Turning the torch on also sets exposure compensation -1, and turning it
						// off resets it to 0. If setParameters throws, a toast is shown and the
						// preview is restarted anyway.
						if (params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							params.setExposureCompensation(0);
						} else {
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							params.setExposureCompensation(-1);
						}
						try {
							camera.setParameters(params);
						} catch (Exception e) {
							ToastUtils.showToast(ScanCardActivity.this, getResources().getString(getResources().getIdentifier("toast_flash", "string", getApplication().getPackageName())));
						}
						camera.startPreview();
					}
				}
			}
		});

		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Works only after at least one frame has arrived and while the camera is open.
				// Setting scanStopped makes later frames be ignored.
				if (lastPreviewData != null && camera != null) {
					scanStopped = true;
					BitmapFactory.Options boundOptions = new BitmapFactory.Options();
					boundOptions.inJustDecodeBounds = false;
					boundOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					Size s = camera.getParameters().getPreviewSize();
					// The preview bytes are NV21, so they go to JPEG at quality 100 and are
					// decoded to an RGB_565 Bitmap. The current preview size must match the
					// frame's real dimensions.
					YuvImage yuvimage = new YuvImage(lastPreviewData, ImageFormat.NV21, s.width, s.height,null);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					yuvimage.compressToJpeg(new Rect(0, 0, s.width, s.height), 100, baos);// JPG图片的质量[0-100],100最高
					byte[] rawImage = baos.toByteArray();
					Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, boundOptions);
					if (bitmap == null) {
						return;
					}
					// A manual capture writes "2" for the side, while an accepted recognition in
					// onPreviewFrame writes "1".
					if (cardSide == 1) {
						PrefUtils.putString(ScanCardActivity.this, "frontal_auto", "2");
					} else if (cardSide == 2) {
						PrefUtils.putString(ScanCardActivity.this, "opposite_auto", "2");
					}
					lastCapture = bitmap;
					Intent localIntent = new Intent();
					// The image itself is not placed in the Intent. The caller reads it from the
					// static lastCapture after this activity finishes.
					localIntent.putExtra("img", 9);
					setResult(-1, localIntent);
					finish();
				}
			}
		});
	}

	/**
	 * surface被创建
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// 根据surface动态创建照相机  预览
		if (camera == null) {
			try {
				// If the camera cannot be opened, the error is logged and the method returns with
				// camera still null, so no preview starts.
				camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			camera.setPreviewDisplay(holder);

			// Cancels any earlier timer before making a new one, so two timers do not issue
			// autoFocus calls.
			if (autoFocusTimer != null) {
				autoFocusTimer.cancel();
			}
			autoFocusTimer = new Timer();
			if (autoFocusTask == null) {
				autoFocusTask = new TimerTask() {
					public void run() {
						if (ScanCardActivity.this.camera != null) {
							try {
								ScanCardActivity.this.camera.autoFocus(new Camera.AutoFocusCallback() {
									public void onAutoFocus(boolean success, Camera camera) {
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
			}
			// Each run calls autoFocus with an empty callback, only to refocus periodically.
			autoFocusTimer.schedule(autoFocusTask, 500, 2500);

			// startPreview may cancel this timer right away if continuous-picture focus is
			// available.
			startPreview(holder);
		} catch (IOException exception) {
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * surface发生改变  
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Exceptions during release are swallowed. Because the callback is removed here, onResume
		// must re-add it before the camera can open again.
		try {
			if (camera != null) {
				holder.removeCallback(this);
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception localException) {
			return;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops scanning and releases the camera like the back button does. It does not remove the
		// surface callback, cancel the timer or call recognizer.finalize.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				scanStopped = true;
				if (autoFocusTask != null) {
					autoFocusTask.cancel();
					autoFocusTask = null;
				}
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(14)
	private void startPreview(SurfaceHolder holder) {
		// Parameters are read before chooseOptimalPreviewSize, which only sets
		// previewWidth/previewHeight. They are applied to these params below.
		Camera.Parameters params = camera.getParameters();
		chooseOptimalPreviewSize(camera);
		if (!viewfinderAdded) {
			viewfinderAdded = true;
			if (is43Ratio) {
				viewfinderView = new ViewfinderViewCard(this, displayWidthPixels, displayHeightPixels, is43Ratio, cardSide);
			} else {
				viewfinderView = new ViewfinderViewCard(this, displayWidthPixels, displayHeightPixels ,cardSide);
			}
			cameraContainer.addView(viewfinderView);
		}
		params.setPictureFormat(PixelFormat.JPEG);
		params.setPreviewSize(previewWidth, previewHeight);
		// Continuous-picture focus makes the camera refocus by itself, so the timer-driven
		// autoFocus is cancelled. Otherwise FOCUS_MODE_AUTO is used with the timer. If neither
		// mode is supported, the focus mode is left unchanged.
		if (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			if (autoFocusTimer != null) {
				autoFocusTimer.cancel();
				autoFocusTimer = null;
			}
			if (autoFocusTask != null) {
				autoFocusTask.cancel();
				autoFocusTask = null;
			}
			params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
			System.out.println("聚焦else");
			params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}
		// The callback is registered before startPreview so that the first frames reach
		// onPreviewFrame.
		camera.setPreviewCallback(this);
		camera.setParameters(params);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		if (scanStopped) {
			return;
		}
		lastPreviewData = data;
		// processingFrame is reset to 0 on the null-bitmap path, after recognition and in the
		// catch block, so the next frame can be processed.
		if (processingFrame == 0) {
			processingFrame = 1;
			Log.e("onPreviewFrame====", "onPreviewFrame" + processingFrame);
			BitmapFactory.Options boundOptions = new BitmapFactory.Options();
			boundOptions.inJustDecodeBounds = false;
			boundOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			// The preview size is read for each frame and is used both to build the YuvImage and
			// to scale the crop.
			Size s = camera.getParameters().getPreviewSize();
			YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, s.width, s.height, null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			yuvimage.compressToJpeg(new Rect(0, 0, s.width, s.height), 100, baos);// JPG图片的质量[0-100],100最高
			byte[] rawImage = baos.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, boundOptions);
			if (bitmap == null) {
				processingFrame = 0;
				return;
			}
			Rect r = viewfinderView.getFrame();
			// Maps the viewfinder rect from display pixels to preview pixels and trims 20 px from
			// each side. Example with display width 1080, preview width 1920, r.left 100 and
			// r.width 880: x = 100*1920/1080+20 = 197, and width = 880*1920/1080-40 = 1524.
			// Multiplying before dividing keeps the integer truncation to a single step.
			Bitmap finalBitmap = Bitmap.createBitmap(bitmap, r.left * s.width / displayWidthPixels + 20, r.top * s.height / displayHeightPixels + 20, r.width() * s.width / displayWidthPixels - 40, r.height() * s.height
					/ displayHeightPixels - 40);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			try {
				// The recognizer gets the JPEG bytes of the cropped area only, not the whole
				// frame.
				recognitionResult = recognizer.recognize(ScanCardActivity.this,stream.toByteArray(), null, null);

				if (recognitionResult.getResultCode() == 1) {
					// Any result with code 1 stores the full uncropped frame, even if the field
					// checks below fail. A later frame overwrites it.
					lastCapture = bitmap;
					if (cardSide == 1) {
						// The front side needs an 18-character number. The pref is written before
						// validation, and the scan ends only when IdCardUtil.validate returns an
						// empty string.
						if (recognitionResult.getIdNumber() != null && recognitionResult.getIdNumber().length() == 18) {
							PrefUtils.putString(ScanCardActivity.this,"frontal_auto",	"1");
							// 校验身份证号
							if (IdCardUtil.validate(recognitionResult.getIdNumber()).equals("")) {
								scanStopped = true;
								vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
								vibrator.vibrate(100);
								Intent localIntent = new Intent();
								localIntent.putExtra("name",recognitionResult.getName());
								localIntent.putExtra("num",recognitionResult.getIdNumber());
								setResult(-1, localIntent);
								finish();
							}
						}
					}else if (cardSide == 2){
						// The back side accepts two shapes: a 13-character period ending in "长期",
						// such as "2010.01.01-长期", or any 21-character period, such as
						// "2010.01.01-2030.01.01". The null check comes first so the string calls
						// do not fail.
						if (recognitionResult.getValidPeriod() != null && !recognitionResult.getValidPeriod().equals("")
								&& recognitionResult
										.getValidPeriod().endsWith("长期")
										&& recognitionResult
												.getValidPeriod().length() == 13) {
							PrefUtils.putString(ScanCardActivity.this,
									"opposite_auto", "1");

							scanStopped = true;
							vibrator = (Vibrator) getApplication()
									.getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(100);
							Intent localIntent = new Intent();
							localIntent.putExtra("period",
									recognitionResult.getValidPeriod());
							setResult(-1, localIntent);
							finish();
						}else if(recognitionResult.getValidPeriod() != null && !recognitionResult.getValidPeriod().equals("")
								&& recognitionResult
								.getValidPeriod().length() == 21){
							PrefUtils.putString(ScanCardActivity.this,"opposite_auto", "1");
							scanStopped = true;
							vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(100);
							Intent localIntent = new Intent();
							localIntent.putExtra("period",
									recognitionResult.getValidPeriod());
							setResult(-1, localIntent);
							finish();
						}
					}
				}
				Log.e("onPreviewFrame====", "onPreviewFrame" + processingFrame);
				processingFrame = 0;
			} catch (Exception e) {
				Log.e("exception", e.toString());
				processingFrame = 0;
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("activity===", "onStop");
		// Runs whenever the activity leaves the screen. The camera is released here, and errors
		// during release or finalize are swallowed.
		if (autoFocusTask != null) {
			autoFocusTask.cancel();
			autoFocusTask = null;
		}
		try {
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			recognizer.finalize();
		} catch (Exception e) {
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may change views.
	 * Only message 100 is handled.
	 */
	class ShowButtonHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				takePhotoButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Created once in startPreview. onPreviewFrame reads its frame rect, so frames must not be
	 * processed before startPreview has run.
	 */
	private ViewfinderViewCard viewfinderView;
	/**
	 * 0 means no size has been chosen yet, and chooseOptimalPreviewSize tests for that. These
	 * fields are not reset between calls, so an earlier choice becomes the starting candidate.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;

	public void chooseOptimalPreviewSize(Camera camera) {
		previewSizeFallback = false;
		// 部分机型使用固定的预览尺寸
		if ("PLK-TL01H".equals(Build.MODEL)) {
			previewWidth = 1920;
			previewHeight = 1080;
		} else if ("MI 3".equals(Build.MODEL)) {
			previewWidth = 1024;
			previewHeight = 576;
		} else {
			supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
			// Aspect ratios are compared with exact float equality. 1920/1080 and 1280/720 give
			// the same float, so both match a 1920x1080 screen.
			float screenProp = (float) screenWidth / (float) screenHeight; // 宽高比
			// 首先查找与屏幕比例相同, 且宽 >= 1280 或高 >= 720 的 preview size
			for (int i = 0; i < supportedPreviewSizes.size(); i++) {
				if (screenProp == ((float) supportedPreviewSizes.get(i).width / (float) supportedPreviewSizes.get(i).height)) {
					if (supportedPreviewSizes.get(i).width >= 1280 || supportedPreviewSizes.get(i).height >= 720) {
						if ((previewWidth == 0 && previewHeight == 0)) {
							previewWidth = supportedPreviewSizes.get(i).width;
							previewHeight = supportedPreviewSizes.get(i).height;
							continue;
						}
						if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
							if ((previewWidth > supportedPreviewSizes.get(i).width) || (previewHeight > supportedPreviewSizes.get(i).height)) {
								previewWidth = supportedPreviewSizes.get(i).width;
								previewHeight = supportedPreviewSizes.get(i).height;
							}
						} else {
							if (!((previewWidth >= 1280) || (previewHeight >= 720))
									&& ((previewWidth < supportedPreviewSizes.get(i).width) || (previewHeight < supportedPreviewSizes.get(i).height))) {
								previewWidth = supportedPreviewSizes.get(i).width;
								previewHeight = supportedPreviewSizes.get(i).height;
							}
						}
					}
				}
			}
			// 如果没有比例相同的, 改为在宽 >= 1280 的 size 中选取
			if (previewWidth == 0 || previewHeight == 0) {
				previewSizeFallback = true;
				previewWidth = supportedPreviewSizes.get(0).width;
				previewHeight = supportedPreviewSizes.get(0).height;
				for (int i = 0; i < supportedPreviewSizes.size(); i++) {
					if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
						if (((previewWidth >= supportedPreviewSizes.get(i).width) || (previewHeight >= supportedPreviewSizes.get(i).height)) && (supportedPreviewSizes.get(i).width >= 1280)) {
							previewWidth = supportedPreviewSizes.get(i).width;
							previewHeight = supportedPreviewSizes.get(i).height;
						}
					} else {
						if (!((previewWidth >= 1280) || (previewHeight >= 720))) {
							if (((previewWidth <= supportedPreviewSizes.get(i).width) || (previewHeight <= supportedPreviewSizes.get(i).height)) && (supportedPreviewSizes.get(i).width >= 1280)) {
								previewWidth = supportedPreviewSizes.get(i).width;
								previewHeight = supportedPreviewSizes.get(i).height;
							}
						}
					}
				}
			}
			// 如果仍然没有, 取 size list 中最大的一个 size
			if (previewWidth == 0 || previewHeight == 0) {
				previewSizeFallback = true;
				if (supportedPreviewSizes.get(0).width > supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width) {
					previewWidth = supportedPreviewSizes.get(0).width;
					previewHeight = supportedPreviewSizes.get(0).height;
				} else {
					previewWidth = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width;
					previewHeight = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).height;
				}
			}
			// Example: a 1920x1080 screen (ratio 1.78) with a fallback preview of 1600x1200 (ratio
			// 1.33) gives surfaceWidth = 1.333*1080 = 1440 and surfaceHeight = 1080.
			if (previewSizeFallback == false) {
				surfaceWidth = screenWidth;
				surfaceHeight = screenHeight;
			} else if (screenProp > ((float) previewWidth / (float) previewHeight)) {
				surfaceWidth = (int) (((float) previewWidth / (float) previewHeight) * screenHeight);
				surfaceHeight = screenHeight;
			} else {
				surfaceWidth = screenWidth;
				surfaceHeight = (int) (((float) previewHeight / (float) previewWidth) * screenWidth);
			}

		}
	}

	@TargetApi(19)
	public void hiddenVirtualButtons(View decorView) {
		int currentApiVersion = Build.VERSION.SDK_INT;
		// On API levels below 19 this does nothing.
		if (currentApiVersion >= 19) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | 0x00000800 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

}
