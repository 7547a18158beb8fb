/*
 * Lists the user's reminder alarms from the alarm store and lets the user add, edit, delete, hide
 * or reset them. Alarms with a non-empty alert go to the medicine list and all others to the drink
 * list, and the intent's remind_type chooses which list is shown. A header switch writes a
 * per-type disable preference, and a footer link restores the default schedule. When a details
 * screen returns result code 222, the enabled drink alarm times are sent to the bound BLE service
 * in two four-slot groups. initData calls the adapter, so initProcess must create it before the
 * first onResume reload.
 */
package com.garvetia.waterever.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.bluetooth.ble.CommandManager;
import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.ui.SwitchButton;
import com.garvetia.waterever.ui.TwoButtonDialog;
import com.garvetia.waterever.ui.alarm.Alarm;
import com.garvetia.waterever.ui.alarm.Alarms;
import com.garvetia.waterever.ui.alarm.Log;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenu;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenuCreator;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenuItem;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenuListView;
import com.garvetia.waterever.utils.GeneralUtil;
import com.garvetia.waterever.utils.NotificationsUtils;
import com.garvetia.waterever.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for one reminder type; it also handles clicks on the footer's restore link through
 * onClick.
 */
public class DrinkRemindActivity extends BaseActivityGarvetia implements View.OnClickListener {
    /**
     * Drink alarms (empty or null alert). Both lists are cleared and refilled by every initData,
     * and the adapter holds one of them by reference.
     */
    private List<Alarm> mList = new ArrayList<Alarm>();
    /**
     * Medicine alarms, those whose alert text is non-empty.
     */
    private List<Alarm> mList1 = new ArrayList<Alarm>();
    private SwipeMenuListView mListView;
    private AlarmAdapter adapter;
    private TextView mDefaultSettingTv;
    private PreferencesWrapper preferencesWrapper;
    private SwitchButton closeSwitch;

    public static final String PREFERENCES = "AlarmClock";
    /**
     * Cursor from the most recent initData, kept in a field so onDestroy can reach it.
     */
    private Cursor mCursor;
    private TextView mRemindMsgTv;
    private int curRemindType = -1;//1为吃药提醒

    @Override
    protected int initLayoutID() {
        return R.layout.drink_remind_activity1;
    }

    @Override
    protected void initView() {
        // Holds the drink_remind_disable and medicine_remind_disable flags that the header switch
        // controls.
        preferencesWrapper = new PreferencesWrapper(this);
        setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adds a new alarm: only the reminder type is passed and no alarm_id, with request code 0,
        // so the result comes back through onActivityResult.
        setRightIcon(R.drawable.add_remind_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrinkRemindActivity.this, DrinkRemindDetailsActivity.class);
                intent.putExtra("remind_type", curRemindType);
                changeActivityForResult(intent, 0);
            }
        });

        mListView = (SwipeMenuListView) findViewById(R.id.drink_listview);
        // The header is inflated without a parent and becomes list position 0, so row clicks
        // subtract one to reach the data index.
        LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.drink_remind_header, null);
        closeSwitch = (SwitchButton) hearderViewLayout.findViewById(R.id.close_switch1);
        mRemindMsgTv = (TextView) hearderViewLayout.findViewById(R.id.remind_msg_tv);
        mListView.addHeaderView(hearderViewLayout);

        LinearLayout footViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.drink_remind_foot_view, null);
        mDefaultSettingTv = (TextView) footViewLayout.findViewById(R.id.default_setting_tv);
        // Passing false makes the footer unselectable, so it fires no item click; its text view
        // gets the restore listener in initViewListener.
        mListView.addFooterView(footViewLayout, null, false);

        // BIND_AUTO_CREATE starts the service if needed; mWatereverBleService is set only after
        // onServiceConnected runs.
        Intent bindIntent = new Intent(this,
                WatereverBLEService.class);
        bindService(bindIntent, mWatereverBLEServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initViewListener() {
        // If notifications are off for this app, a dialog offers to open the app's system details
        // page; cancel just leaves the dialog.
        boolean notificationEnabled = NotificationsUtils.isNotificationEnabled(this);
        if (!notificationEnabled) {
            {
                final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this, R.style.dialog);
                twoButtonDialog.show();
                twoButtonDialog.setDialogMsg(getResources().getString(R.string.open_notice));
                twoButtonDialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
                    @Override
                    public void buttonOkClick() {
                        try {
                            Intent intent = new Intent();
                            // The standard app-details settings action needs a package: URI naming
                            // this app; any failure to start it is caught and only printed.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void buttonCancelClick() {
                    }
                });

            }
        }


        Log.w("isNotificationEnabled " + notificationEnabled);
        mDefaultSettingTv.setOnClickListener(this);
        // Opens the tapped alarm for editing. Position counts the header, so tapping the first
        // alarm row gives position 1 and list index 0.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(DrinkRemindActivity.this, DrinkRemindDetailsActivity.class);
                if (curRemindType == 0) {
                    intent.putExtra("alarm_id", mList.get(position - 1).id);
                } else {
                    intent.putExtra("alarm_id", mList1.get(position - 1).id);
                }
                intent.putExtra("remind_type", curRemindType);
                changeActivityForResult(intent, 0);
            }
        });
        // Checked means disabled. The flag is committed at once and initData reloads, so the list
        // empties or refills right away while the stored alarms stay unchanged.
        closeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (curRemindType == 1) {
                    preferencesWrapper.setBooleanValueAndCommit("medicine_remind_disable", isChecked);
                } else {
                    preferencesWrapper.setBooleanValueAndCommit("drink_remind_disable", isChecked);
                }
                initData();
            }
        });
        // Index 0 is the only swipe item, the delete button built in initProcess. The alarm is
        // removed from the store and the list is rebuilt from it.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (curRemindType == 0) {
                            Alarms.deleteAlarm(DrinkRemindActivity.this, mList.get(position).id);
                        } else {
                            Alarms.deleteAlarm(DrinkRemindActivity.this, mList1.get(position).id);
                        }
                        initData();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds both lists from the full alarm cursor in cursor order. An alarm with alert "" or
     * null goes to mList, and any other alert sends it to mList1. If the current type's disable
     * flag is set, that list is emptied before being handed to the adapter, so the screen shows no
     * rows even though alarms still exist.
     */
    private void initData() {
        Log.w("initData");
        mCursor = Alarms.getAlarmsCursor(getContentResolver());
        mList.clear();
        mList1.clear();
        // moveToFirst returns false on an empty cursor, which skips the loop and leaves both lists
        // empty.
        if (mCursor.moveToFirst()) {
            do {
                final Alarm alarm = new Alarm(mCursor);
                if (StringUtil.isNotEmpty(alarm.alert) && alarm.alert != null) {
                    mList1.add(alarm);
                } else {
                    mList.add(alarm);
                }
            } while (mCursor.moveToNext());
        }

        // Each row is copied into an Alarm object first, so the cursor can be closed before the
        // lists are used.
        mCursor.close();

        // Type 1 shows medicine alarms; every other value, including the default -1, shows drink
        // alarms.
        if (curRemindType == 1) {
            if (preferencesWrapper.getBooleanValue("medicine_remind_disable", false)) {
                mList1.clear();
            }
            adapter.setData(mList1);
        } else {
            if (preferencesWrapper.getBooleanValue("drink_remind_disable", false)) {
                mList.clear();
            }
            adapter.setData(mList);
        }
        // The adapter keeps a reference to the field list, so clearing and refilling it in place
        // and then notifying is enough to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initProcess() {
        // The type comes only from the launching intent; -1 when absent.
        curRemindType = getIntent().getIntExtra("remind_type", -1);
        // Builds each swipe menu with a single delete item 90 dp wide. That item is index 0 in
        // onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3f, 0x25)));
                deleteItem.setWidth(GeneralUtil.dp2px(DrinkRemindActivity.this, 90));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(getResources().getColor(
                        R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // The adapter must exist before onResume calls initData, which uses it without a null
        // check.
        adapter = new AlarmAdapter(this);
        mListView.setAdapter(adapter);
        // Animation is off while the stored flag is applied, so the switch starts in its saved
        // position without animating, and is turned back on afterwards.
        closeSwitch.setAnim(false);
        if (curRemindType == 1) {
            setTopTitle(R.string.medicine_remind);
            mRemindMsgTv.setText(R.string.remind_msg1);
            closeSwitch.setChecked(preferencesWrapper.getBooleanValue("medicine_remind_disable", false));
        } else {
            setTopTitle(R.string.drink_remind);
            mRemindMsgTv.setText(R.string.remind_msg);
            closeSwitch.setChecked(preferencesWrapper.getBooleanValue("drink_remind_disable", false));
        }
        closeSwitch.setAnim(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_setting_tv:
                //恢复默认设置
                final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this, R.style.dialog);
                twoButtonDialog.show();
                twoButtonDialog.setDialogMsg(getResources().getString(R.string.confirm_restore_default_schedule));
                twoButtonDialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
                    @Override
                    public void buttonOkClick() {
                        // For medicine only the medicine alarms are removed and none are
                        // recreated. The disable switch is reset to off first, which reloads
                        // mList1 with every medicine alarm, including those hidden while it was on.
                        if (curRemindType == 1) {//删除所有吃药闹钟
                            closeSwitch.setChecked(false);
                            for (int i = 0; i < mList1.size(); i++) {
                                Alarms.deleteAlarm(DrinkRemindActivity.this, mList1.get(i).id);
                            }
                        } else {
                            // For drink reminders, the stored drink alarms are replaced with the
                            // fixed eight-alarm schedule.
                            defaultSetting();
                        }
                        // Reloads so the screen shows the store after the deletions or
                        // re-creation.
                        initData();
                    }

                    @Override
                    public void buttonCancelClick() {
                        // Cancel only closes the dialog; nothing is changed.
                        twoButtonDialog.dismiss();
                    }
                });
                break;
        }
    }


    /**
     * Resets the switch to enabled, deletes every drink alarm, then adds eight fixed drink alarms
     * at 6:30, 8:30, 11:00, 12:50, 15:00, 18:00, 19:30 and 21:30. Each one repeats on every day,
     * is enabled, vibrates, has times = 10 and takes its label from resources. All eight share the
     * same DaysOfWeek instance.
     */
    private void defaultSetting() {
        closeSwitch.setChecked(false);
        // Deletes the drink alarms only, which the switch reset above has just reloaded into
        // mList; the medicine alarms stay.
        for (int i = 0; i < mList.size(); i++) {
            Alarms.deleteAlarm(this, mList.get(i).id);
        }

        //周一到周日
        final Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(127);
        //添加8个闹钟
        {
            // Ids 1 to 8 are set explicitly on the new alarms; how addAlarm treats a preset id is
            // up to Alarms.
            Alarm alarm = new Alarm();
            alarm.id = 1;
            alarm.hour = 6;
            alarm.minutes = 30;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint1);
            alarm.times = 10;
            // Only this first alarm sets alert explicitly; the other seven keep whatever value the
            // no-argument Alarm constructor gives them.
            alarm.alert = "";//默认为喝水闹钟
            Alarms.addAlarm(this, alarm);
        }

        {
            Alarm alarm = new Alarm();
            alarm.id = 2;
            alarm.hour = 8;
            alarm.minutes = 30;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint2);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }

        {
            Alarm alarm = new Alarm();
            alarm.id = 3;
            alarm.hour = 11;
            alarm.minutes = 0;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint3);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }

        {
            Alarm alarm = new Alarm();
            alarm.id = 4;
            alarm.hour = 12;
            alarm.minutes = 50;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint4);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }
        {
            Alarm alarm = new Alarm();
            alarm.id = 5;
            alarm.hour = 15;
            alarm.minutes = 0;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint5);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }

        {
            Alarm alarm = new Alarm();
            alarm.id = 6;
            alarm.hour = 18;
            alarm.minutes = 0;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint6);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }

        {
            Alarm alarm = new Alarm();
            alarm.id = 7;
            alarm.hour = 19;
            alarm.minutes = 30;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint7);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }

        {
            Alarm alarm = new Alarm();
            alarm.id = 8;
            alarm.hour = 21;
            alarm.minutes = 30;
            alarm.daysOfWeek = mDaysOfWeek;
            alarm.time = 0;
            alarm.enabled = true;
            alarm.vibrate = true;
            alarm.label = getResources().getString(R.string.drink_default_hint8);
            alarm.times = 10;
            Alarms.addAlarm(this, alarm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 222) {//同步已开启的喝水提醒时间到设备
            Log.w("onActivityResult");
            // A local list that shadows the field; it collects enabled alarms with an empty or
            // null alert, in cursor order.
            List<Alarm> mList = new ArrayList<Alarm>();

            Cursor mCursor = Alarms.getAlarmsCursor(getContentResolver());
            if (mCursor.moveToFirst()) {
                do {
                    final Alarm alarm = new Alarm(mCursor);
                    if ((!StringUtil.isNotEmpty(alarm.alert) || alarm.alert == null) && alarm.enabled) {
                        mList.add(alarm);
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            // Each alarm adds its hour and then its minutes through int2DecStr. Slot group 0–3 is
            // sent with "01" and group 4–7 with "02", and empty slots are filled with "ffff".
            String cmdStr = "";
            // Worked cases: with 10 enabled alarms the first eight fill both groups and the rest
            // are not sent. With 6, alarms 0–3 fill "01", and alarms 4–5 plus two "ffff" fill
            // "02". With 2, "01" gets the two alarms plus two "ffff", and "02" is four "ffff".
            // With none, nothing is sent.
            if (mList.size() >= 8) {
                for (int i = 0; i < 4; i++) {
                    Alarm alarm = mList.get(i);
                    cmdStr = cmdStr + CommandManager.int2DecStr(alarm.hour) + CommandManager.int2DecStr(alarm.minutes);
                }
                // Uses the service reference stored by onServiceConnected.
                mWatereverBleService.outCommandProcessor.setReminderTime(cmdStr, "01");
                cmdStr = "";
                for (int i = 4; i < 8; i++) {
                    Alarm alarm = mList.get(i);
                    cmdStr = cmdStr + CommandManager.int2DecStr(alarm.hour) + CommandManager.int2DecStr(alarm.minutes);
                }
                mWatereverBleService.outCommandProcessor.setReminderTime(cmdStr, "02");
            } else if (mList.size() >= 4) {
                for (int i = 0; i < 4; i++) {
                    Alarm alarm = mList.get(i);
                    cmdStr = cmdStr + CommandManager.int2DecStr(alarm.hour) + CommandManager.int2DecStr(alarm.minutes);
                }
                mWatereverBleService.outCommandProcessor.setReminderTime(cmdStr, "01");
                cmdStr = "";
                for (int i = 4; i < 8; i++) {
                    if (i < mList.size()) {
                        Alarm alarm = mList.get(i);
                        cmdStr = cmdStr + CommandManager.int2DecStr(alarm.hour) + CommandManager.int2DecStr(alarm.minutes);
                    } else {
                        cmdStr = cmdStr + "ffff";
                    }
                }
                mWatereverBleService.outCommandProcessor.setReminderTime(cmdStr, "02");

            } else if (mList.size() > 0) {
                for (int i = 0; i < 4; i++) {
                    if (i < mList.size()) {
                        Alarm alarm = mList.get(i);
                        cmdStr = cmdStr + CommandManager.int2DecStr(alarm.hour) + CommandManager.int2DecStr(alarm.minutes);
                    } else {
                        cmdStr = cmdStr + "ffff";
                    }
                }
                mWatereverBleService.outCommandProcessor.setReminderTime(cmdStr, "01");
                cmdStr = "";
                for (int i = 4; i < 8; i++) {
                    cmdStr = cmdStr + "ffff";
                }
                mWatereverBleService.outCommandProcessor.setReminderTime(cmdStr, "02");
            }
        }
        // The superclass is called for every result, including those other than 222.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows whichever list setData last received and reads it directly, so the activity's in-place
     * changes show after notifyDataSetChanged.
     */
    private class AlarmAdapter extends BaseAdapter {
        private List<Alarm> mData;

        private Context mContext;

        public AlarmAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Before the first setData there is no list, so the adapter reports zero rows.
            return mData == null ? 0 : mData.size();
        }

        public void setData(List<Alarm> list) {
            this.mData = list;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the Alarm object's hashCode, not its stored alarm id.
            return mData.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_time,
                        parent, false);
                holder.alarmTime = (TextView) convertView.findViewById(R.id.alarm_clock_tv);
                holder.daysOfWeekView = (TextView) convertView.findViewById(R.id.days_of_week_tv);
                holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.alarm_clock_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Alarm alarm = mData.get(position);
            // Only the hour and minute of today's calendar are replaced, and the chosen pattern
            // formats just those two fields.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarm.hour);
            c.set(Calendar.MINUTE, alarm.minutes);

            final String mFormat;
            // The pattern follows Alarms.get24HourMode, so a change to that setting shows the next
            // time rows are drawn.
            if (Alarms.get24HourMode(mContext)) {
                mFormat = "kk:mm";
            } else {
                mFormat = "hh:mm";
            }
            final CharSequence newTime = DateFormat.format(mFormat, c);
            //设置闹钟时间
            holder.alarmTime.setText(newTime);
            //设置提示标签
            holder.daysOfWeekView.setText(alarm.label);
            // Enabled alarms get the white selector and disabled ones the gray one, so a state
            // change shows as a background change.
            if (alarm.enabled) {
                holder.mRelativeLayout.setBackgroundResource(R.drawable.white_color_selector);
            } else {
                holder.mRelativeLayout.setBackgroundResource(R.drawable.gray_color_selector);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView alarmTime;
            public TextView daysOfWeekView;
            public RelativeLayout mRelativeLayout;
        }
    }

    WatereverBLEService mWatereverBleService;
    /**
     * Casts the binder to WatereverBLEService.LocalBinder to get the service object.
     * onServiceDisconnected leaves the stored reference unchanged.
     */
    private ServiceConnection mWatereverBLEServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            AppContext.logInfo("WatereverBLEServiceConnection");
            mWatereverBleService = ((WatereverBLEService.LocalBinder) rawBinder)
                    .getService();
        }

        public void onServiceDisconnected(ComponentName classname) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCursor.deactivate();
        if (mWatereverBLEServiceConnection != null) {
            unbindService(mWatereverBLEServiceConnection);
        }
    }
}
