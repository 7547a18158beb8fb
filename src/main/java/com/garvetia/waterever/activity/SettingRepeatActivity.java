/*
 * Lets the user pick the weekdays an alarm repeats on and hands the edited alarm back as an
 * activity result. initProcess reads the Alarm parcel from the starting intent, keeps its
 * DaysOfWeek and mirrors it onto seven check boxes. Each box listener writes its state straight
 * into that DaysOfWeek at a fixed index, from Monday 0 to Sunday 6. Both the toolbar back arrow
 * and the hardware back key call exit, which places the alarm in a result intent, and then finish.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.ui.alarm.Alarm;

public class SettingRepeatActivity extends BaseActivityGarvetia{

	private CheckBox mSundayCb, mMondayCb, mTuesdayCb, mWednesdayCb,
			mThursdayCb, mFridayCb, mSaturdayCb;
	/**
	 * Seven slots, one per weekday in DaysOfWeek order starting with Monday; setDaysWeekChecked
	 * replaces this array with the one the alarm returns.
	 */
	private boolean[] checkedItems = new boolean[] { false, false, false, false,
			false, false, false };
	private Alarm alarm;
	/**
	 * Holds the same object as alarm.daysOfWeek, so listener edits change the alarm's field
	 * directly; exit assigns it back as well.
	 */
	private Alarm.DaysOfWeek mDaysOfWeek;

	@Override
	protected int initLayoutID() {
		return R.layout.setting_repeat_remind_activity;
	}

	@Override
	protected void initView() {
		setTopTitle(R.string.repeat);
		setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
				finish();
			}
		});
		
		mSundayCb = (CheckBox) findViewById(R.id.sunday_cb);
		mMondayCb = (CheckBox) findViewById(R.id.monday_cb);
		mTuesdayCb = (CheckBox) findViewById(R.id.tuesday_cb);
		mWednesdayCb = (CheckBox) findViewById(R.id.wednesday_cb);
		mThursdayCb = (CheckBox) findViewById(R.id.thursday_cb);
		mFridayCb = (CheckBox) findViewById(R.id.friday_cb);
		mSaturdayCb = (CheckBox) findViewById(R.id.saturday_cb);
	}
	
	/**
	 * Packs the edited alarm under add_alarm_data with result code 111. setResult only records the
	 * result, so each caller still calls finish to deliver it.
	 */
	private void exit(){
		alarm.daysOfWeek = mDaysOfWeek;
		Intent intent = new Intent(this,DrinkRemindDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("add_alarm_data", alarm);
		intent.putExtras(bundle);
		setResult(111, intent);
	}
	
	/**
	 * Index 6 is Sunday, not 0: an array true only at index 6 checks just the Sunday box.
	 * setChecked fires a registered box listener only when the box's state changes, and that
	 * listener writes the same value back into mDaysOfWeek.
	 */
	private void setDaysWeekChecked(Alarm.DaysOfWeek curDaysOfWeek){
		checkedItems = curDaysOfWeek.getBooleanArray();
		mMondayCb.setChecked(checkedItems[0]);
		mTuesdayCb.setChecked(checkedItems[1]);
		mWednesdayCb.setChecked(checkedItems[2]);
		mThursdayCb.setChecked(checkedItems[3]);
		mFridayCb.setChecked(checkedItems[4]);
		mSaturdayCb.setChecked(checkedItems[5]);
		mSundayCb.setChecked(checkedItems[6]);
	}

	@Override
	protected void initViewListener() {
		mSundayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				// Sunday is stored at index 6, matching the order setDaysWeekChecked reads.
				mDaysOfWeek.set(6,isChecked);
			}
		});

		mMondayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				mDaysOfWeek.set(0,isChecked);
			}
		});

		mTuesdayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				mDaysOfWeek.set(1,isChecked);
			}
		});

		mWednesdayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				mDaysOfWeek.set(2,isChecked);
			}
		});

		mThursdayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				mDaysOfWeek.set(3,isChecked);
			}
		});

		mFridayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				mDaysOfWeek.set(4,isChecked);
			}
		});

		mSaturdayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				mDaysOfWeek.set(5,isChecked);
			}
		});
	}

	@Override
	protected void initProcess() {
		alarm = getIntent().getParcelableExtra("alarm_data");
		// With no alarm there is nothing to edit, so the screen closes. mDaysOfWeek must be set
		// before setDaysWeekChecked because the box listeners dereference it.
		if(alarm == null){
			finish();
		}else{
			mDaysOfWeek = alarm.daysOfWeek;
			setDaysWeekChecked(mDaysOfWeek);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed here so the result is set before finishing; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
