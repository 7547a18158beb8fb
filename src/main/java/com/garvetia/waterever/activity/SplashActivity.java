/*
 * Launch screen that routes by a cached login. With saved account data it opens the full or simple
 * main screen according to AppContext.getCurrentMode; otherwise it plays the bundled intro video
 * and opens SelectWatereverActivity when playback completes. The version config update runs first
 * on every launch, and init repeats the playback start after a delay in milliseconds.
 */
package com.garvetia.waterever.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.ui.FullVideoView;

public class SplashActivity extends BaseActivityGarvetia{
	
	private FullVideoView videoView;
	private ImageView bg;
	private PreferencesWrapper preferencesWrapper;
	
	@Override
	protected int initLayoutID() {
		return R.layout.splash_activity;
	}

	@Override
	protected void initView() {
		preferencesWrapper = new PreferencesWrapper(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size is only logged and not used further.
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.e("info", "screenWidth "+screenWidth+"  screenHeight  "+screenHeight);
		
		bg = (ImageView) findViewById(R.id.bg);
		videoView = (FullVideoView) findViewById(R.id.video_view);
		
	}

	@Override
	protected void initViewListener() {
	}

	@Override
	protected void initProcess() {
		AppContext.updateVersionConfig(this);
		// Any non-empty saved account string counts as a login cache; its contents are not checked
		// here.
		if(!preferencesWrapper.getStringValue("save_user_account_msg", "").equals("")){	//判断登录缓存
			if(!AppContext.getCurrentMode(this))
				changeActivity(MainActivity.class);
			else
				changeActivity(SimpleMainActivity.class);
		} else {
			MediaController mediaco = new MediaController(this);
			// The android.resource scheme, with the package name and the raw resource id, points
			// the video view at the bundled intro clip.
			videoView.setVideoURI(Uri.parse("android.resource://com.garvetia.waterever/" + R.raw.intro));
			videoView.setMediaController(mediaco);
			mediaco.setMediaPlayer(videoView);
			// The controller is attached but hidden, so the clip plays without visible playback
			// controls.
			mediaco.setVisibility(View.GONE);
			videoView.requestFocus();
			
			videoView.setBackground(null);
			// Puts the video surface above the window so the window contents do not cover it; the
			// static bg image is hidden once playback starts.
			videoView.setZOrderOnTop(true);
			videoView.start();
			bg.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			// Navigation waits until the clip has played to its end.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					changeActivity(SelectWatereverActivity.class);
				}
			});
		}
	}

	public void init(final long time) {
		// Runs the same start sequence as initProcess, delayed by time milliseconds on a Handler
		// bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				videoView.setZOrderOnTop(true);
				videoView.start();
				bg.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						changeActivity(SelectWatereverActivity.class);
					}
				});
			}
		}, time);
	}
 
}
