/*
 * Fills the about screen: initView titles it and writes the app name, a space and the version name
 * from AppContext into the version text, and initViewListener makes a tap on the feedback row open
 * FeedbackActivity.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.TextView;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;

/**
 * About: the app's name and version, and the way to feedback.
 */
public class AboutActivity extends BaseActivityGarvetia {

	@Override
	protected int initLayoutID() {
		return R.layout.about_activity;
	}

	@Override
	protected void initView() {
		setTopTitle(R.string.setting_about);
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.app_name) + " "
				+ AppContext.getAppVersionName(this));
	}

	@Override
	protected void initViewListener() {
		findViewById(R.id.about_feedback_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeActivity(FeedbackActivity.class);
			}
		});
	}

	/**
	 * Nothing to load here, since the screen needs only its layout and the views set up above.
	 */
	@Override
	protected void initProcess() {
	}
}
