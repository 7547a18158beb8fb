/*
 * Drives the home screen of a smart-cup app. It shows the current cup's name, today's drinking
 * total and its percentage of the goal, the water temperature, the next drink and medicine
 * reminders, a monthly drinking chart, and a blurred sidebar menu. initView finds the views,
 * initViewListener attaches handlers, and initProcess picks a cup and binds WatereverBLEService.
 * Each onResume rebuilds the reminders and then calls initMainData, which reloads the title and
 * the day and month data from the cloud service or from stored preferences. Broadcasts from the
 * service update the title, trigger uploads of unsynced drink records and carry temperature
 * readings, and blocks that command the cup lock on SYN_FLAG.
 */
package com.garvetia.waterever.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.ActivityManager;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;
import com.garvetia.waterever.common.ble.BluetoothUtils;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.internet.InternetUtils;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.plugin.SharePlugin;
import com.garvetia.waterever.ui.OneButtonDialog;
import com.garvetia.waterever.ui.TwoButtonDialog;
import com.garvetia.waterever.ui.alarm.Alarm;
import com.garvetia.waterever.ui.alarm.Alarms;
import com.garvetia.waterever.ui.ruler.MonthColumnchart1;
import com.garvetia.waterever.ui.ruler.OnValueChangeListener;
import com.garvetia.waterever.utils.BlurBackground;
import com.garvetia.waterever.utils.GeneralUtil;
import com.garvetia.waterever.utils.StringUtil;
import com.garvetia.waterever.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the menu icon, the share icon and every sidebar item route
 * through one switch on the view id in onClick.
 */
public class MainActivity extends BaseActivityGarvetia implements View.OnClickListener {
    /**
     * Lock for every block that checks the cup connection and then sends it a command, so
     * onResume, the sync button and the temperature broadcast cannot interleave those calls; as a
     * static constant it is one monitor shared by all instances.
     */
    private static final String SYN_FLAG = "SYN_FLG";
    private RoundedImageView headPortraitImg;
    private PopupWindow mPopupWindow;
    private TextView userNameTv;
    private ImageView shareImg;
    private TextView mTxtDrinkTotal;
    private TextView mTxtDrinkObj; // 饮水目标
    private MonthColumnchart1 monthColumnchart1;    // 月饮水柱状图
    private TextView mMonthValueTv; //月饮水记录
    private TextView mWaterTemperature;
    private RelativeLayout mMonthColumnChartRl;// 月饮水图表RelativeLayout
    private TextView mNotDrinkWaterRecordTv; //未饮用水记录
    private LinearLayout remindLl;// 中间的提示信息
    private TextView drinkRemindTimeTv;// 喝水时间提示
    private TextView takeMedicineTv;// 吃药时间提示
    private LinearLayout drinkRemindLl;// 喝水提醒
    private LinearLayout takeMedicineLl;// 吃药提醒
    private PreferencesWrapper preferencesWrapper;
    private ImageView sidebarImg;   // 侧边栏图片
    private TextView titleName; // 顶部标题
    private ImageView syncImg;  // 同步图片
    private Animation operatingAnim;    // 图片是否需要动画
    private TwoButtonDialog networkDialog;
    private SharePlugin sharePlugin;
    /**
     * Cup named in the title. It is taken from the application's current device, or else from the
     * first device stored for the logged-in user, which is then also made the application's
     * current device.
     */
    private PintoDevice mCurrentDevice = null;
    private List<PintoDevice> mDeviceList = null;
    /**
     * Bound BLE service. It is null until onServiceConnected stores it, and is set back to null
     * after unbinding in onDestroy or on a device change, so callers test it for null before use.
     */
    private WatereverBLEService mWatereverBleService = null;
    /**
     * Month chart labels (two characters, a slash, the rest of the day part) mapped to volumes as
     * strings, in the order the report's keys are iterated. It is rebuilt on each successful month
     * report and read by the month value click to choose a default day.
     */
    private LinkedHashMap<String, String> map;
    private boolean userLoginOldStatus = false; // 用户是否登录的旧标记
    /**
     * Last temperature reading from the cup, treated as Celsius by showWaterTemperature; 9999
     * marks that no reading has arrived yet, so onResume skips the display.
     */
    private int waterTemperatureInC = 9999;
    /**
     * True while an upload started by doDataUploadAndRefresh is pending. It is cleared when there
     * is nothing to upload, on success and on failure, so overlapping sync requests do nothing in
     * the meantime.
     */
    private boolean bDataUploadFlag = false;
    /**
     * Label of the bar picked in the month chart. It stays empty until a bar is chosen, which
     * sends the month value click down its default branch.
     */
    private String curDate = "";

    @Override
    protected int initLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Binds the @OnClick method through the generated view binder, which looks up the
        // synchronize view in this activity's layout and attaches a debounced listener to it.
        ButterKnife.bind(this);
        preferencesWrapper = new PreferencesWrapper(this);
        shareImg = findViewById(R.id.rightImageView);
        titleName = findViewById(R.id.titleName);
        sidebarImg = findViewById(R.id.leftImageView);
        mWaterTemperature = findViewById(R.id.water_temperature_tv);
        syncImg = findViewById(R.id.sync_img);
        mTxtDrinkTotal = findViewById(R.id.waterever_home_drink_total);
        mTxtDrinkObj = findViewById(R.id.home_drink_object);
        // Percentage text starts at 0% and is then animated towards the real value by the count
        // handlers.
        mTxtDrinkStat = findViewById(R.id.percent_tv);
        mTxtDrinkStat.setText("0%");
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);// 同步数据图片动画
        // A linear interpolator keeps the sync icon spinning at a steady speed instead of easing
        // in and out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);// 同步数据图片动画插入器
        mMonthColumnChartRl = findViewById(R.id.month_columnchart_rl);
        monthColumnchart1 = findViewById(R.id.month_columnchart);
        mMonthValueTv = findViewById(R.id.month_value_tv);
        mNotDrinkWaterRecordTv = findViewById(R.id.not_drink_water_record_tv);
        remindLl = findViewById(R.id.middle_linearLayout);
        drinkRemindTimeTv = findViewById(R.id.drink_remind_time_tv);
        drinkRemindLl = findViewById(R.id.drink_remind_ll);
        takeMedicineLl = findViewById(R.id.take_medicine_ll);
        takeMedicineTv = findViewById(R.id.take_medicine_time_tv);
        // Title shown when no cup is available. The first part of the no-cup string gets one text
        // appearance and the rest gets another.
        styledText = new SpannableString(this.getResources().getString(R.string.nowaterever));
        String lan = Locale.getDefault().getLanguage();
        // Split point between the two styles: the first 7 characters for Chinese and the first 16
        // for any other language. The string must be at least that long, or setSpan throws.
        int intIndex = 7;
        if (!lan.equals("zh")) {
            intIndex = 16;
        }
        styledText.setSpan(new TextAppearanceSpan(this, R.style.home_title_style0), 0, intIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.home_title_style1), intIndex, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The sidebar is built once here, so onResume only refreshes its name and avatar later.
        initPopuptWindow();
    }

    // 设置沉浸式状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Turning on ORs the translucent-status bit into the window flags, and turning off ANDs
        // with its complement, leaving every other flag as it was. Nothing changes on screen until
        // setAttributes writes the parameters back.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void initViewListener() {
        sidebarImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        // 月视图
        monthColumnchart1.setValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(String date, int value) {
                try {
                    // Remembers the picked bar's label so a later tap on the value opens that day,
                    // and shows its volume with an ml suffix.
                    curDate = date;
                    mMonthValueTv.setText((value + "ml"));
                } catch (Exception e) {
                }
            }
        });
        mMonthValueTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String dateStr = "";
                if (StringUtil.isNotEmpty(curDate)) {   // 不为空 表示选中
                    // A picked label is prefixed with the current year from GeneralUtil and a
                    // slash, giving the curDate extra for the day detail screen.
                    dateStr = GeneralUtil.getStrDateOfYear(new Date().getTime()) + "/" + curDate;

                } else { // 为空表示默认值
                    // Numbers the map keys in reverse. With keys A, B and C the loop stores 2→A,
                    // 1→B and 0→C, so the lookup of size − 1 below yields A, the first key
                    // iterated from the month report.
                    LinkedHashMap<Integer, String> mapKey = new LinkedHashMap<>();
                    int i = map.size() - 1;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        mapKey.put(i, String.valueOf(entry.getKey()));
                        i--;
                    }

                    dateStr = GeneralUtil.getStrDateOfYear(new Date().getTime()) + "/" + mapKey.get(map.size() - 1);
                }

                // Both branches open the same day detail screen and differ only in the date string
                // they pass.
                Intent intent = new Intent(MainActivity.this, TodayDrinkStaActivity.class);
                intent.putExtra("curDate", dateStr);
                changeActivity(intent);
            }
        });
        titleName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 标题为无杯提示时跳转到设备管理
                if (titleName.getText().toString().contains(getResources().getString(R.string.nowaterever))) {
                    // Reached only when the title contains the no-cup text; any other title, such
                    // as a device name, ignores the tap. The extra tells the device screen it was
                    // opened from here, and a slide-in animation replaces the default transition.
                    Intent intent = new Intent(MainActivity.this, EquipmentManaActivity.class);
                    intent.putExtra("currentPager", "mainActivity");
                    changeActivity(intent);
                    overridePendingTransition(R.anim.share_window_in, 0);
                }
            }
        });
    }

    // 初始化水杯
    @Override
    protected void initProcess() {
        // 显示内存中已保存的当前设备的名称,如无则屏显
        mCurrentDevice = pintoApp.getCurrentDevice();
        // With no current device in the application, the first cup stored for the logged-in user
        // is taken and written back to the application, so later screens see the same choice.
        if (mCurrentDevice == null) {
            PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
            mDeviceList = dbService.listUserPintoDevices(AppContext
                    .getLoginUserKey(this));
            if (mDeviceList != null && mDeviceList.size() > 0) {
                mCurrentDevice = mDeviceList.get(0);
                pintoApp.setCurrentDevice(mCurrentDevice);
            }
        }
        // The name falls back to the BLE name when the user-set name is null or empty. With no cup
        // at all this method shows the no-device string, not the styled no-cup title used
        // elsewhere.
        if (mCurrentDevice != null) {
            String deviceName = mCurrentDevice.getName();
            if (deviceName == null || "".equals(deviceName)) {
                deviceName = mCurrentDevice.getBleName();
            }
            titleName.setText(deviceName);
        } else {
            titleName.setText(R.string.no_device);
        }
        // 是否支持蓝牙4.0
        if (!BluetoothUtils.isSupportBLE(MainActivity.this)) {
            // Without BLE support only a message dialog is shown, and this method never binds the
            // service.
            TwoButtonDialog dialog = new TwoButtonDialog(this, R.style.dialog);
            dialog.show();
            dialog.setDialogMsg(R.string.msg_ble_not_supported);
        } else {
            // 初始化蓝牙
            initWatereverBleService();
            // 是否打开蓝牙
            if (!BluetoothUtils.isBluttoothEnable()) {
                // Asks the system to turn Bluetooth on. The answer returns through
                // onActivityResult, which binds the service again when the request succeeds.
                BluetoothUtils.enableBluetooth(this);
            }
            // Runs whether or not Bluetooth was already on, so the location permission check
            // happens on every start with BLE support.
            checkAndroidVerAndScan();
        }
    }

    /**
     * 检查Android 6.0权限申请
     */
    private void checkAndroidVerAndScan() {
        // Android 6.0以上 权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Location access is checked only on Android 6.0 and later, and only while it is not
            // yet granted. When the system says no rationale is needed (for example on the first
            // ask, or after the user chose not to be asked again), the else branch sends the user
            // to the settings prompt instead of requesting the permission.
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // When a rationale is due, a one-button dialog explains it, and its OK button
                    // requests the permission again with request code 111.
                    OneButtonDialog dialog = new OneButtonDialog(this, R.style.dialog);
                    dialog.show();
                    dialog.setDialogMsg("程序需要定位权限才能正常运行，请允许");
                    dialog.setDialogOnClickListener(new OneButtonDialog.dialogButtonClick() {

                        @Override
                        public void buttonOkClick() {
                            //请求权限
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 111);

                        }
                    });
                } else {
                    //引导到权限设置页
                    gotoSetting("程序需要定位权限才能正常运行，请到权限设置中允许");
                }
            }
        }
    }

    /**
     * Shows a two-button dialog with msg. OK opens this app's details page in system settings,
     * addressed by a package URI built from getPackageName, and Cancel only dismisses the dialog.
     */
    public void gotoSetting(String msg) {
        final TwoButtonDialog dialog = new TwoButtonDialog(this, R.style.dialog);
        dialog.show();
        dialog.setDialogMsg(msg);
        dialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {

            @Override
            public void buttonOkClick() {
                // A failure to start the settings screen is printed and otherwise ignored, so the
                // app keeps running.
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void buttonCancelClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Refreshes the title, notes whether the user is logged in, offers network settings when
     * offline, and reloads the day and month data. It is called at the end of every onResume.
     */
    private void initMainData() {
        // 显示内存中已保存的当前设备的名称,如无则屏显
        mCurrentDevice = pintoApp.getCurrentDevice();
        if (mCurrentDevice == null) {
            PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
            mDeviceList = dbService.listUserPintoDevices(AppContext
                    .getLoginUserKey(this));
            if (mDeviceList != null && mDeviceList.size() > 0) {
                mCurrentDevice = mDeviceList.get(0);
                pintoApp.setCurrentDevice(mCurrentDevice);
            }
        }
        if (mCurrentDevice != null) {
            String deviceName = mCurrentDevice.getName();
            if (deviceName == null || "".equals(deviceName)) {
                deviceName = mCurrentDevice.getBleName();
            }
            titleName.setText(deviceName);
        } else {
            // Unlike initProcess, the no-cup case here shows the styled no-cup title, which the
            // title click recognises as the cue to open device management.
            titleName.setText(styledText);
        }

        if (!pintoApp.getCurrentUser().isAnonymous()) {
            userLoginOldStatus = true;
        }

        if (!InternetUtils.isOnline(getApplicationContext())) {
            // The network dialog is created only while the field is null, and nothing clears it,
            // so the offline prompt appears at most once per activity instance even though
            // onResume repeats this check.
            if (networkDialog == null) {
                networkDialog = new TwoButtonDialog(this, R.style.dialog);
                networkDialog.show();
                networkDialog.setDialogMsg(R.string.msg_open_network_tips);
                networkDialog
                        .setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
                            @Override
                            public void buttonOkClick() {
                                Intent intent;
                                // Above Gingerbread MR1 the wireless settings action is used;
                                // older versions get an explicit component in the system settings
                                // app with ACTION_VIEW.
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    intent = new Intent(
                                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                } else {
                                    intent = new Intent();
                                    ComponentName component = new ComponentName(
                                            "com.android.settings",
                                            "com.android.settings.WirelessSettings");
                                    intent.setComponent(component);
                                    intent.setAction(Intent.ACTION_VIEW);
                                }
                                startActivity(intent);
                            }

                            // 取消事件
                            @Override
                            public void buttonCancelClick() {

                            }
                        });
            }
        }
        // Both loaders return at once for a missing or anonymous user, so anonymous sessions keep
        // whatever the day and month views already show.
        showDayDataAndChart();
        // 绘制月饮水图表
        buildMonthChart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 隐藏喝水提醒
        drinkRemindLl.setVisibility(View.GONE);
        // 隐藏吃药提醒
        takeMedicineLl.setVisibility(View.GONE);

        // If the cup is connected, it is sent the user's temperature unit: 1 unless the saved unit
        // is "F", then 2. The temperature broadcast's unit extra is compared against the same
        // coding.
        synchronized (SYN_FLAG) {
            if (mWatereverBleService != null && null != pintoApp.getCurrentDevice() &&
                    mWatereverBleService.isConnected(pintoApp.getCurrentDevice().getBleMacAddr())) {
                int userSetUnit = 1;
                String temperatureUnit = AppContext.getTemperatureUnit(this);
                if (temperatureUnit.equals("F")) {
                    userSetUnit = 2;
                }
                mWatereverBleService.outCommandProcessor.changeTemperatureUnit(userSetUnit);
            }
        }

        // Re-renders the last reading so a unit change made on another screen shows at once; 9999
        // means nothing has been received yet.
        if (waterTemperatureInC != 9999) {
            showWaterTemperature(waterTemperatureInC);
        }

        // The reminder area is hidden unless the loops below find at least one enabled reminder.
        // INVISIBLE rather than GONE keeps its space in the layout.
        remindLl.setVisibility(View.INVISIBLE);

        // 喝水和吃药提醒都关闭时不显示提醒
        if (preferencesWrapper.getBooleanValue("drink_remind_disable", false) &&
                preferencesWrapper.getBooleanValue("medicine_remind_disable", false)) {
            takeMedicineLl.setVisibility(View.GONE);
        } else {

            // getDrinkAlarm and getMedicineAlarm stop each kind after its first match within a
            // pass, and search turns true once the row matching the next alert is reached.
            boolean getDrinkAlarm = false, getMedicineAlarm = false;
            boolean search = false;
            // Next alert whose hour and minute mark where the second pass starts taking rows.
            Alarm alarm = Alarms.calculateNextAlert(this);
            Cursor cursor;
            Alarm calarm;
            cursor = Alarms.getAlarmsCursor(getContentResolver());
            String curMinutes;
            // First pass: takes the first drink alarm and the first medicine alarm in cursor order
            // as a fallback, so something is shown even when no row lies at or after the next
            // alert.
            if (cursor.moveToFirst()) {
                do {
                    calarm = new Alarm(cursor);

                    // Pads minutes to two digits: 5 becomes "05", so an alarm at 8 hours 5 minutes
                    // reads 8:05.
                    if (calarm.minutes < 10) {
                        curMinutes = "0" + calarm.minutes;
                    } else {
                        curMinutes = String.valueOf(calarm.minutes);
                    }
                    // An empty alert field marks a drink reminder; any other value marks a
                    // medicine reminder. Each kind is skipped while its disable preference is
                    // true.
                    if (StringUtil.isEmpty(calarm.alert)) { // 喝水提醒
                        if (!getDrinkAlarm && !preferencesWrapper.getBooleanValue("drink_remind_disable", false)) {
                            getDrinkAlarm = true;
                            drinkRemindTimeTv.setText(calarm.hour + ":" + curMinutes);
                            drinkRemindLl.setVisibility(View.VISIBLE);
                            remindLl.setVisibility(View.VISIBLE);
                        }
                    } else { // 吃药提醒
                        if (!getMedicineAlarm && !preferencesWrapper.getBooleanValue("medicine_remind_disable", false)) {
                            getMedicineAlarm = true;
                            takeMedicineTv.setText(calarm.hour + ":" + curMinutes);
                            takeMedicineLl.setVisibility(View.VISIBLE);
                            remindLl.setVisibility(View.VISIBLE);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // The flags are reset so the second pass can overwrite the fallback times with later
            // ones.
            getDrinkAlarm = false;
            getMedicineAlarm = false;

            // 从下一个将要响的闹钟开始，显示其及之后的提醒
            if (cursor.moveToFirst()) {
                do {
                    calarm = new Alarm(cursor);
                    // Rows are matched by hour and minute only, and from the first match on, every
                    // later row in cursor order is a candidate. Example: drink at 8:00, drink at
                    // 12:00, medicine at 20:00, next alert 12:00. Pass one shows drink 8:00 and
                    // medicine 20:00, and pass two changes the drink time to 12:00.
                    if (calarm.hour == alarm.hour && calarm.minutes == alarm.minutes) {
                        search = true;
                    }
                    if (search) {
                        if (calarm.minutes < 10) {
                            curMinutes = "0" + calarm.minutes;
                        } else {
                            curMinutes = String.valueOf(calarm.minutes);
                        }
                        if (StringUtil.isEmpty(calarm.alert)) {  // 喝水提醒
                            if (!getDrinkAlarm && !preferencesWrapper.getBooleanValue("drink_remind_disable", false)) {
                                getDrinkAlarm = true;
                                drinkRemindTimeTv.setText(calarm.hour + ":" + curMinutes);
                                drinkRemindLl.setVisibility(View.VISIBLE);
                                remindLl.setVisibility(View.VISIBLE);
                            }
                        } else { // 吃药提醒
                            if (!getMedicineAlarm && !preferencesWrapper.getBooleanValue("medicine_remind_disable", false)) {
                                getMedicineAlarm = true;
                                takeMedicineTv.setText(calarm.hour + ":" + curMinutes);
                                takeMedicineLl.setVisibility(View.VISIBLE);
                                remindLl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Closed only after both passes have shared the one cursor by rewinding it with
            // moveToFirst.
            cursor.close();
        }

        // The goal text is rebuilt from the current user, with an ml suffix, on every resume.
        mTxtDrinkObj.setText(pintoApp.getCurrentUser().getDrinkObject() + "ml");
        String userName = pintoApp.getCurrentUser().getShowName();
        // The sidebar name is replaced only by a non-empty value, while the avatar falls back to
        // the default image when the user has none.
        if (mPopupWindow != null) {
            if (StringUtil.isNotEmpty(userName)) {
                userNameTv.setText(userName);
            }
            if (StringUtil.isNotEmpty(pintoApp.getCurrentUser().getAvatar())) {
                Drawable drawable = new BitmapDrawable(getResources(), pintoApp.getCurrentUser().getAvatar());
                headPortraitImg.setImageDrawable(drawable);
            } else {
                headPortraitImg.setImageResource(R.mipmap.ig_profile_photo_default);
            }
        }

        // Runs last, after the reminders, so the title and the day and month data reload on every
        // return to this screen.
        initMainData();
    }

    /**
     * Target percentage of today's goal, capped at 100, that the count-up animation climbs to.
     */
    private float mDrinkPrecent = 0;

    /**
     * True while the countdown runs; the count-up handler waits by reposting itself until this
     * clears.
     */
    private boolean isDownCounting = false;
    /**
     * True from the first count-up step until the shown value reaches the rounded target.
     */
    private boolean isUpCounting = false;

    private TextView mTxtDrinkStat;
    /**
     * Percentage currently displayed, shared by both count handlers.
     */
    int tmpDrinkPrecent = 0;
    /**
     * Delay between animation steps in milliseconds. This class only ever assigns it 0, so each
     * step is handled on the next pass of the message loop.
     */
    long countDelayInterval = 0;

    // 同步
    @OnClick(R.id.synchronize_fl)
    public void setSynchronizeFlClick() {
        // Spins the sync icon, runs the sync checks, and stops the spin after 600 ms whatever the
        // sync outcome.
        if (operatingAnim != null) {
            syncImg.startAnimation(operatingAnim);
        }
        syncClickorShake();
        // 关闭同步图标的动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                syncImg.clearAnimation();
            }
        }, 600);
    }

    // 同步操作
    private synchronized void syncClickorShake() {
        // 是否支持蓝牙4.0
        if (!BluetoothUtils.isSupportBLE(MainActivity.this)) {
            // Checks run in order: BLE support, Bluetooth on, a cup chosen, then a bound service.
            // A failed device check only updates the title and stops, and a missing service is
            // bound instead.
            titleName.setText(R.string.msg_ble_not_supported);
        } else {
            // 是否打开蓝牙
            if (!BluetoothUtils.isBluttoothEnable()) {
                titleName.setText(R.string.ble_is_close);
            } else {
                if (mCurrentDevice == null) {
                    titleName.setText(styledText);// 设置当前标题为无杯状态
                } else {
                    // 是否联网
                    if (!InternetUtils.isOnline(MainActivity.this)) {
                        // Being offline only shows a toast, and the sync still goes on. The
                        // upload's own failure callback resets the upload flag.
                        ToastUtils.makeShortText(R.string.nointernet);
                    }
                    if (mWatereverBleService != null) {
                        AppContext.logInfo("点击同步数据按钮，触发与水杯的数据同步 ...");
                        // A missing or anonymous user gets no sync and no message.
                        if (pintoApp.getCurrentUser() == null || pintoApp.getCurrentUser().isAnonymous()) {
                            return;
                        }

                        if (pintoApp.getCurrentDevice() == null) {
                            titleName.setText(styledText);// 设置当前标题为无杯状态
                        } else {
                            synchronized (SYN_FLAG) {
                                // 是否连接上水杯
                                if (!mWatereverBleService.isConnected(pintoApp.getCurrentDevice().getBleMacAddr())) {
                                    AppContext.logDebug("not connect,reconnect!");
                                    // 连接服务并重新连接
                                    titleName.setText(R.string.msg_connecting_device);
                                    // A disconnected cup is only reconnected here, and no drinking
                                    // history is requested in this branch.
                                    mWatereverBleService.connect(pintoApp.getCurrentDevice().getBleMacAddr());
                                } else {
                                    // Clearing isDownCounting lets the count-up start at once. The
                                    // cup is then asked for its drinking history, the unsynced
                                    // records already stored are uploaded, and the percentage
                                    // re-animates from 0.
                                    isDownCounting = false;
                                    AppContext.logDebug(pintoApp.getCurrentDevice().getBleName() + " is connected!");
                                    // 同步...
                                    mWatereverBleService.outCommandProcessor.getDrinkHis();
                                    // 上传数据到云端并刷新页面
                                    doDataUploadAndRefresh();
                                    // 更新百分比
                                    startCountUpProgress();
                                }
                            }
                        }
                    } else {
                        // With no bound service yet, this tap only binds it.
                        initWatereverBleService();
                    }
                }
            }
        }
    }

    /**
     * 开始进度条倒计时
     */
    private void startCountDownProgress() {
        // Counts the shown percentage down from the rounded current value to 0, one step per
        // message. A value that rounds to 0 starts nothing and leaves isDownCounting false.
        tmpDrinkPrecent = Math.round(mDrinkPrecent);
        if (tmpDrinkPrecent > 0) {
            isDownCounting = true;
            countDelayInterval = 0;
            countDownHandler.sendEmptyMessageDelayed(0, countDelayInterval);
        }
    }

    /**
     * 倒计时器
     */
    final Handler countDownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message lowers the shown value by one and posts the next step. At 0 it clears
            // isDownCounting, which releases a waiting count-up. Created without a looper, so it
            // runs on the thread that built the activity.
            if (tmpDrinkPrecent > 0) {
                tmpDrinkPrecent--;
                mTxtDrinkStat.setText(String.valueOf(tmpDrinkPrecent) + "%");
                countDownHandler.sendEmptyMessageDelayed(0, countDelayInterval);

            } else {
                isDownCounting = false;
            }
        }

    };

    /**
     * 上传未同步的饮水数据，成功后刷新饮水数据和月视图
     */
    private synchronized void doDataUploadAndRefresh() {
        final PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
        final User currUser = PintoApplication.getInstance().getCurrentUser();

        AppContext.logDebug("bDataUploadFlag: " + bDataUploadFlag);
        // Only one upload at a time: the flag is set before the records are read and is cleared on
        // every outcome below.
        if (!bDataUploadFlag) {
            bDataUploadFlag = true;
            List<DrinkTrail> trails = new ArrayList<DrinkTrail>();
            try {
                // If reading the unsynced records throws, trails keeps the empty list, so the
                // branch below just clears the flag.
                trails = dbService.listUnSynDrinkTrail(currUser.getId());
            } catch (Exception e) {

            }
            if (trails.size() <= 0) {
                AppContext.logInfo("没有新的饮水记录...");
                bDataUploadFlag = false;
            } else {

                AppContext.logInfo("执行饮水数据上传...");
                DrinkTrail[] trailArr;
                trailArr = new DrinkTrail[trails.size()];
                // toArray fills the presized array, and uploaded keeps the same record objects so
                // the callback can mark exactly those.
                trailArr = trails.toArray(trailArr);

                for (int i = 0; i < trailArr.length; i++) {
                    AppContext.logInfo("doDataUploadAndRefresh..." + trailArr[i].getVolume());
                }
                final DrinkTrail[] uploaded = trailArr;
                PintoCloudService cloudService = PintoCloudService.getInstance();
                // Uploads with the user's login name, id and token. The screens are refreshed only
                // on success with a non-null data object.
                cloudService.uploadDrinkTrail(trailArr, currUser.getLoginName(), currUser.getId(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
                    @Override
                    public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                        if (bSuccess && data != null) {
                            AppContext.logInfo("上传饮水数据到服务器成功");
                            // Marks the uploaded trails only; one stored while the upload ran
                            // stays unsynced for the next upload.
                            for (DrinkTrail trail : uploaded) {
                                trail.setStatus("1");
                                dbService.saveOrUpdateDrinkTrail(trail);
                            }
                            // 显示当天饮水情况
                            showDayDataAndChart();
                            // 绘制月饮水图表
                            buildMonthChart();
                            // Cleared after the refresh calls are made, and on the failure path as
                            // well, so the next sync request can upload again.
                            bDataUploadFlag = false;
                        } else {
                            AppContext.logDebug("uploadDrinkTrail failed: " + errMsg);
                            bDataUploadFlag = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * 开始进度条正计时
     */
    private void startCountUpProgress() {
        // Only posts the first step; countUpHandler decides whether to wait for a countdown, start
        // from 0 or keep climbing.
        countUpHandler.sendEmptyMessageDelayed(0, countDelayInterval);

    }

    /**
     * 正计时器
     */
    final Handler countUpHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // While a countdown runs, the message is reposted unchanged, so the count-up begins
            // only after the countdown reaches 0.
            if (isDownCounting) {
                countUpHandler.sendEmptyMessageDelayed(0, countDelayInterval);
            } else {
                // The first step resets the shown value to 0 and continues only if the target
                // rounds above 0. Example: 74.6 rounds to 75, so the text goes 0%, 1% … 75% and
                // then isUpCounting clears. A target of 0.4 rounds to 0 and leaves the text
                // unchanged.
                if (!isUpCounting) {
                    tmpDrinkPrecent = 0;
                    if (Math.round(mDrinkPrecent) > 0) {
                        isUpCounting = true;
                        mTxtDrinkStat.setText(String.valueOf(tmpDrinkPrecent) + "%");
                        countUpHandler.sendEmptyMessageDelayed(0, countDelayInterval);
                    }
                } else {
                    if (tmpDrinkPrecent < Math.round(mDrinkPrecent)) {
                        tmpDrinkPrecent++;
                        mTxtDrinkStat.setText(String.valueOf(tmpDrinkPrecent) + "%");
                        countUpHandler.sendEmptyMessageDelayed(0, countDelayInterval);
                    } else {
                        isUpCounting = false;
                    }
                }
            }
        }
    };

    private SpannableString styledText;

    /**
     * Binds the BLE service with BIND_AUTO_CREATE, registers the local receiver for the service's
     * actions, and shows the cup name or the no-cup title. Any exception is swallowed, which
     * leaves the title as it was.
     */
    private void initWatereverBleService() {
        try {
            AppContext.logInfo("initWatereverBleService");
            // 监听与蓝牙连接服务的Intent
            Intent bindIntent = new Intent(MainActivity.this,
                    WatereverBLEService.class);
            bindService(bindIntent, mWatereverBLEServiceConnection,
                    Context.BIND_AUTO_CREATE);
            LocalBroadcastManager.getInstance(MainActivity.this)
                    .registerReceiver(mWatereverBLEServiceBroadcastReceiver,
                            getWatereverBleServiceIntentFilter());

            if (mCurrentDevice == null) {
                titleName.setText(styledText);
            } else {
                String deviceName = mCurrentDevice.getName();
                if (deviceName == null || "".equals(deviceName)) {
                    deviceName = mCurrentDevice.getBleName();
                }
                titleName.setText(deviceName);
            }
        } catch (Exception e) {

        }
    }

    private ServiceConnection mWatereverBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            AppContext.logInfo("WatereverBLEServiceConnection");

            // Keeps the service taken from the local binder. Every cup command in this class goes
            // through this field, so syncing needs this callback to have run.
            mWatereverBleService = ((WatereverBLEService.LocalBinder) rawBinder)
                    .getService();

            // Without a cup or its MAC address, only the no-cup title is shown and no connection
            // is attempted.
            if (pintoApp.getCurrentDevice() == null
                    || pintoApp.getCurrentDevice().getBleMacAddr() == null) {
                titleName.setText(styledText);
                return;
            }
            if (!mWatereverBleService.isConnected(pintoApp.getCurrentDevice()
                    .getBleMacAddr())) {
                // The failure text is shown before connecting. Later connecting, success or
                // failure broadcasts replace it, and a false return from connect keeps it.
                titleName.setText(R.string.lbl_connect_device_fail);
                AppContext.logDebug("to connect " + pintoApp.getCurrentDevice().getBleName());
                if (!mWatereverBleService.connect(pintoApp.getCurrentDevice()
                        .getBleMacAddr())) {
                    titleName.setText(R.string.lbl_connect_device_fail);
                }
            } else {
                AppContext.logDebug(pintoApp.getCurrentDevice().getBleName() + " is connected "
                        + pintoApp.getCurrentDevice().getBleMacAddr());
                // Already connected: the field is refreshed from the application, so the title
                // names the current cup, or gives its BLE name when the name is empty.
                mCurrentDevice = pintoApp.getCurrentDevice();
                String deviceName = mCurrentDevice.getName();
                if (deviceName == null || "".equals(deviceName)) {
                    deviceName = mCurrentDevice.getBleName();
                }
                titleName.setText(deviceName);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
        }

    };

    private final BroadcastReceiver mWatereverBLEServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A data-changed broadcast starts an upload on the UI thread under SYN_FLAG. While one
            // is pending, the upload flag makes a repeat do nothing.
            if (action.equals(WatereverBLEService.ACTION_DRINK_DATA_UPDATED)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SYN_FLAG) {
                            doDataUploadAndRefresh();
                        }
                    }
                });
            } else if (action.equals(WatereverBLEService.ACTION_DEVICE_CONNECTING)) {
                // 显示正在连接
                titleName.setText(R.string.msg_connecting_device);
            } else if (action.equals(WatereverBLEService.ACTION_DEVICE_CONNECT_SUCCESS)) {
                // 显示连接成功设备
                mCurrentDevice = pintoApp.getCurrentDevice();
                if (mCurrentDevice == null) {
                    titleName.setText(styledText);
                } else {
                    String deviceName = mCurrentDevice.getName();
                    if (deviceName == null || "".equals(deviceName)) {
                        deviceName = mCurrentDevice.getBleName();
                    }
                    titleName.setText(deviceName);
                }
            } else if (action.equals(WatereverBLEService.ACTION_DEVICE_CONNECT_FAIL)) {
                // 显示连接失败
                titleName.setText(R.string.lbl_connect_device_fail);
            } else if (action.equals(WatereverBLEService.ACTION_BLE_NOT_ENABLE)) {
                titleName.setText(R.string.ble_is_close);
            } else if (action.equals(WatereverBLEService.ACTION_NOT_FOUND_DEVICE)) {
                titleName.setText(styledText);
            } else if (action.equals("garveTia.ACTION_CURRENT_DEVICE_CHANGE")) {
                try {
                    // On a device change, the receiver is unregistered and the service unbound
                    // before initWatereverBleService binds and registers again. This keeps the
                    // receiver from being registered twice, and the new cup is handled by a fresh
                    // connection callback.
                    LocalBroadcastManager.getInstance(MainActivity.this)
                            .unregisterReceiver(mWatereverBLEServiceBroadcastReceiver);
                } catch (Exception ignore) {
                    AppContext.logInfo(ignore.toString());
                }

                if (mWatereverBleService != null) {
                    unbindService(mWatereverBLEServiceConnection);
                    mWatereverBleService = null;
                }

                initWatereverBleService();

            } else if (action.equals(WatereverBLEService.ACTION_DEVICE_SOC_UPDATED)) {
                // When the cup's unit differs from the user's choice (1 for Celsius, 2 when the
                // saved unit is "F"), the connected cup is told to switch. A missing unit extra
                // defaults to 0, which matches neither, so a switch is sent. The reading is
                // displayed either way.
                waterTemperatureInC = intent.getIntExtra(WatereverBLEService.WATER_TEMPERATURE, 0);
                int currUnit = intent.getIntExtra(WatereverBLEService.WATER_TEMPERATURE_UNIT, 0);
                int userSetUnit = 1;
                String unit = AppContext.getTemperatureUnit(MainActivity.this);
                if (unit.equals("F")) {
                    userSetUnit = 2;
                }
                if (userSetUnit != currUnit) {
                    synchronized (SYN_FLAG) {
                        if (mWatereverBleService != null && null != pintoApp.getCurrentDevice() &&
                                mWatereverBleService.isConnected(pintoApp.getCurrentDevice().getBleMacAddr())) {
                            mWatereverBleService.outCommandProcessor.changeTemperatureUnit(userSetUnit);
                        }
                    }
                }
                showWaterTemperature(waterTemperatureInC);
            }
        }
    };

    private static IntentFilter getWatereverBleServiceIntentFilter() {
        // The actions this activity listens for on the local broadcast manager;
        // initWatereverBleService registers the receiver with this filter.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WatereverBLEService.ACTION_DRINK_DATA_UPDATED);
        intentFilter.addAction(WatereverBLEService.ACTION_DEVICE_CONNECTING);
        intentFilter.addAction(WatereverBLEService.ACTION_DEVICE_CONNECT_FAIL);
        intentFilter.addAction(WatereverBLEService.ACTION_DEVICE_CONNECT_SUCCESS);
        intentFilter.addAction(WatereverBLEService.ACTION_BLE_NOT_ENABLE);
        intentFilter.addAction(WatereverBLEService.ACTION_DEVICE_NEED_UPGRADE);
        intentFilter.addAction(WatereverBLEService.ACTION_NOT_FOUND_DEVICE);
        intentFilter.addAction("garveTia.ACTION_CURRENT_DEVICE_CHANGE");
        intentFilter.addAction(WatereverBLEService.ACTION_DEVICE_SOC_UPDATED);

        return intentFilter;
    }

    /**
     * 弹出左侧边栏
     */
    private void showSiderPopupwindow() {
        // 设置高斯模糊背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), BlurBackground.blur(this)));
        // The bitmap from BlurBackground.blur becomes the popup background before the popup is
        // shown centred over the main layout, full size as set in initPopuptWindow.
        mPopupWindow.showAtLocation((View) findViewById(R.id.main_relativelayout), Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化左侧边栏
     */
    private void initPopuptWindow() {
        // Inflated with no parent, since a PopupWindow hosts it.
        View popupView = LayoutInflater.from(this).inflate(R.layout.left_sidebar_pop, null);
        ImageView finishImg = popupView.findViewById(R.id.finish_img);
        finishImg.setOnClickListener(this);
        headPortraitImg = popupView.findViewById(R.id.head_portrait_img);
        headPortraitImg.setOnClickListener(this);
        userNameTv = popupView.findViewById(R.id.user_name_tv);
        User currUser;
        // A blank User fills the sidebar when there is no current user; otherwise the value from
        // clone() on the current user is used.
        if (PintoApplication.getInstance().getCurrentUser() == null) {
            currUser = new User();
        } else {
            currUser = PintoApplication.getInstance().getCurrentUser().clone();
        }

        if (currUser != null) {
            if (StringUtil.isNotEmpty(currUser.getAvatar())) {
                Drawable drawable = new BitmapDrawable(getResources(), currUser.getAvatar());
                headPortraitImg.setImageDrawable(drawable);
            } else {
                headPortraitImg.setImageResource(R.mipmap.ig_profile_photo_default);
            }
            userNameTv.setText(currUser.getShowName());
        }
        RelativeLayout dynamicRl = popupView.findViewById(R.id.dynamic_rl);
        dynamicRl.setOnClickListener(this);
        RelativeLayout historyRl = popupView.findViewById(R.id.history_rl);
        historyRl.setOnClickListener(this);
        RelativeLayout remindRl = popupView.findViewById(R.id.remind_rl);
        remindRl.setOnClickListener(this);
        RelativeLayout friendsRl = popupView.findViewById(R.id.friends_rl);
        friendsRl.setOnClickListener(this);
        RelativeLayout settingRl = popupView.findViewById(R.id.setting_rl);
        settingRl.setOnClickListener(this);
        // Fills the screen and is focusable, so it receives key events such as back. Outside
        // touches are enabled, and the keyboard is not needed.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImageView:    // 显示左侧边栏
                showSiderPopupwindow();
                break;
            case R.id.rightImageView:    // 分享
                // The share text quotes the total and percentage texts as they appear at the
                // moment of the tap.
                sharePlugin = new SharePlugin(this, findViewById(R.id.header), "我正在用iPinto智能水杯，今天已经喝了" + mTxtDrinkTotal.getText().toString() + "水，完成目标" + mTxtDrinkStat.getText().toString() + "。");
                sharePlugin.init();
                sharePlugin.showPop();
                break;
            case R.id.finish_img:   // 关闭左侧边栏
                // Closing and the dynamic item only dismiss the popup, while the other items open
                // their screens and leave the popup as it is.
                mPopupWindow.dismiss();
                break;
            case R.id.head_portrait_img:    // 修改头像

                changeActivity(PersonalDataModifActivity.class);
                break;
            case R.id.dynamic_rl:
                mPopupWindow.dismiss();
                break;
            case R.id.history_rl:   // 历史
                changeActivity(HistoryActivity.class);
                break;
            case R.id.remind_rl:    // 提醒
                changeActivity(RemindActivity.class);
                break;
            case R.id.friends_rl:   // 好友
                changeActivity(FriendsActivity.class);
                break;
            case R.id.setting_rl:   // 设置
                changeActivity(SettingActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 1500 ms send the app to the background and open the home
            // screen, and a slower press only shows the toast and restarts the window. Example:
            // presses at 0 and 1200 ms leave, while presses at 0 and 2000 ms show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 1500) {
                ToastUtils.makeShortText(getString(R.string.EXIT_APP));
                exitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(false);
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            // Back is consumed in both cases, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 or RESULT_OK to the Bluetooth prompt is treated as Bluetooth enabled and binds the
        // service again. Every other result goes to the share plugin.
        if (requestCode == BluetoothUtils.REQUEST_ENABLE_BT && (resultCode == 2
                || resultCode == Activity.RESULT_OK)) {
            ToastUtils.makeShortText("已启用蓝牙");
            initWatereverBleService();
        } else { // 分享结果处理
            try {
                // Any exception from the share plugin is ignored, including the case where no
                // share has been started and the field is still null.
                sharePlugin.dealResult(requestCode, resultCode, data);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what initWatereverBleService set up. Unregistering a receiver that was never
        // registered is caught and logged, and unbinding happens only if a service was received.
        try {
            LocalBroadcastManager.getInstance(MainActivity.this)
                    .unregisterReceiver(mWatereverBLEServiceBroadcastReceiver);
        } catch (Exception ignore) {
            AppContext.logInfo(ignore.toString());
        }

        if (mWatereverBleService != null) {
            unbindService(mWatereverBLEServiceConnection);
            mWatereverBleService = null;
        }
    }

    // 该方法是将当天的饮水数据显示在环形进度图表中
    private void showDayDataAndChart() {
        // Needs a logged-in, non-anonymous user. Offline it uses the day total stored by
        // AppContext; online it asks the cloud for today's day report.
        if (this.pintoApp.getCurrentUser() == null) {
            return;
        } else if (this.pintoApp.getCurrentUser().isAnonymous()) {
            return;
        }
        if (!InternetUtils.isOnline(getApplicationContext())) {
            String drinkTotal = AppContext.getDrinkDaytotal(this);
            mTxtDrinkTotal.setText(MessageFormat.format(getResources().getString(R.string.lbl_today_drunk), drinkTotal));
            String userDrinkObject = this.pintoApp.getCurrentUser().getDrinkObject();
            // An empty goal leaves the percentage unchanged, as online.
            if (userDrinkObject == null || "".equals(userDrinkObject)) {
                return;
            }
            // The percentage is total × 100 / goal, capped at 100. Example: 1200 of 1600 ml gives
            // 75, while 2000 of 1600 gives 125 and is capped. The stored total must parse as an
            // int.
            mDrinkPrecent = Integer.parseInt(drinkTotal) * 100.0F / Float.parseFloat(userDrinkObject);
            if (mDrinkPrecent > 100) {
                mDrinkPrecent = 100;
            }
            // 更新百分比
            startCountUpProgress();
        } else {
            PintoCloudService cloudService = PintoCloudService.getInstance();
            User currUser = this.pintoApp.getCurrentUser();
            // Today's date, formatted with AppContext.DATE_FORMAT, keys the request.
            cloudService.doFetchDrink72PointDayReport(AppContext.DATE_FORMAT.format(new Date()), currUser.getLoginName(), currUser.getId(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
                @Override
                public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                    // For error 1012, OK in the dialog logs out, closes every activity through
                    // ActivityManager, opens the login screen and finishes this one, while cancel
                    // leaves the screen as it is.
                    if (!bSuccess && 1012 == errCode) {//表示请重新登录
                        final TwoButtonDialog dialog = new TwoButtonDialog(MainActivity.this, R.style.dialog);
                        dialog.show();
                        dialog.setDialogMsg(R.string.loginerror);
                        dialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {

                            @Override
                            public void buttonOkClick() {
                                AppContext.logout(MainActivity.this, pintoApp);
                                ActivityManager.getInstance().finishAllActivity();
                                changeActivity(LoginMainActivity.class);
                                MainActivity.this.finish();
                            }

                            @Override
                            public void buttonCancelClick() {

                            }
                        });
                    } else if (bSuccess && data != null && data.length() != 0) {
                        // A missing Total counts as 0, which makes the percentage 0, so the
                        // count-up shows nothing new.
                        int iDrinkTotal = data.optInt("Total", 0);
                        AppContext.logInfo("from s drinkTotal:" + iDrinkTotal);
                        mTxtDrinkTotal.setText(MessageFormat.format(getResources().getString(R.string.lbl_today_drunk), iDrinkTotal));
                        String userDrinkObject = pintoApp.getCurrentUser().getDrinkObject();
                        if (userDrinkObject == null || "".equals(userDrinkObject)) {
                            return;
                        }
                        mDrinkPrecent = iDrinkTotal * 100.0F / Float.parseFloat(userDrinkObject);
                        AppContext.logInfo("DrinkTotal: " + iDrinkTotal + ", DrinkObject: " + userDrinkObject + ", DrinkPercent:" + mDrinkPrecent);
                        if (mDrinkPrecent > 100) {
                            mDrinkPrecent = 100;
                        }
                        // 更新百分比
                        startCountUpProgress();
                    }
                }
            });
        }
    }

    // 绘制月饮水图表
    private void buildMonthChart() {
        if (this.pintoApp.getCurrentUser() == null) {
            return;
        } else if (this.pintoApp.getCurrentUser().isAnonymous()) {
            return;
        }
        // The stored day total is shown with ml straight away, before the month report returns.
        String drinkTotal = AppContext.getDrinkDaytotal(this);
        mTxtDrinkTotal.setText(drinkTotal + "ml");
        PintoCloudService cloudService = PintoCloudService.getInstance();
        User currUser = this.pintoApp.getCurrentUser();
        Calendar cal = Calendar.getInstance();
        cloudService.doFetchDrinkMonthNewReport(cal.getTime(), currUser.getLoginName(), currUser.getId(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (bSuccess && data != null) {
                    // Each stats key is cut to the characters at indices 5–6, a slash, and
                    // everything from index 8 on, so keys must be at least 8 characters long.
                    // Values that are not numbers count as 0.
                    JSONObject statItems = data.optJSONObject("stats");
                    map = new LinkedHashMap<String, String>();
                    Iterator iter = statItems.keys();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        int value = statItems.optInt(key, 0);
                        key = key.substring(5, 7) + "/" + key.substring(8, key.length());
                        map.put(key, String.valueOf(value));
                    }
                    // On success the no-record text is hidden, the chart is shown and scrolled to
                    // its end; any failure shows the no-record text instead.
                    monthColumnchart1.setItemInfos1(map);
                    mNotDrinkWaterRecordTv.setVisibility(View.GONE);
                    mMonthColumnChartRl.setVisibility(View.VISIBLE);
                    monthColumnchart1.scrollToEnd();
                } else {
                    mMonthColumnChartRl.setVisibility(View.GONE);
                    mNotDrinkWaterRecordTv.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void showWaterTemperature(int temperatureInC) {
        // Fahrenheit is C × 1.8 + 32, so 25 gives 77.0. The "#.0" pattern prints exactly one
        // decimal and drops a leading zero, so 25°C prints "25.0℃" and 0°C prints ".0℃".
        double dTemperature = temperatureInC;
        String unitString = "\u2103";
        String temperatureUnit = AppContext.getTemperatureUnit(this);
        if (temperatureUnit.equals("F")) {
            dTemperature = temperatureInC * 1.8 + 32;
            unitString = "\u2109";
        }

        DecimalFormat format = new DecimalFormat("#.0");
        mWaterTemperature.setText(format.format(dTemperature) + unitString);
    }
}
