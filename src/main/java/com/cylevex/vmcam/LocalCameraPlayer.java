/*
 * Plays a camera's RTSP stream, built from the IP in the launching intent, in a
 * full-screen-capable player screen and keeps a camera status icon up to date. onCreate locks
 * portrait, binds views and calls setVideoUrl, which attaches the path to the VideoView with this
 * activity as prepared, buffering and info listener. onPrepared starts playback and unlocks
 * rotation, after which each orientation change goes through setOriantionBaseLayout. A player
 * error shows a message and reattaches the stream a second later, and a buffering stall over 15 s
 * reattaches it too. Several Handler loops run on the main thread, and the lifecycle methods
 * cancel them by removing their runnables.
 */
package com.cylevex.vmcam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.ConnectionDetector;
import com.mediatek.elian.Constants;
import com.mediatek.elian.CustomProgressBar;
import com.mediatek.elian.KSOPParsing;
import com.mediatek.elian.SmartCamConfBefore;
import com.mediatek.elian.XMLParser;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class LocalCameraPlayer extends Activity implements
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnInfoListener, KSOPParsing.ResponseListner {
	public static String TAG = LocalCameraPlayer.class.getName();
	static final int MIN_WIDTH = 100;
	private String mVideoPath;

	private TextView tv_notConnect, tv_notConnect2;

	private VideoView mVideoView;
	private MediaController mMediaController;
	private View mBufferingIndicator;
	/**
	 * Playback position captured in onPause just before playback is stopped.
	 */
	private long mPosition = 0;
	/**
	 * Main-thread handler shared by the zoom-label loop, the error retry and the status poll; each
	 * is cancelled by removing its own runnable, so cancelling one leaves the others running.
	 */
	private Handler mHandler = new Handler();
	String uuid = "";
	private CustomProgressBar bar;
	private boolean flagRotation = false;
	
	// Pan and zoom touch handling in landscape
	private PanAndZoomListener mPanZoomListener = null;

	public boolean enableRecording = false;
	private LinearLayout buffering_indicator1;
	
	// PTZ Event Fields
	public Socket socket = null;
	
	
	private RelativeLayout rl_player; 
	
	public boolean ptzFlag=false;
	public boolean zoomFlag=false;

	public String createdPlayer;
	public String onvifIpPlayer;
	public String usernamePlayer;
	public String passwordPlayer;
	public String noncePlayer;
	public String digestPasswordPlayer;

	public String cameraUid;
	public String cameraIpAddr;

	public String profileTokenPlayer;

	private ImageView iv_statusCam;
	
	private TextView tv_lbl_live, tv_player_time;
	private LinearLayout ll_live;
	private RelativeLayout ll_component;
	private Button btn_size;
	private TextView tv_land_zoom_per;
	int lastOrientation = 0;

	/**
	 * Stops the stream instead of pausing it, so coming back relies on onResume attaching the path
	 * again; the clock text is cleared and its loop cancelled.
	 */
	public void onPause() {
		super.onPause();
		if (tv_player_time!= null) {
			tv_player_time.setText("");
		}
		if (mVideoView != null) {
			mPosition = mVideoView.getCurrentPosition();
			mVideoView.stopPlayback();
		}
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		if (handlerImg != null) {
			handlerImg.removeCallbacks(runnableImg);
		}
		// a retry after an error waits no more: onResume rebuilds the stream
		mHandler.removeCallbacks(runnableRestart);

	}

	Handler handler;
	Handler handlerImg;
	Runnable runnable, runnableImg;
	Bundle bdl;

	/**
	 * On first launch onCreate has already run setVideoUrl and set mVideoView, so the stream is
	 * attached again here; after onPause this is what restarts the stopped stream.
	 */
	public void onResume() {
		super.onResume();
		if (mVideoView!= null) {
			setVideoUrl();
			if (buffering_indicator1 != null && buffering_indicator1.getVisibility()==View.GONE) {
				buffering_indicator1.setVisibility(View.VISIBLE);
			}
			
		}

	}

	int prevVolume;

	public void onTouchDitect() {
		Log.e("Touch detec", "Touch");

	}



	int mVideoLayout;

	/**
	 * Nulling mVideoView after stopping it makes a later onResume skip the reattach; the status
	 * poll and error retry are cancelled by onStop and onPause, which the lifecycle runs before
	 * this.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.destroyDrawingCache();
			mVideoView = null;
		}
		if (handlerImg != null) {
			handlerImg.removeCallbacks(runnableImg);

		}
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		if(handlerBuffer!=null){
			handlerBuffer.removeCallbacks(mMyRunnableBuffer);
		}
		mHandler.removeCallbacks(runnableZoom);
		setTitle("Player View");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Until playback has been prepared or has failed once, flagRotation is false, so any
		// rotation is pushed back to portrait. onPrepared and PlayerOnError set it true after
		// requesting the full-sensor orientation, and from then on rotations relayout the screen.
		if (flagRotation == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setOriantionBaseLayout();
		}

	}

	/**
	 * Needs the views bound in onCreate and mVideoView set by setVideoUrl, since it touches them
	 * without null checks. An orientation that is neither portrait nor landscape changes no flags
	 * but still reapplies mVideoLayout.
	 */
	private void setOriantionBaseLayout() {
		Configuration c = getResources().getConfiguration();
		android.util.Log.e("Config", c + "");
		if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Modes 1 and 2 are the same codes changeLayout cycles through, shown there as "Screen
			// Fit" and "Screen Size".
			mVideoLayout = 1;

			try {
				getActionBar().show();
			} catch (Exception e) {
			}
			tv_player_time.setVisibility(View.VISIBLE);
			hideIconInLanScape(View.VISIBLE);
			
			tv_land_zoom_per.setVisibility(View.GONE);
			PanAndZoomListener.zoomStatus=false;
			findViewById(R.id.root_view).setOnTouchListener(null);
			// reset runs between enable(true) and enable(false), so the listener's state is reset
			// and it is then left disabled.
			if (mPanZoomListener != null) {
				mPanZoomListener.enable(true);
				mPanZoomListener.reset();
				mPanZoomListener.enable(false);
			}
			
		} else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			tv_player_time.setVisibility(View.GONE);

			try {
				getActionBar().hide();
			} catch (Exception e) {
			}
			
			mVideoLayout = 2;
			
			hideIconInLanScape(View.GONE);
			
			Log.e("On Config Change", "LANDSCAPE");
			
			tv_land_zoom_per.setText("1.0 X");
			
			try {
				// The loop is only posted here, so its first tick runs after this method returns,
				// by which time mPanZoomListener below exists on the first landscape pass.
				ZoomVideoStatus();
			} catch (Exception e) {
			}
			
			// For a resolution string such as "1920,1080", width becomes 1920 and height 1080.
			String[] strArr = getScreenResolution().split(",");
			widthVideoLand = Integer.parseInt(strArr[0]);
			heightVideoLand = Integer.parseInt(strArr[1]);

			View mTopLayout = findViewById(R.id.root_view);
			View mWrapperLayout = findViewById(R.id.topView1);

			// Built once on the first landscape layout and reused on every later rotation.
			if (mPanZoomListener == null) {
				mPanZoomListener = new PanAndZoomListener(mTopLayout,
						mWrapperLayout, mVideoView, 1);
			}
			mTopLayout.setOnTouchListener(mPanZoomListener);
			mPanZoomListener.enable(true);
			mPanZoomListener.reset();

			
		}

		// Rebuilding the menu makes onCreateOptionsMenu add the Setting item again.
		invalidateOptionsMenu();
		setTitle("Player View");
		mVideoView.setVideoLayout(mVideoLayout);
	}

	
	
	/**
	 * Static, so the last landscape size is shared by every instance of this activity.
	 */
	public static int widthVideoLand;
	public static int heightVideoLand;

	private Runnable runnableZoom;
	
	/**
	 * Each call replaces the one-second polling loop of the zoom label, and runnableZoom points at
	 * the running loop, which onDestroy ends. The repost sits outside the try, so a failed read
	 * still reschedules.
	 */
	public void ZoomVideoStatus() {
		mHandler.removeCallbacks(runnableZoom);
		runnableZoom = new Runnable() {
			public void run() {
				try {
					// Only the first three characters are used, so "1.04" shows as "1.0" and hides
					// the label, while "2.35" shows "2.3 X"; a string shorter than three
					// characters throws and is caught below.
					String zoom = mPanZoomListener.getCurrentZoomingStatus();
					
					// Hide the zoom label when the zoom is 1.0
					if(zoom.substring(0,3).equals("1.0")){
						tv_land_zoom_per.setVisibility(View.INVISIBLE);
					}
					else{
						tv_land_zoom_per.setVisibility(View.VISIBLE);
					}
					tv_land_zoom_per.setText(zoom.substring(0,3)+" X");

				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.postDelayed(runnableZoom, 1000);
			}
		};
		mHandler.post(runnableZoom);
	}

	
	@SuppressLint("NewApi")
	public String getScreenResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = 0;
		int height = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		
		return width + "," + height;
	}

	/**
	 * The system creates activities through a public no-argument constructor.
	 */
	public LocalCameraPlayer() {
	};

	@Override
	protected void onStart() {
		super.onStart();
		
		// Status polling begins on every start and then continues through _Response until onStop.
		CallApiForStatusCamera(cameraUid);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing runnableStatus and cancelling the pending request stops the poll loop that
		// _Response keeps rescheduling.
		mHandler.removeCallbacks(runnableStatus);
		if (parsing != null) {
			parsing.cancel(false);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_player);

		bar = new CustomProgressBar(this);
		
		// Portrait stays locked until playback is prepared or fails, which is when flagRotation
		// turns true.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		cameraUid=getIntent().getStringExtra("cameraUid");
		cameraIpAddr = getIntent().getStringExtra("cameraIp");

		flagRotation = false;

		rl_player = (RelativeLayout) findViewById(R.id.rl_player);

		// A failed lookup or text set here is swallowed, and later uses of these two views are
		// wrapped in try blocks as well.
		try {
			tv_notConnect = (TextView) findViewById(R.id.tv_notConnectCam);
			
			tv_notConnect2 = (TextView) findViewById(R.id.tv_notConnect2Cam);

			tv_notConnect.setText(getResources().getString(R.string.live_lbl_cam_not_connected));
			tv_notConnect2.setText(getResources().getString(R.string.live_lbl_cam_not_connected2));

			
		} catch (Exception e) {
		}

		ll_live = (LinearLayout) findViewById(R.id.ll_live);

		tv_lbl_live = (TextView) findViewById(R.id.tv_lbl_live);
		tv_lbl_live.setText(cameraIpAddr);

		ll_component = (RelativeLayout) findViewById(R.id.ll_component);

		btn_size = (Button) findViewById(R.id.btn_size);
		tv_player_time = (TextView) findViewById(R.id.tv_player_time);
		tv_land_zoom_per = (TextView)findViewById(R.id.zoomPersontage);
		
		if (tv_player_time!= null) {
			tv_player_time.setText("");
		}
		
		
		iv_statusCam=(ImageView)findViewById(R.id.statusCam);

		btn_size.setOnClickListener(clickOnSize);

		// The layout argument and the bundle are passed through but not read.
		initComponent(savedInstanceState, R.layout.activity_player);
	}
	
	public void setTitle(CharSequence title){
		try {
			ActionBar ab = getActionBar();
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			ab.setIcon(R.drawable.camera_small);
			ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04A0E5")));
			ab.setTitle(title);
		} catch (Exception e) {

		}
	}

	/**
	 * The stream is attached first because setOriantionBaseLayout ends with setVideoLayout on
	 * mVideoView, which setVideoUrl assigns.
	 */
	private void initComponent(Bundle savedInstanceState, int layout) {

		setVideoUrl();

		setOriantionBaseLayout();
	}

	/**
	 * Attaches the path to the VideoView and shows both buffering indicators until onPrepared or
	 * an error hides them. It is safe to call repeatedly: the view and small indicator are looked
	 * up only when null, and the listeners are set again each time.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setVideoUrl() {

		try {
			tv_notConnect.setVisibility(View.GONE);
			tv_notConnect2.setVisibility(View.GONE);
		} catch (Exception e) {

		}

		// creating video url
		mVideoPath = "rtsp://"+cameraIpAddr+"/12";

		buffering_indicator1 = (LinearLayout) findViewById(R.id.buffering_indicator1);
		buffering_indicator1.setVisibility(View.VISIBLE);
		
		
		if (mBufferingIndicator == null) {
			mBufferingIndicator = findViewById(R.id.buffering_indicator);
		}

		mMediaController = new MediaController(this);

		if (mVideoView == null) {
			mVideoView = (VideoView) findViewById(R.id.video_view);
		}

		mBufferingIndicator.setVisibility(View.VISIBLE);
		// No controller is attached, so the player shows no on-screen playback controls.
		mVideoView.setMediaController(null);
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.requestFocus();
		mVideoView.setVisibility(View.VISIBLE);
		
		mVideoView.setOnErrorListener(errorListern);
		
	}
	
	/**
	 * Shows or hides the live label row and the bottom component bar together.
	 */
	private void hideIconInLanScape(int ishide){
		ll_live.setVisibility(ishide);
		ll_component.setVisibility(ishide);
	}

	/**
	 * Returning true reports the error as handled by PlayerOnError.
	 */
	IMediaPlayer.OnErrorListener errorListern = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			PlayerOnError();
			return true;
		}
	};
	
	/**
	 * Reattaches the same path but, unlike setVideoUrl, hides the buffering indicator, registers
	 * no info listener and leaves the error text in place until onPrepared hides it. Another
	 * failure calls PlayerOnError again, so retries repeat every second until playback prepares or
	 * onPause removes runnableRestart.
	 */
	private void restartPlayerAutomaticallyOnError() {
		mBufferingIndicator.setVisibility(View.GONE);
		mVideoView.setMediaController(null);
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.requestFocus();
		mVideoView.setOnErrorListener(errorListern);
		
	}


	/**
	 * The error text depends on connectivity. With internet, both not-connected lines are shown.
	 * Without it, only the first line is shown, carrying the no-internet message. One second
	 * later the same path is attached again.
	 */
	private void PlayerOnError() {
		tv_player_time.setText("");
		
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		mBufferingIndicator.setVisibility(View.GONE);
		buffering_indicator1.setVisibility(View.GONE);
		
		ConnectionDetector detector = new ConnectionDetector(LocalCameraPlayer.this);
		if(detector.isConnectingToInternet()){
			try {
				
				tv_notConnect.setText(getResources().getString(R.string.live_lbl_cam_not_connected));
				
				tv_notConnect.setVisibility(View.VISIBLE);
				tv_notConnect2.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				
				try {
					tv_notConnect.setText(getResources().getString(R.string.live_lbl_cam_not_connected));
					tv_notConnect.setVisibility(View.VISIBLE);
					tv_notConnect2.setVisibility(View.VISIBLE);
				} catch (Exception e2) {
				}				
			}
		}
		else{
			try {
				tv_notConnect.setVisibility(View.VISIBLE);
				tv_notConnect2.setVisibility(View.GONE);
				tv_notConnect.setText(getResources().getString(R.string.alert_msg_nointernet));
			} catch (Exception e) {
			}
		}
		// Rotation is unlocked on failure as on success, so the error screen can also be rotated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		flagRotation = true;

		// set player again after a second, leaving the main thread free meanwhile
		mHandler.postDelayed(runnableRestart, 1000);
		
	}

	/**
	 * Kept as a field so onPause removes the same instance that PlayerOnError posted.
	 */
	private Runnable runnableRestart = new Runnable() {
		public void run() {
			restartPlayerAutomaticallyOnError();
		}
	};

	/**
	 * Starts a one-second clock loop with a US-locale pattern of day, short month name, year,
	 * 12-hour time and AM/PM marker. The loop reposts itself through the handler and runnable
	 * fields, which onPause, onDestroy and PlayerOnError use to cancel it.
	 */
	private void handlerForChangeTime() {
		if (tv_player_time!= null) {
			handler = new Handler();
			runnable = new Runnable() {

				@Override
				public void run() {
					// set time
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd MMM yyyy | hh:mm:ss aa", Locale.US);
					Date d = new Date();
					String dt = sdf.format(d);
					tv_player_time.setText(dt);

					handler.postDelayed(runnable, 1000);

				}
			};
			handler.postDelayed(runnable, 0);
		}

	}

	/**
	 * Called when the stream is ready; hides the error text and indicators, starts playback and
	 * unlocks rotation, so later configuration changes relayout the screen.
	 */
	public void onPrepared(IMediaPlayer mp) {
		try {
			tv_notConnect.setVisibility(View.GONE);
			tv_notConnect2.setVisibility(View.GONE);
		} catch (Exception e) {

		}
		
		mVideoView.setMuteAudio(1.0f);
		
		mVideoView.setVisibility(View.VISIBLE);
		mBufferingIndicator.setVisibility(View.GONE);
		buffering_indicator1.setVisibility(View.GONE);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mVideoView.setBackgroundDrawable(null);
		} else {
			mVideoView.setBackground(null);
		}

		mVideoView.start();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		flagRotation = true;
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		Date d = new Date();
		String dt = sdf.format(d);
		// The displayed text is the date alone, produced by Android's DateFormat with the same "dd
		// MMM yyyy" pattern.
		dt = (String) DateFormat.format("dd MMM yyyy", d); 
		tv_player_time.setText(dt);
		
	}

	/**
	 * Acts only while playing: volume is set from the music stream level, then the mute value
	 * depends on volum.
	 */
	private void getDefaultVolume() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			AudioManager audioMang = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mVideoView.setVolume(audioMang.getStreamVolume(AudioManager.STREAM_MUSIC));
			if (volum == 1) {
				mVideoView.setMuteAudio(0.0f);
			} else {
				mVideoView.setMuteAudio(mVideoView.getVolume());
			}

		}
	}

	/**
	 * Each call while playing flips volum between 0 and 1; from 0 it sets the music stream level
	 * and passes 0.0f to setMuteAudio, from 1 it passes the current volume back. A call while not
	 * playing changes nothing.
	 */
	private void setVolume() {
		if (mVideoView != null && mVideoView.isPlaying()) {

			if (volum == 0) {
				AudioManager audioMang = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mVideoView.setVolume(audioMang.getStreamVolume(AudioManager.STREAM_MUSIC));
				mVideoView.setMuteAudio(0.0f);
				volum = 1;
			} else {
				volum = 0;
				mVideoView.setMuteAudio(mVideoView.getVolume());
			}

		}
	}

	/**
	 * Steps the layout mode through 0 to 3 and wraps, for example 3 becomes 4 and then 0, labelled
	 * "Size 100".
	 */
	public void changeLayout(View view) {

		mVideoLayout++;
		if (mVideoLayout == 4) {
			mVideoLayout = 0;
		}
		switch (mVideoLayout) {
		case 0:
			mVideoLayout = 0;
			btn_size.setText("Size 100");
			break;
		case 1:
			mVideoLayout = 1;
			btn_size.setText("Screen Fit");
			break;
		case 2:
			mVideoLayout = 2;
			btn_size.setText("Screen Size");
			break;
		case 3:
			mVideoLayout = 3;
			btn_size.setText("Size Crop");

			break;
		}
		mVideoView.setVideoLayout(mVideoLayout);
	}

	/**
	 * Toggle state read by getDefaultVolume and setVolume; starts at 0.
	 */
	int volum = 0;

	/**
	 * Caches the stream's video size, ignoring zero values so the last nonzero width and height
	 * are kept.
	 */
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		if (mp.getVideoWidth() != 0) {
			widthScreenshot = mp.getVideoWidth();
		}
		if (mp.getVideoHeight() != 0) {
			heightScreenShot = mp.getVideoHeight();
		}
	}
	
	private int widthScreenshot = 0;
	private int heightScreenShot = 0;

	/**
	 * A confirmed single tap toggles between pause and play; with no video view the tap is not
	 * consumed.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mVideoView == null) {
				return false;
			}
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
			return true;
		}
	}
	
	/**
	 * True once buffering has ended, which stops the stall watchdog from reattaching the stream.
	 */
	private boolean buffInfo=false;
	/**
	 * Runs 15 s after buffering starts. If buffering has not ended and the large indicator is
	 * still visible, it hides it and calls setVideoUrl, which shows it again while the stream
	 * reattaches. The outer catch covers a null indicator.
	 */
	public Runnable mMyRunnableBuffer = new Runnable(){
		@Override
		public void run() {
			try {
				if (!buffInfo && buffering_indicator1.getVisibility() == View.VISIBLE) {
					try {
						buffering_indicator1.setVisibility(View.GONE);
						setVideoUrl();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

			}
		}
	};
	/**
	 * Separate handler for the stall watchdog, cleared in onDestroy and on buffering end.
	 */
	public Handler handlerBuffer = new Handler();
	
	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			buffInfo = false;
			if (buffering_indicator1 != null) {
				buffering_indicator1.setVisibility(View.VISIBLE);
			}

			// Each buffering start posts another watchdog; a buffering end removes every pending
			// post of it at once.
			handlerBuffer.postDelayed(mMyRunnableBuffer, 15000);
		} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
			if (buffering_indicator1 != null) {
				buffering_indicator1.setVisibility(View.GONE);
			}
			buffInfo = true;
			handlerBuffer.removeCallbacks(mMyRunnableBuffer);
		}
		// Returning false reports the event as not handled.
		return false;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Adds a single "Setting" action that opens SettingActivity.
		menu.add("Setting").setIcon(R.drawable.setting_icon).setVisible(true)
				.setOnMenuItemClickListener(clickonSettingMenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	View.OnClickListener clickOnSize = new View.OnClickListener() {
		public void onClick(View v) {
			changeLayout(v);
		}
	};
	
	View.OnClickListener clickOnFeeds = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	/**
	 * Passes the camera IP and UID to SettingActivity as "selectedIp" and "selectedUid".
	 */
	MenuItem.OnMenuItemClickListener clickonSettingMenu = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent intent=new Intent(LocalCameraPlayer.this, SettingActivity.class);
			intent.putExtra("selectedIp", cameraIpAddr);
			intent.putExtra("selectedUid", cameraUid);
			startActivity(intent);
			return true;
		}
	};

	/**
	 * Up navigation closes the screen. The method returns false in every case, home included.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}


	/**
	 * From API 23, opening the setup screen requires the network location provider; when it is
	 * off, a dialog offers the location settings instead. Below API 23 the setup screen opens
	 * directly with the camera IP.
	 */
	public void continueClickEvent() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				LocationManager lm = (LocationManager) getApplicationContext().getSystemService(
						Context.LOCATION_SERVICE); 
				boolean network_enabled = false;
				
				try {
					// A failing provider check leaves network_enabled false, so the dialog is
					// shown.
					network_enabled = lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
				} catch (Exception ex) {}
				
				if( !network_enabled){
					
					AlertDialog.Builder dialogLoc = new AlertDialog.Builder(LocalCameraPlayer.this);
					dialogLoc.setMessage("Enable Location Service For Wifi Setup on android Version 23 and above Devices");
					dialogLoc.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {                                                                           
							try {
								Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
								startActivity(myIntent);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					dialogLoc.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						}
					});
					dialogLoc.show();

				}else{
					Intent intent = new Intent(LocalCameraPlayer.this, SmartCamConfBefore.class);
					intent.putExtra("selectedIp", cameraIpAddr);
					startActivity(intent);
				}

			} else {

				Intent intent = new Intent(LocalCameraPlayer.this, SmartCamConfBefore.class);
				intent.putExtra("selectedIp", cameraIpAddr);
				startActivity(intent);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private KSOPParsing parsing;

	/**
	 * Each call starts a new status request whose result returns through _Response; parsing holds
	 * the latest one so onStop can cancel it.
	 */
	private void CallApiForStatusCamera(String deviceId) {
		ConnectionDetector detector = new ConnectionDetector(LocalCameraPlayer.this);
		if(detector.isConnectingToInternet()){
			parsing = new KSOPParsing(LocalCameraPlayer.this, Constants.REQUEST_CODE_CAM_STATUS, this);
			parsing.CameraStatusApi(deviceId);	
		}
		else{
			// With no connection only a toast is shown and no retry is scheduled, because
			// rescheduling happens only in _Response, so polling resumes on the next onStart.
			displayMsg(getResources().getString(R.string.alert_msg_nointernet));
		}
	}
	
	/**
	 * Results arrive for any request code, and "1111" is checked first, so it sets the no-network
	 * icon whatever the code. Only REQUEST_CODE_CAM_STATUS, the code CallApiForStatusCamera passes
	 * to KSOPParsing, is parsed as camera status. Every response schedules another status call 5 s
	 * later, so one call from onStart keeps the status icon refreshing until onStop.
	 */
	@Override
	public Void _Response(int reqCode, String result) {
		if(result.equalsIgnoreCase("1111")){
			iv_statusCam.setImageResource(R.drawable.nonet);
		}
		else{
			if(reqCode==Constants.REQUEST_CODE_CAM_STATUS){
				try {
					handleStatusCamera(result);
				} catch (Exception e) {
				}
			}
		}

		// poll the camera status again
		mHandler.postDelayed(runnableStatus, 5000);
		
		return null;
	}

	/**
	 * Polls the current cameraUid, so a later change to that field is picked up on the next poll.
	 */
	private Runnable runnableStatus = new Runnable() {
		@Override
		public void run() {
			CallApiForStatusCamera(cameraUid);
		}
	};
	
	/**
	 * Any exception from parsing or a missing document is thrown to _Response, which swallows it,
	 * leaving the icon unchanged.
	 */
	private void handleStatusCamera(String res) {
		XMLParser parser=new XMLParser();
		Document doc = parser.getDomElement(res);
		NodeList NodeLs = doc.getElementsByTagName("getstatusDIDResponse");

		boolean isOnline=false;

		// If there are several getstatusDIDResponse nodes, only the last one decides. With no
		// nodes, or any value other than "true" in any letter case, isOnline stays false and the
		// offline icon is shown.
		for (int cnt = 0; cnt < NodeLs.getLength(); cnt++) {
			Element element = (Element) NodeLs.item(cnt);
			// A result element holding "TRUE" parses as true and shows the live icon; an absent or
			// empty element parses as false.
			isOnline = Boolean.parseBoolean(parser.getValue(element,"getstatusDIDResult"));
		}	

		if(isOnline){
			iv_statusCam.setImageResource(R.drawable.live);
		}
		else{
			iv_statusCam.setImageResource(R.drawable.offline);
		}
	}
	
	/**
	 * Uses the application context and a short duration.
	 */
	private void displayMsg(String msg) {
		Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
	}
	
}
