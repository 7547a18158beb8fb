/*
 * Edits one reminder: a drink reminder when the remind_type extra is 0, a medicine reminder when
 * it is 1. It holds a time, repeat days, a label and an on/off switch. initProcess reads the
 * alarm_id and remind_type extras, then either builds a new Alarm that repeats every day or loads
 * the stored one and copies it into the views through updatePrefs. The shared mOriginalAlarm is
 * what the repeat screen receives and sends back, what saveAlarm fills from the views, and what
 * the delete action removes. Done checks the label, saves through Alarms.addAlarm or
 * Alarms.setAlarm, and finishes with result 222.
 */
package com.garvetia.waterever.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.ui.AlertOneButtonDialog;
import com.garvetia.waterever.ui.SwitchButton;
import com.garvetia.waterever.ui.TwoButtonDialog;
import com.garvetia.waterever.ui.alarm.Alarm;
import com.garvetia.waterever.ui.alarm.Alarms;
import com.garvetia.waterever.ui.alarm.Log;
import com.garvetia.waterever.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加喝水提醒、吃药提醒
 *
 */
public class DrinkRemindDetailsActivity extends BaseActivityGarvetia implements View.OnClickListener {
    /**
     * Id from the alarm_id extra; -1 means a new reminder until saveAlarm copies back the id of
     * the added alarm.
     */
    private int mId;
	private TextView mDaysOfWeekViewTv;
    /**
     * Working copy of the reminder being edited; it is replaced wholesale when the repeat screen
     * returns.
     */
    private Alarm mOriginalAlarm;
    private TextView mAlarmContentTv;
    private RelativeLayout mRepeatSettingRl,mCloseRemindRl,mDeleteRemindRl;
    private TimePicker mTimePicker;
    private SwitchButton mCloseSwitch;
    /**
     * 0 selects drink behaviour and 1 selects medicine behaviour; -1 until initProcess reads the
     * extra.
     */
    private int curRemindType=-1;
    @Override
    protected int initLayoutID() {
        return R.layout.add_drink_remind_activity;
    }
    //获取所有已开启且无铃声标记的提醒，并打印到日志
    private void setRemindTime() {
    	List<Alarm> mList=new ArrayList<Alarm>();
    	// The cursor is walked from the first row and closed after the loop whether or not any row
    	// matched.
    	Cursor mCursor=Alarms.getAlarmsCursor(getContentResolver());
    	if(mCursor.moveToFirst()){
    		do{
    			Alarm alarm = new Alarm(mCursor);
    			if(!StringUtil.isNotEmpty(alarm.alert)||alarm.alert==null){
    					if(alarm.enabled)
    					mList.add(alarm);
    			}
    		}while(mCursor.moveToNext());
    	}
    	mCursor.close();
    	for(int i=0;i<mList.size();i++){
    		Alarm alarm=mList.get(i);
    		Log.w(alarm.label+" "+alarm.enabled);
    	}
	}
	@Override
    protected void initView() {
        setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final DrinkRemindDetailsActivity activity=this;
        setRightLabel(R.string.done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only drink reminders must have content: empty text or the untouched placeholder
				// is rejected. For example, a new drink reminder left as is shows this dialog,
				// while a new medicine reminder already holds the time_to_medicine text and saves
				// at once.
				if(curRemindType==0&&(mAlarmContentTv.getText().toString().equals("")||mAlarmContentTv.getText().toString().equals(getResources().getString(R.string.please_add_remind_content)))){
					new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.please_add_remind_content)).
			        setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			        }).show();
				}else{
					// Save before setResult and finish so the caller sees the stored alarm when it
					// handles result 222.
					saveAlarm();
					setResult(222);
					finish();
				}
			}
		});
        mAlarmContentTv=(TextView)findViewById(R.id.alarm_content_tv);
        mRepeatSettingRl=(RelativeLayout)findViewById(R.id.repeat_setting_rl);
        mCloseSwitch=(SwitchButton)findViewById(R.id.close_remind_switch);
        mTimePicker=(TimePicker)findViewById(R.id.timePicker);
        mDaysOfWeekViewTv=(TextView)findViewById(R.id.days_of_weekView_tv);
        mCloseRemindRl=(RelativeLayout)findViewById(R.id.close_remind_rl);
        mDeleteRemindRl=(RelativeLayout)findViewById(R.id.delete_remind_rl);
    }

    @Override
    protected void initViewListener() {
        mRepeatSettingRl.setOnClickListener(this);
        mAlarmContentTv.setOnClickListener(this);
        mDeleteRemindRl.setOnClickListener(this);
    }

    @Override
    protected void initProcess() {
        Intent intent=getIntent();
        mId=intent.getIntExtra("alarm_id", -1);
        curRemindType=intent.getIntExtra("remind_type", -1);
        // Any type other than 0, including the -1 default, gets the medicine title.
        if(curRemindType==0){
        	setTopTitle(R.string.add_drink_remind);
        }else{
        	setTopTitle(R.string.add_medicine_remind);
        }
        Alarm alarm;
        Log.w("In SetAlarm, alarm id = " + mId);
        if (mId == -1) {
        	alarm=new Alarm();
        	//新增闹钟时，默认为每天循环
            alarm.daysOfWeek=new Alarm.DaysOfWeek(127);
            // A new reminder hides the row holding the close switch, so it is saved enabled unless
            // the switch was already checked.
            mCloseRemindRl.setVisibility(View.GONE);
            mDaysOfWeekViewTv.setText(alarm.daysOfWeek.toString(this, false));
            mAlarmContentTv.setTextColor(Color.parseColor("#999999"));
            if(curRemindType==1){
            	mAlarmContentTv.setText(getResources().getString(R.string.time_to_medicine));
            }else{
            	mAlarmContentTv.setText(getResources().getString(R.string.please_add_remind_content));
            }
        } else {
            alarm = Alarms.getAlarm(getContentResolver(), mId);
            // A stored id with no matching alarm ends the screen before mOriginalAlarm is set, so
            // no later handler runs on a null alarm.
            if(alarm==null){
            	finish();
            	return;
            }
            updatePrefs(alarm);
        }
        mOriginalAlarm=alarm;
        mTimePicker.setIs24HourView(true);
    }
    
    /**
     * Copies a stored alarm into the views; the switch shows the inverse of enabled, so checked
     * means the reminder is turned off.
     */
    private void updatePrefs(Alarm alarm) {
        mAlarmContentTv.setText(alarm.label);
        mTimePicker.setCurrentHour(alarm.hour);
        mTimePicker.setCurrentMinute(alarm.minutes);
        // Animation is turned off just for this programmatic setChecked and turned back on
        // afterwards, so only user toggles animate.
        mCloseSwitch.setAnim(false);
        mCloseSwitch.setChecked(!alarm.enabled);
        mCloseSwitch.setAnim(true);
        mDaysOfWeekViewTv.setText(alarm.daysOfWeek.toString(this, false));
    }
    
    /**
     * Writes the view state into mOriginalAlarm and stores it: it is added when the id is -1 and
     * updated otherwise.
     */
    private void saveAlarm() {
        mOriginalAlarm.id=mId;
        mOriginalAlarm.hour=mTimePicker.getCurrentHour();
        mOriginalAlarm.minutes=mTimePicker.getCurrentMinute();
        mOriginalAlarm.label=mAlarmContentTv.getText().toString();
        // Inverted because the switch stands for closing the reminder.
        mOriginalAlarm.enabled=!mCloseSwitch.isChecked();
        if(mOriginalAlarm.id==-1){
        	mOriginalAlarm.vibrate=true;
			// The alert field marks the type: "0" for medicine reminders and "" for all others;
			// both branches set it the same way.
			if(curRemindType==1){
	        	mOriginalAlarm.alert="0";
	        }else{
	        	mOriginalAlarm.alert="";
	        }
			Alarms.addAlarm(this, mOriginalAlarm);
			// Copying the id back after the add means that, if the add stores an id on the alarm,
			// a second save from this screen updates it instead of adding again.
			mId=mOriginalAlarm.id;
		}else{
			if(curRemindType==1){
	        	mOriginalAlarm.alert="0";
	        }else{
	        	mOriginalAlarm.alert="";
	        }
			Alarms.setAlarm(this, mOriginalAlarm);
		}
    }

    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeat_setting_rl:
			//重复
			Intent intent=new Intent(this,SettingRepeatActivity.class);
			Bundle mBundle=new Bundle();
			// The whole current alarm goes to the repeat screen under alarm_data; request code
			// 111.
			mBundle.putParcelable("alarm_data", mOriginalAlarm);
			intent.putExtras(mBundle);
			changeActivityForResult(intent, 111);
			break;
		case R.id.alarm_content_tv:
			final AlertOneButtonDialog alertDialog=new AlertOneButtonDialog(this,R.style.dialog);
			alertDialog.show();
			// Drink reminders open with an empty field and a grey placeholder; other types start
			// from the current label so it can be edited.
			if(curRemindType==0){
				alertDialog.setDialogMsgPlacehold(getResources().getString(R.string.please_add_remind_content), "#999999");
				alertDialog.setDialogMsgColor("#1e1e1e");
			}else{
				alertDialog.setDialogMsg(mAlarmContentTv.getText().toString());
			}
			alertDialog.setDialogOnClickListener(new AlertOneButtonDialog.dialogButtonClick() {
				@Override
				public void buttonOkClick() {
					// Only the OK button copies the dialog text into the label; nothing is saved
					// until Done.
					mAlarmContentTv.setText(alertDialog.getDialogMsg());
				}
			});
			break;
		case R.id.delete_remind_rl:
			final TwoButtonDialog twoButtonDialog=new TwoButtonDialog(this,R.style.dialog);
			twoButtonDialog.show();
			twoButtonDialog.setDialogMsg(getResources().getString(R.string.confirm_delete_schedule));
			twoButtonDialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
				@Override
				public void buttonOkClick() {
					//删除提醒
					Alarms.deleteAlarm(DrinkRemindDetailsActivity.this, mOriginalAlarm.id);
					finish();
				}

				@Override
				public void buttonCancelClick() {
					twoButtonDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is checked: only a result of 111 replaces
		// mOriginalAlarm with the add_alarm_data extra and refreshes the repeat text; any other
		// result keeps the current alarm.
		if(resultCode==111){
			mOriginalAlarm=data.getParcelableExtra("add_alarm_data");
			mDaysOfWeekViewTv.setText(mOriginalAlarm.daysOfWeek.toString(this, false));
		}
	}
}
