/*
 * Entry screen offering register and login, each opening its own activity through changeActivity.
 * The back image closes the screen with a slide animation, and the system back key is ignored, so
 * that image is the only way out.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;

public class LoginMainActivity extends BaseActivityGarvetia implements View.OnClickListener {

	private ImageView backBtn;
	private TextView registerTv;
	private TextView loginTv;
	
	@Override
	protected int initLayoutID() {
		return R.layout.login_main_activity;
	}

	@Override
	protected void initView() {

		registerTv = (TextView) findViewById(R.id.register_tv);
		loginTv = (TextView) findViewById(R.id.login_tv);
		backBtn = (ImageView) findViewById(R.id.back_act_img);
	}

	@Override
	protected void initViewListener() {
		registerTv.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void initProcess() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_act_img:
			finish();
			// Called after finish, so it sets the animation used while this screen closes.
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case R.id.register_tv:
			changeActivity(RegisterActivity.class);
			break;
		case R.id.login_tv:
			changeActivity(LoginActivity.class);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		//don't implement
	}
}
