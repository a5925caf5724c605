/*
 * Runs the control screen for a remote camera device. It shows the device's status, its live
 * preview and its last photo, and sends commands through MyApplication.controlClient: focus, zoom,
 * exposure, photo, voice and preview quality. Replies arrive in onMessage as query strings and are
 * dispatched on their "type" value, which is compared with DeviceEvent names. An ONLINE reply
 * resizes the preview and replaces MyApplication.previewClient with a new LAN or wide-area
 * connection. onResume starts the control client once, and onDestroy disconnects both clients and
 * clears MyApplication.browseActive.
 */
package com.zallarel.control.view.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.net.ErrorReporter;
import app.audio.AudioRecorder;
import app.remote.mqtt.MessageListener;
import app.remote.mqtt.DeviceEvent;
import app.browse.FrameReceiver;
import app.browse.ConnectionManager;
import app.ui.spinner.ExposureSpinnerListener;
import app.ui.spinner.SpinnerFocusListener;
import app.ui.spinner.ZoomSpinnerListener;
import app.ui.spinner.SpinnerTouchListener;
import app.logging.RemoteLogger;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.camera.bean.PreviewQuality;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.list.BrowseConnectActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrowseMainActivity extends AppCompatActivity implements MessageListener {

	/**
	 * Set at the very start of onCreate and used as the context for most toasts in this class.
	 */
	public static BrowseMainActivity instance;

	/**
	 * One decimal place with at least one integer digit, so 1.26 seconds shows as "1.3" and 0.04
	 * shows as "0.0".
	 */
	public static final DecimalFormat DURATION_FORMAT = new DecimalFormat( "###0.0" );

	public TextView batteryLabel;

	public TextView cameraOpenedLabel;

	public TextView commStatusLabel;

	public TextView imageInfoLabel;

	public TextView imageTakeTimeLabel;

	public TextView speakHintLabel;

	public TextView signalLabel;

	public TextView netCollectLabel;

	public TextView netTotalLabel;

	public TextView netConsoleLabel;

	public TextView netMethodLabel;

	public TextView autoFocusTimeText;

	public ImageView previewImage;

	public ImageView photoImage;

	public View helpView;

	public Button speakButton;

	public Button speakPlayButton;

	public Button speakResendButton;

	public RadioButton smoothRadio;

	public RadioButton clearRadio;

	/**
	 * The last focus point, as fractions of the preview size, written by the preview touch handler
	 * just after it sends autoFocus.
	 */
	public Float x;

	public Float y;

	/**
	 * When true, the preview touch handler swaps the axes before it computes the focus fractions.
	 */
	public boolean rotated = false;

	/**
	 * Stays -1 until an ONLINE message supplies imgH and imgW.
	 */
	public int imageHeight = -1;
	public int imageWidth = -1;

	public View takePhotoButton;
	public View localAlbumView;
	public View saveButton;

	public Long requestId;

	public Spinner zoomSpinner;

	public Spinner exposureSpinner;

	public ArrayAdapter<String> zoomAdapter;

	public ArrayAdapter<String> exposureAdapter;

	/**
	 * Reset to 0 on every touch-down on the preview.
	 */
	public long lastTouchTime;

	/**
	 * These lists back zoomAdapter and exposureAdapter, so onMessage changes them in place and
	 * then calls notifyDataSetChanged to refresh the spinners.
	 */
	public List<String> zoomList = new ArrayList<>();
	public List<String> exposureList = new ArrayList<>();

	/**
	 * Set together when a photo is requested: the request time in milliseconds and the key
	 * returned by takePicture.
	 */
	public long takePhotoTime = 0;

	public long timestamp;

	public String takePhotoKey = null;

	public ProgressDialog connectingDialog;

	public MediaPlayer mediaPlayer;

	/**
	 * Guards onResume so the control client is started only once for each activity instance.
	 */
	public boolean clientStarted = false;


	@Override
	public void onMessage(String customData, String s) {
		Log.i( "my.mqtt", "收到消息： " + s );
		// The payload is a query string such as "type=DEV_STS&battery=85&signal=3&cameraOpened=1",
		// turned into key/value pairs.
		Map<String, String> map = AppUtils.parseQueryString( s );

		// The id is optional. When it is numeric it is treated as the request time in
		// milliseconds, which the focus branches use to compute how long focusing took. A
		// non-numeric id leaves id null, so no timing is shown or reported.
		String idStr = map.get( "id" );
		Long id = null;
		if(idStr != null) {
			try {
				id = Long.parseLong( idStr );
			}catch (Exception e) {
				Log.e( "BrowseMainActivity", "返回ID非时间戳" );
			}
		}
		String type = map.get( "type" );
		if (type.equals( DeviceEvent.DEV_STS.name() )) {
			Integer battery = Integer.parseInt( map.get( "battery" ) );
			batteryLabel.setText( battery + "" );
			// The battery turns red below 40, so 39 is red and 40 is black. The signal turns red
			// below 4 and is green otherwise.
			if (battery < 40) {
				batteryLabel.setTextColor( Color.RED );
			} else {
				batteryLabel.setTextColor( Color.BLACK );
			}
			if(map.get( "cameraOpened" ).equals( "1" )) {
				cameraOpenedLabel.setText( getResources().getString( R.string.open ) );
				cameraOpenedLabel.setTextColor( Color.BLACK );
			} else {
				cameraOpenedLabel.setText( getResources().getString( R.string.close ) );
				cameraOpenedLabel.setTextColor( Color.RED );
			}
			Integer signal = Integer.parseInt( map.get( "signal" ) );
			signalLabel.setText( map.get( "signal" ) );
			signalLabel.setTextColor( signal < 4 ? Color.RED : Color.GREEN );

			// current and exposureCurrent are indexes into the spinner lists. Each is applied only
			// when present.
			String currentStr = map.get( "current" );
			if (currentStr != null) {
				int current = Integer.parseInt( currentStr );
				zoomSpinner.setSelection( current );
			}
			currentStr = map.get( "exposureCurrent" );
			if (currentStr != null) {
				int exposureCurrent = Integer.parseInt( currentStr );
				exposureSpinner.setSelection( exposureCurrent );
			}
		} else if (type.equals( DeviceEvent.SEND_ACK.name() )) {
			String msg = map.get( "msg" );
			AppUtils.showToastWithGravity( instance, msg != null ? msg : getString( R.string.has_received ), Toast.LENGTH_SHORT, Gravity.TOP );
		} else if (type.equals( DeviceEvent.OFFLINE.name() )) {
			commStatusLabel.setText( getResources().getString( R.string.offline ) );
			commStatusLabel.setTextColor( Color.RED );
		} else if (type.equals( DeviceEvent.ONLINE.name() )) {
			imageHeight = Integer.parseInt( map.get( "imgH" ) );
			imageWidth = Integer.parseInt( map.get( "imgW" ) );
			try {
				// 调整预览窗口大小
				ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
				int width = previewImage.getWidth();
				// The frame width over its height sets the view height, with the multiplication
				// done first to keep integer precision. A 1920x1080 frame on a 1080-pixel-wide
				// view gives 1080*1920/1080 = 1920 pixels tall.
				lp.height = width * imageWidth/imageHeight;
				previewImage.setLayoutParams( lp );

				commStatusLabel.setText( getResources().getString( R.string.connected ) );
				commStatusLabel.setTextColor( Color.GREEN );

				String zoomsStr = map.get( "zooms" );
				if( zoomsStr != null ) {
					// The zoom list is filled only while it is empty, so later ONLINE messages
					// keep the first list and only move the selection. The exposure list below is
					// rebuilt every time.
					if( zoomList.size() == 0 ) {
						String[] split = zoomsStr.split( "," );
						zoomList.clear();
						for (String zoom : split) {
							zoomList.add( zoom );
						}
						zoomAdapter.notifyDataSetChanged();
					}
					int current = Integer.parseInt( map.get( "current" ) );
					zoomSpinner.setSelection( current );
				}

				String exposuresStr = map.get( "exposures" );
				if(exposuresStr != null) {
					String[] split = exposuresStr.split( "," );
					// Falls back to index 0 when exposureCurrent is missing or not a number.
					int exposureCurrent = 0;
					try {
						exposureCurrent = Integer.parseInt( map.get( "exposureCurrent" ) );
					} catch (Exception e) {
						Log.e( "BrowseMainActivity", e.toString(), e );
					}
					exposureList.clear();
					for (String exposure : split) {
						exposureList.add( exposure );
					}
					exposureAdapter.notifyDataSetChanged();
					exposureSpinner.setSelection( exposureCurrent );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String useLanStr = map.get( "lanMode" );
			String lanIp = null;
			// LAN mode needs lanMode to be exactly "true". Otherwise lanIp stays null, and
			// ConnectionManager is built with null.
			if(useLanStr != null && useLanStr.equals( "true" )) {
				lanIp = map.get( "lanIp" );
			}

			// 关闭旧的预览连接，按局域网或广域网重新建立
			if (MyApplication.previewClient != null) {
				// The previous preview client is disconnected before its static reference is
				// overwritten, so repeated ONLINE messages leave only the new one running.
				MyApplication.previewClient.disconnect( false );
			}
			MyApplication.previewClient = new ConnectionManager( lanIp );
			MyApplication.previewClient.startCapture();

			// Shows "(" followed by the lan string and the IP, or by the www string, then ")".
			netMethodLabel.setText( "(" + ( lanIp != null?getResources().getString(R.string.lan) + lanIp: getResources().getString( R.string.www ) ) + ")" );

			String quality = map.get( "previewQuality" );
			if (quality != null) {
				// setChecked does not fire the radios' click listeners, so reflecting the device's
				// quality here does not send switchPreviewQuality back. An unknown or missing
				// quality leaves both radios unchanged.
				if (quality.equals( PreviewQuality.SMOOTH.name() )) {
					smoothRadio.setChecked( true );
				} else if (quality.equals( PreviewQuality.CLEAR.name() )) {
					clearRadio.setChecked( true );
				}
			}
		} else if (type.equals( DeviceEvent.AUTO_FOCUS_FAIL.name() )) {
			String failMsg = getString( R.string.focusing_fail );
			if(id != null) {
				// Elapsed seconds since the request. An id stamped 1500 ms ago gives 1.5, shown as
				// "(1.5s)", and the same string is sent with the device id in the UDP report.
				double during = (System.currentTimeMillis() - id) / 1e3;
				String duringStr = DURATION_FORMAT.format( during );
				failMsg += "(" + duringStr + "s)";
				AppUtils.sendUdpReport( BrowseConfig.getBrowseConfig().getDevId(), idStr, duringStr );
			}
			AppUtils.showToastWithGravity( instance, failMsg, Toast.LENGTH_LONG, Gravity.TOP );
		} else if (type.equals( DeviceEvent.AUTO_FOCUS_SUCCESS.name() )) {
			String str = getString( R.string.focusing_success );
			if(id != null) {
				double during = (System.currentTimeMillis() - id) / 1e3;
				String duringStr = DURATION_FORMAT.format( during );
				str += "(" + duringStr + "s)";
				autoFocusTimeText.setText( duringStr );
				AppUtils.sendUdpReport( BrowseConfig.getBrowseConfig().getDevId(), idStr, duringStr );
			}
			AppUtils.showToastWithGravity( instance, str, Toast.LENGTH_SHORT, Gravity.TOP );
		} else if (type.equals( DeviceEvent.TAKE_LIMITED.name())) {
			// The device refuses the photo until it is activated. The positive button opens the
			// activation page in an H5 activity, with the device id in the title and in the page
			// query, and "later" only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( getResources().getString( R.string.activate_prompt ) );
			builder.setIcon( R.drawable.info_warn );
			builder.setMessage( getResources().getString(R.string.inactivated_device_limit) );
			builder.setPositiveButton( getResources().getString(R.string.activate), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 跳转去激活
					Intent intent = new Intent( "com.zallarel.camera.action.H5Activity" );
					intent.putExtra( "title", getResources().getString( R.string.activate ) + BrowseConfig.getBrowseConfig().getDevId() );
					intent.putExtra( "url", "http://pay.camera-vendor.example:6014/static/pay.html?devId="+BrowseConfig.getBrowseConfig().getDevId()+"&scene=android.browse2" );
					startActivity( intent );
					// Records that the user chose to activate.
					RemoteLogger.instance.logMessage( "GoActivate", null );
				}
			});
			builder.setNegativeButton( getResources().getString( R.string.later ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			} );
			builder.show();
		}
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		// instance and MyApplication.init are set before super.onCreate, ahead of any view lookup.
		instance = this;
		MyApplication.init();
		super.onCreate( savedInstanceState );

		setContentView( R.layout.browse_main );

		// 更改标题栏
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// 设置actionBar返回按钮
			actionBar.setDisplayHomeAsUpEnabled( true );
		}

		// A top-anchored progress dialog moved 100 pixels down from the top edge.
		connectingDialog = new ProgressDialog( this, R.style.connecting_dialog );
		connectingDialog.setMessage( getResources().getString(R.string.connecting) + "..." );
		WindowManager.LayoutParams param = connectingDialog.getWindow().getAttributes();
		connectingDialog.getWindow().setGravity( Gravity.TOP );
		param.y = 100;// 值越大，越下移
		connectingDialog.getWindow().setAttributes( param );

		// These lookups must follow setContentView, because before it findViewById returns null.
		helpView = findViewById( R.id.view_help );
		photoImage = findViewById(R.id.imagePhoto );
		previewImage = findViewById(R.id.imagePreview );

		batteryLabel = findViewById(R.id.labelBattery );
		netMethodLabel = findViewById( R.id.labelNetMethod );
		cameraOpenedLabel = findViewById(R.id.labelCameraOpened );
		commStatusLabel = findViewById(R.id.labelCommSts );
		imageInfoLabel = findViewById(R.id.labelImageInfo );
		imageTakeTimeLabel = findViewById(R.id.labelImageTakeTime );
		speakHintLabel = findViewById(R.id.labelSpeakHint );
		signalLabel = findViewById(R.id.labelSignal );
		netCollectLabel = findViewById( R.id.labelNetCollect );
		netTotalLabel = findViewById( R.id.labelNetTotal );
		netConsoleLabel  = findViewById( R.id.labelNetConsole );
		autoFocusTimeText = findViewById( R.id.textViewAutoFocusTime );

		speakButton = findViewById(R.id.buttonSpeak );
		speakPlayButton = findViewById(R.id.buttonSpeakPlay );
		speakResendButton = findViewById(R.id.buttonSpeakResend );

		smoothRadio = findViewById(R.id.radioButtonSmooth);
		clearRadio = findViewById(R.id.radioButtonClear);

		saveButton = findViewById(R.id.buttonSave );
		takePhotoButton = findViewById(R.id.fabTakePhoto );
		localAlbumView = findViewById(R.id.view_local_album );


		zoomSpinner = findViewById(R.id.spinnerZoom );
		// Each adapter wraps the shared list field, so list edits in onMessage are what the
		// spinner shows.
		zoomAdapter = new ArrayAdapter<String>( this, R.layout.my_spinner, zoomList );
		exposureSpinner = findViewById(R.id.spinnerExposure );
		exposureAdapter = new ArrayAdapter<String>( this, R.layout.my_spinner, exposureList );


		// 缩放列表spinner
		// 设置下拉列表风格
		zoomAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		// 将适配器加入到spinner中
		zoomSpinner.setAdapter( zoomAdapter );
		// The zoom spinner gets selection, touch and focus listeners, all given this activity. The
		// exposure spinner below gets only a selection listener.
		zoomSpinner.setOnItemSelectedListener( new ZoomSpinnerListener( this ) );

		zoomSpinner.setOnTouchListener( new SpinnerTouchListener( this ) );
		zoomSpinner.setOnFocusChangeListener( new SpinnerFocusListener( this ) );


		// 曝光列表spinner
		exposureAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		exposureSpinner.setAdapter( exposureAdapter );
		// 添加事件Spinner事件监听
		exposureSpinner.setOnItemSelectedListener( new ExposureSpinnerListener( this ) );

		// Opens the system gallery in a new task. If no activity can handle it, the error is
		// logged and reported and a snackbar is shown.
		localAlbumView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction( Intent.ACTION_MAIN );
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					intent.addCategory( Intent.CATEGORY_APP_GALLERY );
					startActivity( intent );
				} catch (Exception e) {
					Log.e( BrowseMainActivity.getTag(), e.toString(), e );
					ErrorReporter.reportException( "打开相册失败：" + e.toString(), e );
					Snackbar.make( localAlbumView, "打开相册失败，未安装？", Snackbar.LENGTH_LONG )
							.setAction( "Action", null ).show();
				}
			}
		});

		helpView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteLogger.instance.logResource( R.id.view_help, null );

				// Dims the whole window to 0.2 alpha while the help popup is open. The dismiss
				// listener restores it to 1.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				View contentView = LayoutInflater.from( BrowseMainActivity.this ).inflate( R.layout.popup_browse_help, null );
				final PopupWindow window = new PopupWindow( contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );
				window.showAtLocation( v, Gravity.CENTER, 0, 0 );
				lp.alpha = 0.2f;
				getWindow().setAttributes( lp );
				window.setOnDismissListener( new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes( lp );
					}
				});
			}
		});

		// Both radios call the same method, which reads which one is checked.
		smoothRadio.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchPreviewQuality();
			}
		} );
		clearRadio.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchPreviewQuality();
			}
		} );


		previewImage.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the point becomes a fraction of the view. On a 1000x800 view, a
				// touch at (500, 200) gives 0.5, 0.25. When rotated, it gives 200/800 = 0.25 and 1
				// - 500/1000 = 0.5.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 判断手势按下
					lastTouchTime = 0;
					float x = event.getX();
					float y = event.getY();
					float xf;
					float yf;
					if (rotated) {
						xf = y/previewImage.getHeight();
						yf = 1 - x/previewImage.getWidth();
					} else {
						xf = x/previewImage.getWidth();
						yf = y/previewImage.getHeight();
					}
					// Only values above 1 are rejected, so a point past the right or bottom edge
					// is ignored and no focus is sent.
					if(xf > 1 || yf > 1) {
						Log.e("", "双击不在图片区域内");
						return false;
					}
					MyApplication.controlClient.autoFocus( xf, yf );
					BrowseMainActivity.this.x = xf;
					BrowseMainActivity.this.y = yf;
					AppUtils.showToastWithGravity( instance, getString( R.string.request_focusing ), Toast.LENGTH_SHORT, Gravity.TOP );
					RemoteLogger.instance.logMessage( "对焦", null );
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		} );

		photoImage.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 判断手势按下
					// The photo viewer opens only after a frame has arrived in
					// FrameReceiver.lastBitmap.
					if (FrameReceiver.lastBitmap == null) {
						AppUtils.showToastWithGravity( BrowseMainActivity.this, getResources().getString(R.string.please_take_photo_first), Toast.LENGTH_SHORT, Gravity.TOP );
						return false;
					}
					Intent intent = new Intent( "com.zallarel.control.view.BrowseViewPhotoActivity" );
					startActivity( intent );
					RemoteLogger.instance.logResource( R.id.imagePhoto, null );
				}
				return false;
			}
		} );

		speakButton.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				RemoteLogger.instance.logResource( R.id.buttonSpeak, null );
				// The permission is checked on every touch event. If it is missing, request code
				// 100 is sent, and onRequestPermissionsResult does not act on that code.
				if (ContextCompat.checkSelfPermission( BrowseMainActivity.this, Manifest.permission.RECORD_AUDIO )
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions( BrowseMainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO},
							100 );
					return false;
				}
				// 如果是按下录音键
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					speakHintLabel.setText( getResources().getString(R.string.speak) + "..." );
					AudioRecorder.getInstance().startRecording();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// 松开结束录音
					AudioRecorder record = AudioRecorder.getInstance();
					if (record.recorder != null)
						record.recorder.reset();
					record.recorder = null;
					long durationMillis = System.currentTimeMillis() - record.startTime;
					int second = (int) Math.ceil( durationMillis / 1e3 );

					File audioFile = AudioRecorder.getInstance().getAudioFile();
					// The recording is sent as Base64 text through the control client. A null read
					// stops before anything is sent or shown.
					String base64 = AppUtils.readFileAsBase64Path( audioFile.getAbsolutePath() );
					if(base64 == null) {
						Log.e( "my.mqtt", "音频文件为空!" );
						return false;
					}
					Log.i( "my.mqtt", "发送音频报文:" + base64.length() + "字节" );
					MyApplication.controlClient.audio( base64 );

					speakHintLabel.setText( getResources().getString(R.string.voice) + " " + second + " " + getResources().getString(R.string.second) );
				}
				return false;
			}
		} );

		speakPlayButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteLogger.instance.logResource( R.id.buttonSpeakPlay, null );
				// The previous player is released before a new one is made. Playback uses the
				// alarm stream, which is first set to its maximum volume.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				AudioManager audioManager = (AudioManager) getSystemService( AUDIO_SERVICE );
				int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_ALARM );
				audioManager.setStreamVolume( AudioManager.STREAM_ALARM, maxVolume, 0 );
				try {
					mediaPlayer.setAudioStreamType( AudioManager.STREAM_ALARM );
					mediaPlayer.setDataSource( AudioRecorder.getInstance().getAudioFile().getAbsolutePath() );
					mediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				mediaPlayer.start();
				System.out.println();
			}
		} );

		speakResendButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteLogger.instance.logResource( R.id.buttonSpeakResend, null );
				// Sends the last recording again without recording anew. Sending is skipped if the
				// file does not exist or reads as null.
				if (!AudioRecorder.getInstance().getAudioFile().exists()) {
					Toast toast = Toast.makeText( BrowseMainActivity.this, "音频不存在", Toast.LENGTH_SHORT );
					toast.setGravity( Gravity.CENTER, 0, 0 );
					toast.show();
					return;
				}
				String base64 = AppUtils.readFileAsBase64Path( AudioRecorder.getInstance().getAudioFile().getAbsolutePath() );
				if(base64 == null) {
					Log.e( "my.mqtt", "音频文件为空!" );
					return;
				}
				Log.i( "my.mqtt", "发送音频报文:" + base64.length() + "字节" );
				MyApplication.controlClient.audio( base64 );
			}
		} );


		saveButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteLogger.instance.logResource( R.id.buttonSave, null );
				if (FrameReceiver.lastBitmap == null) {
					AppUtils.showToastWithGravity( BrowseMainActivity.this, getResources().getString(R.string.please_take_photo_first), Toast.LENGTH_SHORT, Gravity.TOP );
					return;
				}
				// Without write permission it asks for read and write storage with request code
				// 111. onRequestPermissionsResult clicks this button again once write is granted.
				if (ContextCompat.checkSelfPermission( BrowseMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions( BrowseMainActivity.this, new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, 111);
					return;
				}
				// Saves the raw data of the last frame, and a snackbar reports the returned file
				// name when it is not null.
				String fileName = AppUtils.saveImageWithTimestamp( instance, FrameReceiver.lastImageData );
				if (fileName != null) {
					Snackbar.make( findViewById( android.R.id.content ), getResources().getString(R.string.has_saved_album)+"："+fileName, Snackbar.LENGTH_SHORT )
							.setAction( "Action", null ).show();
				}
			}
		});


		takePhotoButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RemoteLogger.instance.logResource( R.id.fabTakePhoto, null );


				// The returned key and the click time are kept with the request.
				String key = MyApplication.controlClient.takePicture();

				takePhotoTime = System.currentTimeMillis();
				takePhotoKey = key;
				AppUtils.showToastWithGravity( BrowseMainActivity.this, getResources().getString(R.string.request_take_photo), Toast.LENGTH_SHORT, Gravity.TOP );

			}
		});



	}



	@Override
	public void onDestroy() {
		// Both clients are disconnected and browseActive is cleared before super.onDestroy.
		if (MyApplication.controlClient != null) {
			MyApplication.controlClient.disconnect( false );
		}
		if (MyApplication.previewClient != null) {
			MyApplication.previewClient.disconnect( false );
		}
		MyApplication.browseActive = false;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		RemoteLogger.instance.logPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		RemoteLogger.instance.logActivity( this, null );

		if (!clientStarted) {
			// start receives this activity as its first two arguments. The flag stops later
			// resumes from starting it again.
			MyApplication.controlClient.start( this, this, null );
			clientStarted = true;
		}
	}

	public final void switchPreviewQuality() {
		// Falls back to SMOOTH when neither radio is checked.
		PreviewQuality quality = PreviewQuality.SMOOTH;
		if (smoothRadio.isChecked()) {
			quality = PreviewQuality.SMOOTH;
		} else if (clearRadio.isChecked()) {
			quality = PreviewQuality.CLEAR;
		}
		MyApplication.controlClient.previewQuality( quality );
		AppUtils.showToastWithGravity( instance, getResources().getString( R.string.has_switch_quality ), Toast.LENGTH_SHORT, Gravity.TOP );
	}

	/**
	 * The total uses the summed thresholds, 0.35 and 0.7. For coin 0.4 and console 0.05, collect
	 * is blue (0.3 to 0.6), console is blue (0.05 is not below 0.05), and the total 0.45 is blue.
	 */
	public void updateNetStats(double coin, double console) {
		double coinSafe = 0.3;
		double coinMiddle = 0.6;
		double consoleSafe = 0.05;
		double consoleMiddle = 0.1;

		showNetValue( netCollectLabel, coin, coinSafe, coinMiddle );
		showNetValue( netConsoleLabel, console, consoleSafe, consoleMiddle );
		showNetValue( netTotalLabel, coin + console, coinSafe + consoleSafe, coinMiddle + consoleMiddle );
	}

	public final void showNetValue(TextView label, double net, double safe, double middle) {
		DecimalFormat format = new DecimalFormat( "0.0" );
		label.setText( format.format( net ) );
		// A value below safe is green, below middle is blue, and otherwise red, always shown with
		// one decimal.
		int color = net < safe ? Color.GREEN : net < middle ? Color.BLUE : Color.RED;
		label.setTextColor( color );
	}


	public static String getTag() {
		return "BrowseMainActivity";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation returns to the connect screen instead of just finishing.
				navigateUpTo( new Intent( this, BrowseConnectActivity.class ));
				return true;
		}
		return super.onOptionsItemSelected( item );
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// Only the save request is handled. The second result is WRITE_EXTERNAL_STORAGE, as in the
		// request order, which the button checks.
		if (requestCode == 111 && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			// callOnClick runs the whole save handler again, including its frame and permission
			// checks.
			saveButton.callOnClick();
		}
	}

	@Override
	public void onStop(){
		super.onStop();
	}

}
