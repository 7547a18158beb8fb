/*
 * Drives the home, pairing and cup-list screens under Robolectric against a StandInCup and a
 * WatereverBLEService that setUp builds and registers as the binding target for its own component.
 * Each test signs up a new account with login(), saves the cup with paired() when needed, then
 * opens screens. Before checking views, the database or the cloud, it moves the main looper
 * forward with run() or idleUntil. Smaller helpers read view text, lay out RecyclerView rows,
 * build drink trails and alarms, and turn hex text into frames for the CommandManager test.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.*;
import com.garvetia.waterever.bluetooth.ble.CommandManager;
import com.garvetia.waterever.bluetooth.ble.CommandType;
import com.garvetia.waterever.bluetooth.ble.IWatereverInCommand;
import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;
import com.garvetia.waterever.common.ble.BluetoothUtils;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.ui.alarm.Alarm;
import com.garvetia.waterever.ui.alarm.Alarms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.StandInCup;

/** The home screens, the cup over BLE (the stand-in cup), pairing and the cup list. */
@RunWith(RobolectricTestRunner.class)
public class CupHomeTest {

	/**
	 * The installed cup advertises this address and name, and paired() stores the same pair, so
	 * scan rows, saved devices and the home title all match.
	 */
	static final String MAC = "C0:FF:EE:00:00:01";
	static final String NAME = "Waterever W011";
	PintoApplication app;
	PintoSQLiteService db;
	StandInCup cup;
	WatereverBLEService service;

	@Before
	public void setUp() throws Exception {
		Host.cloud();
		Host.fresh();
		app = (PintoApplication) RuntimeEnvironment.getApplication();
		db = PintoSQLiteService.getInstance(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		cup = new StandInCup(NAME, MAC).install();
		service = Robolectric.buildService(WatereverBLEService.class).create().get();
		// Robolectric hands this service's binder to any bindService for WatereverBLEService, so
		// screens use the same instance that the tests drive through service.connect and
		// service.outCommandProcessor.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WatereverBLEService.class),
				service.onBind(null));
	}

	/** A new account on the cloud, signed in as LoginActivity keeps it. */
	User login() {
		User u = signUp(newPhone(), "secret", x -> x.setRegisterType(AppContext.PHONE));
		// The goal of 2000 is what later checks divide by: 500 ml drunk shows as 25%.
		u.setDrinkObject("2000");
		db.saveOrUpdateUser(u);
		app.setCurrentUser(u);
		return u;
	}

	/** The cup as the pairing screen saves it and makes it current. */
	void paired(User u) {
		PintoDevice d = new PintoDevice();
		d.setName(NAME);
		d.setBleName(NAME);
		d.setBleMacAddr(MAC);
		d.setBleBondState("10");
		d.setUserId(u.getId());
		d.setStatus("0");
		db.saveOrUpdatePintoDevice(d);
		// The device is stored and made current, so the first MainActivity opened in a test starts
		// from this cup.
		app.setCurrentDevice(d);
	}

	static void run(int seconds) {
		// The main looper's clock moves forward by the given seconds and runs every task due by
		// then; run(0) runs only tasks already due, without moving time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(RecyclerView list, int i) {
		list.measure(0, 0);
		// A RecyclerView has no child views until it is measured and laid out; a 1000 by 2000
		// layout gives room for the rows the tests touch, and getChildAt returns null past the
		// last row.
		list.layout(0, 0, 1000, 2000);
		return list.getChildAt(i);
	}

	static String dialogText() {
		// Reads the message view of the dialog shown most recently; with no dialog shown this
		// throws a NullPointerException.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void pairingSavesTheScannedCupAndPickingItConnectsHome() throws Exception {
		login();
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.titleName).performClick();
		ActivityController<EquipmentManaActivity> c = Robolectric.buildActivity(EquipmentManaActivity.class, next(main)).setup();
		EquipmentManaActivity cups = c.get();
		assertEquals(View.VISIBLE, cups.findViewById(R.id.no_equipment_tv).getVisibility());
		cups.findViewById(R.id.txt_right).performClick();
		AddEquipmentActivity scan = open(AddEquipmentActivity.class, next(cups));
		// Two seconds of looper time let the scan screen report the installed cup before its rows
		// are counted.
		run(2);
		RecyclerView found = scan.findViewById(R.id.device_recycler_view);
		assertEquals(1, found.getAdapter().getItemCount());
		row(found, 0).findViewById(R.id.device_button).performClick();
		// Picking a scanned row closes the scan screen and saves the cup, and it becomes the
		// current device.
		assertTrue(scan.isFinishing());
		PintoDevice saved = db.getPintoDeviceByMac(MAC);
		assertEquals(NAME, saved.getName());
		assertEquals(saved.getId(), app.getCurrentDevice().getId());

		// Pausing and resuming the cup list makes it reload, so the newly saved cup shows up as
		// its first row.
		c.pause().resume();
		View r = row((RecyclerView) cups.findViewById(R.id.qe_recyclerView), 0);
		assertEquals(NAME, ((TextView) r.findViewById(R.id.equipment_name_tv)).getText().toString());
		r.performClick();
		run(3);
		assertEquals(NAME, text(main, R.id.titleName));
		// The cup's temperature was never set here, and the expected text is 45 shown with one
		// decimal and the Celsius sign.
		assertEquals("45.0\u2103", text(main, R.id.water_temperature_tv));
		// The link drops; the service finds the cup again through the bound key.
		cup.dropLink();
		// run(0) delivers only the disconnect already queued, so the title shows the connection
		// failure before any retry time has passed.
		run(0);
		assertEquals(app.getString(R.string.lbl_connect_device_fail), text(main, R.id.titleName));
		// Twenty-two seconds of looper time give the service room to find the cup again and
		// reconnect.
		run(22);
		assertEquals(NAME, text(main, R.id.titleName));

		// A second cup paired while the first is linked: home moves to it.
		StandInCup other = new StandInCup("Waterever W012", "C0:FF:EE:00:00:02").install();
		other.setTemperature(30);
		cups.findViewById(R.id.txt_right).performClick();
		scan = open(AddEquipmentActivity.class, next(cups));
		run(2);
		found = scan.findViewById(R.id.device_recycler_view);
		assertEquals(2, found.getAdapter().getItemCount());
		View second = row(found, 0);
		// Scan order is not fixed, so the row whose name ends in W012 is taken, whichever position
		// it holds.
		if (!((TextView) second.findViewById(R.id.device_name)).getText().toString().endsWith("W012")) {
			second = row(found, 1);
		}
		second.findViewById(R.id.device_button).performClick();
		run(3);
		assertEquals("Waterever W012", text(main, R.id.titleName));
		assertEquals("30.0\u2103", text(main, R.id.water_temperature_tv));
		// Frames recorded by the second cup show the service actually talked to it, beyond the
		// title change.
		assertFalse(other.frames().isEmpty());
	}

	@Test
	public void pairingWithBluetoothOffAsksToTurnItOn() throws Exception {
		login();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		AddEquipmentActivity scan = open(AddEquipmentActivity.class, null);
		assertEquals(app.getString(R.string.msg_open_bluetooth_tips), dialogText());
		next(scan); // the screen also asks the system at once
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// The first next(scan) above took the request the screen made on opening, so this one
		// comes from the dialog's OK button.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next(scan).getAction());
	}

	@Test
	public void homeConnectsAndShowsTheCupsTemperatureAndKeepsItsBattery() throws Exception {
		paired(login());
		cup.setTemperature(40);
		cup.setBattery(80);
		MainActivity main = open(MainActivity.class, null);
		run(3);
		assertEquals(NAME, text(main, R.id.titleName));
		assertEquals("40.0\u2103", text(main, R.id.water_temperature_tv));
		assertEquals(80, db.getPintoDeviceByMac(MAC).getStateOfCharge());
	}

	@Test
	public void theServiceReportsARefusedWriteAndLeavesAConnectionInProgressAlone() {
		paired(login());
		service.connect(MAC);
		run(3);
		// With writes accepted, asking for sensor data returns true.
		assertTrue(service.outCommandProcessor.getSensorData());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothGatt g : shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts()) {
			// Every GATT opened to the cup now answers writes as busy, so the same request is
			// refused and returns false.
			shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
		}
		assertFalse(service.outCommandProcessor.getSensorData());

		// A cup seen once that has not answered the connection yet; the periodic check waits for it.
		String far = "C0:FF:EE:00:00:09";
		// A one-slot array lets the anonymous receiver set a flag that the idleUntil lambda can
		// read.
		boolean[] connecting = new boolean[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connecting[0] = true;
			}
		}, new IntentFilter(WatereverBLEService.ACTION_DEVICE_CONNECTING));
		service.connect(far);
		// The callbacks are copied first, so a callback that stops the scan while it runs doesn't
		// change the list being looped over.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(adapter.getRemoteDevice(far), -60, new byte[0]);
		}
		idleUntil(() -> connecting[0]);
		// A null intent reaches onStartCommand as on a restart of the service; the check it runs
		// must leave the pending connection open.
		service.onStartCommand(null, 0, 1);
		run(1);
		assertFalse(shadowOf(shadowOf(adapter.getRemoteDevice(far)).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void aUserWithoutAGoalGetsHomeOfflineAndTheCupsDrinksCounted() {
		User u = login();
		u.setDrinkObject("");
		db.saveOrUpdateUser(u);
		paired(u);
		cup.addDrinkRecord(todayAt(1), 250);
		// No active network, so home works offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = open(MainActivity.class, null);
		run(3);
		// With an empty goal the percentage stays at 0% instead of failing.
		assertEquals("0%", text(main, R.id.percent_tv));
		main.findViewById(R.id.synchronize_fl).performClick();
		run(1);
		// The cup's single 250 ml record becomes today's total after the sync.
		assertEquals("250", AppContext.getDrinkDaytotal(app));
	}

	@Test
	public void homeTellsTheBluetoothAnswerFromAShareOne() {
		login();
		MainActivity main = open(MainActivity.class, null);
		// Request code 10103 is not the Bluetooth enable request, so no toast may follow.
		main.onActivityResult(10103, Activity.RESULT_OK, null); // a share screen's answer
		assertNull(ShadowToast.getTextOfLatestToast());
		main.onActivityResult(BluetoothUtils.REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
		assertEquals("已启用蓝牙", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Hour, minute and second are set, and the date and milliseconds stay as now; for example,
	 * todayAt(1) is one second past today's midnight.
	 */
	static long todayAt(int second) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, second);
		return day.getTimeInMillis();
	}

	@Test
	public void syncStoresAndUploadsTheCupsDrinksAndShowsTheCloudsDay() throws Exception {
		User u = login();
		paired(u);
		cup.addDrinkRecord(todayAt(1), 250);
		cup.addDrinkRecord(todayAt(2), 250);
		MainActivity main = open(MainActivity.class, null);
		run(3);
		main.findViewById(R.id.synchronize_fl).performClick();
		standin.CloudServer cloud = Host.cloud();
		// The wait ends when the cloud holds both 250 ml records, none is left unsynced locally,
		// and home shows 500 of 2000 as 25%.
		idleUntil(() -> cloud.drinks(u.getLoginName()).size() == 2 && db.listUnSynDrinkTrail(u.getId()).isEmpty()
				&& text(main, R.id.percent_tv).equals("25%"));
		assertEquals("500ml", text(main, R.id.waterever_home_drink_total));
		assertEquals("500ml", text(main, R.id.month_value_tv));
		// A record stored while an upload is on its way stays unsynced for the next one.
		DrinkTrail sent = trail(u, 100), later = trail(u, 200);
		db.saveOrUpdateDrinkTrail(sent);
		main.findViewById(R.id.synchronize_fl).performClick();
		db.saveOrUpdateDrinkTrail(later);
		idleUntil(() -> cloud.drinks(u.getLoginName()).size() == 3 && db.listUnSynDrinkTrail(u.getId()).size() < 2);
		assertEquals(later.getId(), db.listUnSynDrinkTrail(u.getId()).get(0).getId());
	}

	/**
	 * Builds a drink record for the user, timed now, with the given volume and status "0", ready
	 * for saveOrUpdateDrinkTrail.
	 */
	static DrinkTrail trail(User u, int volume) {
		DrinkTrail t = new DrinkTrail();
		t.setUserId(u.getId());
		t.setDrinkTime(new Date());
		t.setVolume(volume);
		t.setStatus("0");
		return t;
	}

	@Test
	public void aRepeatedRecordIsStoredOnceAndAFutureOneAsNow() throws Exception {
		User u = login();
		paired(u);
		cup.addDrinkRecord(todayAt(1), 250);
		// The same time and volume twice must be stored once.
		cup.addDrinkRecord(todayAt(1), 250);
		// Dated two days ahead; this record is expected to count as drunk now.
		cup.addDrinkRecord(System.currentTimeMillis() + 2 * 86400000L, 300);
		MainActivity main = open(MainActivity.class, null);
		run(3);
		main.findViewById(R.id.synchronize_fl).performClick();
		run(1);
		// 250 from the repeated pair plus 300 from the future record gives 550.
		assertEquals("550", AppContext.getDrinkDaytotal(app));
	}

	@Test
	public void homeWithoutACupOffersCupManagement() throws Exception {
		login();
		MainActivity main = open(MainActivity.class, null);
		assertEquals(app.getString(R.string.nowaterever), text(main, R.id.titleName));
		main.findViewById(R.id.titleName).performClick();
		assertEquals(EquipmentManaActivity.class.getName(), nextName(main));
	}

	/**
	 * rows and screens are read pairwise by index, so each row id must line up with the screen it
	 * should start. Each click's intent is checked by class name, and that screen is then built
	 * from it to show it opens.
	 */
	void sideBarOpens(Activity home, int[] rows, Class<?>... screens) {
		home.findViewById(R.id.leftImageView).performClick();
		View bar = shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < rows.length; i++) {
			bar.findViewById(rows[i]).performClick();
			Intent in = next(home);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), in).setup();
		}
	}

	@Test
	public void sideBarRowsOpenTheirScreens() throws Exception {
		login();
		sideBarOpens(open(MainActivity.class, null),
				new int[] { R.id.head_portrait_img, R.id.history_rl, R.id.remind_rl, R.id.friends_rl, R.id.setting_rl },
				PersonalDataModifActivity.class, HistoryActivity.class, RemindActivity.class, FriendsActivity.class,
				SettingActivity.class);
	}

	static void remind(int hour, int minutes, String alert) {
		Alarm a = new Alarm();
		a.hour = hour;
		a.minutes = minutes;
		a.enabled = true;
		a.alert = alert;
		// The reminder is enabled and added through Alarms, so the simple home can list it as an
		// upcoming time.
		a.daysOfWeek = new Alarm.DaysOfWeek(127);
		Alarms.addAlarm(RuntimeEnvironment.getApplication(), a);
	}

	@Test
	public void simpleHomeShowsTheNextRemindersAndItsSideBar() throws Exception {
		login();
		remind(9, 5, "");
		remind(20, 30, "pill");
		SimpleMainActivity home = open(SimpleMainActivity.class, null);
		assertEquals("9:05", text(home, R.id.remain_drink_time));
		// An empty alert is shown as the drink reminder and the alert "pill" as the medicine one,
		// each written as hour:minutes without a leading zero on the hour.
		assertEquals("20:30", text(home, R.id.remain_medine_time));
		sideBarOpens(home, new int[] { R.id.head_portrait_img, R.id.remind_rl, R.id.friends_rl, R.id.setting_rl },
				PersonalDataModifActivity.class, RemindActivity.class, FriendsActivity.class, SettingActivity.class);
	}

	/**
	 * Each pair of hex digits is parsed base 16 into one byte, and the cast keeps the low 8 bits;
	 * an odd last digit is dropped.
	 */
	static byte[] bytes(String hex) {
		byte[] f = new byte[hex.length() / 2];
		for (int i = 0; i < f.length; i++) {
			f[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return f;
	}

	@Test
	public void framesCarryTheChecksumBothWaysAndBadFramesAreDropped() {
		CommandManager m = new CommandManager();
		List<String> heard = new ArrayList<String>();
		// A dynamic proxy records each callback as its method name and arguments, with Date
		// arguments first formatted by AppContext.DATE_FORMAT, so the list can be compared as
		// plain strings.
		m.setGattCallbacks((IWatereverInCommand) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWatereverInCommand.class }, (p, method, args) -> {
					for (int i = 0; args != null && i < args.length; i++) {
						if (args[i] instanceof Date) {
							args[i] = AppContext.DATE_FORMAT.format((Date) args[i]);
						}
					}
					heard.add(method.getName() + Arrays.toString(args));
					return null;
				}));
		String ff = "FFFFFFFFFFFFFFFFFFFFFFFFFFFF";
		// Every frame is 20 bytes, 40 hex digits: short commands are padded with FF to that
		// length.
		assertEquals("558500003D01" + ff, m.GetCommandStr(CommandType.CHANGE_TEMPERATURE_UNIT, "1"));
		assertEquals("5547000001FF" + ff, m.GetCommandStr(CommandType.GET_DRINK_HISTORY));
		// A new name is cut to what fits in the 20 bytes.
		assertEquals("55D700001C4D7920776174657220637570206174", m.GetCommandStr(CommandType.RENAME_CUP, "My water cup at work"));
		assertEquals("557F00001C621176846C34676F5728529E516CFF",
				m.GetCommandStr(CommandType.RENAME_CUP, "\u6211\u7684\u6c34\u676f\u5728\u529e\u516c\u5ba4\u91cc"));

		m.OnRecvData(bytes("557D00000300C807EA0C110A1E2DFFFFFFFFFFFF"));
		m.OnRecvData(bytes("55DE0000070064C8000000005A0001FFFFFFFFFF"));
		assertEquals(Arrays.asList("OnRecvDrinkHistory[200, 2026-12-17 10:30:45]",
				"OnRecvSensorReport[100, 200, 0, 0, 90, 1]"), heard);
		// The first frame differs from an accepted one in its second byte alone, and the second is
		// only 18 bytes; neither reaches a callback, so heard keeps its two entries.
		m.OnRecvData(bytes("557E00000300C807EA0C110A1E2DFFFFFFFFFFFF"));
		m.OnRecvData(bytes("557D00000300C807EA0C110A1E2DFFFFFFFFFF"));
		assertEquals(2, heard.size());
	}
}
