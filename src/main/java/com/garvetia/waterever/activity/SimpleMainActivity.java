/*
 * Home screen of the simple mode, with a sidebar popup for navigation and two rows showing the
 * upcoming drink and medicine reminder times. initView builds the popup once with the current
 * user's avatar and name; the left title icon opens it over a blurred background, and onClick
 * sends popup entries to other screens. Each onResume re-reads the alarm table and picks, for each
 * kind, the first alarm from the next due alert onward, falling back to the first of that kind.
 * Back must be pressed twice within 1.5 seconds, and then the task goes to the background instead
 * of finishing.
 */
package com.garvetia.waterever.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.ui.alarm.Alarm;
import com.garvetia.waterever.ui.alarm.Alarms;
import com.garvetia.waterever.utils.BlurBackground;
import com.garvetia.waterever.utils.StringUtil;
import com.garvetia.waterever.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedHashMap;

public class SimpleMainActivity extends BaseActivityGarvetia implements
		View.OnClickListener {

	private ImageView sidebarImg,shareImg,finishImg;
	private PopupWindow mPopupWindow;
	private RoundedImageView headPortraitImg;
	private TextView titleName,userNameTv;
	private User currentUser;
	private LinearLayout takeDrinkLl,takeMedicineLl;
	private PreferencesWrapper preferencesWrapper;
	private LinkedHashMap<String, String> map;
	private String curDate = "";
	private TextView drinkRemindTimeTv,takeMedicineTv;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	protected int initLayoutID() {
		return R.layout.simple_main_activity;
	}

	// 初始化界面控件
	@Override
	protected void initView() {
		ButterKnife.bind(this);
		preferencesWrapper = new PreferencesWrapper(this);
		sidebarImg = (ImageView) findViewById(R.id.leftImageView);
		shareImg = (ImageView) findViewById(R.id.rightImageView);
		titleName = (TextView) findViewById(R.id.titleName);
		shareImg.setVisibility(View.INVISIBLE);
		titleName.setVisibility(View.INVISIBLE);

		takeDrinkLl = (LinearLayout) findViewById(R.id.takeDrinkLl);
		drinkRemindTimeTv = (TextView) findViewById(R.id.remain_drink_time);

		takeMedicineLl = (LinearLayout) findViewById(R.id.takeMedicineLl);
		takeMedicineTv = (TextView) findViewById(R.id.remain_medine_time);

		// The popup is built only here, so the name and avatar it shows are those of the user when
		// the view was created and are not refreshed on resume.
		initPopuptWindow();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressWarnings("unused")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 初始化控件事件监听
	@Override
	protected void initViewListener() {
		sidebarImg.setOnClickListener(this);
	}

	// 初始化数据
	@Override
	protected void initProcess() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both rows start hidden on every resume and reappear only when a matching alarm is found
		// below, so a disabled kind disappears when the user returns to this screen.
		takeDrinkLl.setVisibility(View.GONE);
		takeMedicineLl.setVisibility(View.GONE);
		// The alarm table is read only when at least one kind of reminder is enabled.
		if(preferencesWrapper.getBooleanValue("drink_remind_disable", false) 
				&& preferencesWrapper.getBooleanValue("medicine_remind_disable", false)){
			takeMedicineLl.setVisibility(View.GONE);
		}else{
			boolean getDrinkAlarm = false,getMedicineAlarm = false,search = false;
			// This is the next alert to fire; its hour and minutes mark the row where the second
			// pass starts.
			Alarm alarm = Alarms.calculateNextAlert(SimpleMainActivity.this);
			Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());
			// First pass, in cursor order: an alarm with an empty alert counts as a drink reminder
			// and any other as a medicine reminder. Each kind takes its first match unless that
			// kind is disabled.
			if (cursor.moveToFirst()) {
				do {
					Alarm calarm = new Alarm(cursor);
					String curMinutes = null;
					// Minutes are zero-padded but hours are not, so hour 8 and minute 5 read as
					// 8:05.
					if(calarm.minutes < 10)
						curMinutes = "0" + calarm.minutes;
					else
						curMinutes = String.valueOf(calarm.minutes);
					if(StringUtil.isEmpty(calarm.alert)){
						if(!getDrinkAlarm && !preferencesWrapper.getBooleanValue("drink_remind_disable", false)){
							getDrinkAlarm = true;
							drinkRemindTimeTv.setText(calarm.hour + ":"+ curMinutes);
							takeDrinkLl.setVisibility(View.VISIBLE);
						}
					}else{
						if(!getMedicineAlarm && !preferencesWrapper.getBooleanValue("medicine_remind_disable", false)){
							getMedicineAlarm = true;
							takeMedicineTv.setText(calarm.hour + ":"+ curMinutes);
							takeMedicineLl.setVisibility(View.VISIBLE);
						}
					}
				} while (cursor.moveToNext());
			}
			// The flags are cleared so the second pass can overwrite the first. From the row whose
			// time equals the next alert onward, the first drink alarm and the first medicine
			// alarm replace the earlier values. For example, rows 8:05 drink, 12:30 medicine and
			// 15:00 drink with next alert 12:30 show medicine 12:30 and drink 15:00. With no drink
			// row after 12:30, the first pass's 8:05 would stay, and if no row matches the next
			// alert nothing changes.
			getDrinkAlarm = false;
			getMedicineAlarm = false;
			if (cursor.moveToFirst()) {		//遍历alarm list
				do {
					Alarm calarm = new Alarm(cursor);
					// Only hour and minutes are compared, so the first row with that time is the
					// start point, and search stays true for the rest of the cursor.
					if(calarm.hour == alarm.hour && calarm.minutes == alarm.minutes)	//找出第一个最近的alarm
						search = true;
					if(search){
						String curMinutes = null;
						if(calarm.minutes < 10)
							curMinutes = "0" + calarm.minutes;
						else
							curMinutes = String.valueOf(calarm.minutes);
						if(StringUtil.isEmpty(calarm.alert)){
							if(!getDrinkAlarm && !preferencesWrapper.getBooleanValue("drink_remind_disable", false)){
								getDrinkAlarm = true;
								drinkRemindTimeTv.setText(calarm.hour + ":"+ curMinutes);
								takeDrinkLl.setVisibility(View.VISIBLE);
							}
						}else{
							if(!getMedicineAlarm && !preferencesWrapper.getBooleanValue("medicine_remind_disable", false)){
								getMedicineAlarm = true;
								takeMedicineTv.setText(calarm.hour + ":"+ curMinutes);
								takeMedicineLl.setVisibility(View.VISIBLE);
							}
						}
					}
				} while (cursor.moveToNext());
			}
			// Closed only after both passes, because moveToFirst rewinds the same cursor twice.
			cursor.close();
		}
	}

	private void showSiderPopupwindow() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.simple_main_linearlayout);
		// A new blurred image of the current screen is made on each opening, so the backdrop
		// matches what lies behind the popup at that moment.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), BlurBackground.blur(SimpleMainActivity.this)));
		mPopupWindow.showAtLocation((View) findViewById(R.id.simple_main_linearlayout),Gravity.CENTER, 0, 0);
	}

	private void initPopuptWindow() {
		View popupView = LayoutInflater.from(SimpleMainActivity.this).inflate(R.layout.simple_left_sidebar_pop, null);

		finishImg = (ImageView) popupView.findViewById(R.id.finish_img);
		finishImg.setOnClickListener(this);
		headPortraitImg = (RoundedImageView) popupView.findViewById(R.id.head_portrait_img);
		headPortraitImg.setOnClickListener(this);
		userNameTv = (TextView) popupView.findViewById(R.id.user_name_tv);

		// Falls back to a new empty User when no one is logged in, so the header fields below
		// still read from an object.
		currentUser = PintoApplication.getInstance().getCurrentUser() == null ? new User() : PintoApplication.getInstance().getCurrentUser().clone();
		if (currentUser != null) {
			if (StringUtil.isNotEmpty(currentUser.getAvatar())) {
				// The BitmapDrawable(Resources, String) constructor loads the avatar from an image
				// file path.
				Drawable drawable = new BitmapDrawable(getResources(),currentUser.getAvatar());
				headPortraitImg.setImageDrawable(drawable);
			}else{
				headPortraitImg.setImageResource(R.mipmap.ig_profile_photo_default);
			}
			userNameTv.setText(currentUser.getShowName());
		}

		RelativeLayout dynamicRl = (RelativeLayout) popupView.findViewById(R.id.dynamic_rl);
		dynamicRl.setOnClickListener(this);
		RelativeLayout remindRl = (RelativeLayout) popupView.findViewById(R.id.remind_rl);
		remindRl.setOnClickListener(this);
		RelativeLayout friendsRl = (RelativeLayout) popupView.findViewById(R.id.friends_rl);
		friendsRl.setOnClickListener(this);
		RelativeLayout settingRl = (RelativeLayout) popupView.findViewById(R.id.setting_rl);
		settingRl.setOnClickListener(this);

		// Full-screen and focusable, so the popup receives key input such as back; outside touches
		// are enabled as well.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
	}

	@Override
	public void onClick(View v) {
		// Popup entries other than finish_img and dynamic_rl open a screen without dismissing the
		// popup.
		switch (v.getId()) {
		case R.id.leftImageView:
			showSiderPopupwindow();
			break;
		case R.id.finish_img:
			mPopupWindow.dismiss();
			break;
		case R.id.head_portrait_img:
			changeActivity(PersonalDataModifActivity.class);
			break;
		case R.id.dynamic_rl:
			mPopupWindow.dismiss();
			break;
		case R.id.history_rl:
			changeActivity(HistoryActivity.class);
			break;
		case R.id.remind_rl:
			changeActivity(RemindActivity.class);
			break;
		case R.id.friends_rl:
			changeActivity(FriendsActivity.class);
			break;
		case R.id.setting_rl:
			changeActivity(SettingActivity.class);
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a press at 10,000 ms shows the toast and records that time. A press at
			// 11,000 ms is 1,000 ms later, within 1,500, so the app goes home; one at 12,000 ms
			// would show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 1500) {
				ToastUtils.makeShortText(getString(R.string.EXIT_APP));
				exitTime = System.currentTimeMillis();
			} else {
				// The task moves to the background and the home screen starts, so this activity
				// stays alive instead of finishing.
				this.moveTaskToBack(false);
				Intent home = new Intent(Intent.ACTION_MAIN);  
				home.addCategory(Intent.CATEGORY_HOME); 
				startActivity(home);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
