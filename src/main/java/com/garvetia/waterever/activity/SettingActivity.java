/*
 * Settings screen that turns row taps into navigation. initView binds the back arrow and each row
 * to one click handler. initProcess sets the title and hides the password row for accounts of the
 * third-party register type. onClick routes each view id to a method that opens the matching
 * screen. The layout and the rows shown depend on AppContext.getCurrentMode: in that simple mode
 * the equipment and notification rows are hidden and the message notice, voice and vibrate states
 * are switched off each time the view is built, while the temperature-unit row is looked up only
 * outside that mode.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;

public class SettingActivity extends BaseActivityGarvetia implements View.OnClickListener {
	/**
	 * change_temperature_unit is assigned only when not in simple mode and stays null otherwise.
	 */
	private RelativeLayout personal_data_modif_rl,account_management_rl,equipment_management_rl,change_pwd_rl,notification_and_reminder_rl,about_rl,change_temperature_unit;
	private TextView titleName;
	
	@Override
	protected int initLayoutID() {
		// The mode checked here must match the one in initView, because the temperature-unit row
		// is only looked up when this returns setting_activity.
		return AppContext.getCurrentMode(SettingActivity.this) ? R.layout.simple_setting_activity : R.layout.setting_activity;
	}

	@Override
	protected void initView() {
		titleName = (TextView) findViewById(R.id.titleName_white);
		
		personal_data_modif_rl = (RelativeLayout) findViewById(R.id.personal_data_modif_rl);
		account_management_rl = (RelativeLayout) findViewById(R.id.account_management_rl);
		equipment_management_rl = (RelativeLayout) findViewById(R.id.equipment_management_rl);
		change_pwd_rl = (RelativeLayout) findViewById(R.id.change_pwd_rl);
		notification_and_reminder_rl = (RelativeLayout) findViewById(R.id.notification_and_reminder_rl);
		about_rl = (RelativeLayout) findViewById(R.id.about_rl);
		
		findViewById(R.id.leftImageView_white).setOnClickListener(this);
		personal_data_modif_rl.setOnClickListener(this);
		account_management_rl.setOnClickListener(this);
		equipment_management_rl.setOnClickListener(this);
		change_pwd_rl.setOnClickListener(this);
		notification_and_reminder_rl.setOnClickListener(this);
		about_rl.setOnClickListener(this);
		
		// In simple mode all three notice flags are forced off on every build of this screen,
		// whatever they held before. No listener is set on the temperature-unit row on this path.
		if(AppContext.getCurrentMode(SettingActivity.this)){
			AppContext.setMessageNoticeState(SettingActivity.this, false);
			AppContext.setMsgNoticeVoiceState(SettingActivity.this, false);
			AppContext.setMsgNoticeVibrateState(SettingActivity.this, false);
			equipment_management_rl.setVisibility(View.GONE);
			notification_and_reminder_rl.setVisibility(View.GONE);
		}else {
			change_temperature_unit = (RelativeLayout) findViewById(R.id.change_temperature_unit);
			change_temperature_unit.setOnClickListener(this);
		}
	}

	@Override
	protected void initViewListener() {
	}

	@Override
	protected void initProcess() {
		titleName.setText(R.string.setting);
		// Needs a current user with a non-null register type. Only an exact match with
		// AppContext.OTHER hides the row, and any other value shows it again.
		if(pintoApp.getCurrentUser().getRegisterType().equals(AppContext.OTHER)){	//如果注册类型为第三方，隐藏手机登录密码修改功能
			change_pwd_rl.setVisibility(View.GONE);
		}else {
			change_pwd_rl.setVisibility(View.VISIBLE);
		}
	}
	
	public void finishAct(){
		finish();
	}
	
	public void personalDataModifClick(){
		changeActivity(PersonalDataModifActivity.class);
	}
	
	public void accountManagementClick(){
		changeActivity(AccountManaActivity.class);
	}
	
	public void equipentClick(){
		changeActivity(EquipmentManaActivity.class);
	}
	
	public void changePwdClick(){
		changeActivity(ChangePwdActivity.class);
	}
	
	public void changeTemperatureUnitClick(){
		changeActivity(TemperatureUnitActivity.class);
	}
	
	public void notiAndReminderClick(){
		changeActivity(NotifyActivity.class);
	}
	
	public void aboutClick(){
		changeActivity(AboutActivity.class);
	}

	@Override
	public void onClick(View v) {
		// Each case maps one view id to one navigation method, and ids without a case are ignored.
		switch(v.getId()){
			case R.id.leftImageView_white:	//返回键
				finishAct();
				break;
			case R.id.personal_data_modif_rl:	//个人资料修改
				personalDataModifClick();
				break;
			case R.id.account_management_rl:	//账号管理
				accountManagementClick();
				break;
			case R.id.equipment_management_rl:	//设备管理
				equipentClick();
				break;
			case R.id.change_pwd_rl:	//修改手机登录密码
				changePwdClick();
				break;
			case R.id.change_temperature_unit:	//温度单位
				changeTemperatureUnitClick();
				break;
			case R.id.notification_and_reminder_rl:	//通知与提醒
				notiAndReminderClick();
				break;
			case R.id.about_rl:
				aboutClick();
				break;
		}
	}
}
