/*
 * Tests the reminder hub and lists, adding and editing reminders, alarm scheduling and firing, the
 * cup push and the job service, under Robolectric. setUp resets static state, forces 24-hour time
 * and binds one WatereverBLEService instance, so the app and the test share it. Tests that depend
 * on the hour move the local clock by changing the default time zone; tearDown restores the zone
 * and clears the two lists the cloud client keeps. Reminders are read back through the Alarms
 * cursor and fired through ShadowAlarmManager, and cup traffic is read from StandInCup's received
 * frames.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvetia.waterever.activity.DrinkRemindActivity;
import com.garvetia.waterever.activity.DrinkRemindDetailsActivity;
import com.garvetia.waterever.activity.RemindActivity;
import com.garvetia.waterever.activity.SettingRepeatActivity;
import com.garvetia.waterever.activity.SimpleMainActivity;
import com.garvetia.waterever.Entity.GarveTiaMessage;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.PintoJobScheduleService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.ui.alarm.Alarm;
import com.garvetia.waterever.ui.alarm.Alarms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.StandInCup;

/** Reminders: the hub, the two lists, adding and editing, the alarm firing, the cup push. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * MAC address used both for the linked StandInCup and for the device records that the sync
	 * tests store.
	 */
	static final String CUP = "C0:FF:EE:00:00:05";
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Captured before any test changes the default zone, so tearDown can put it back.
	 */
	final TimeZone zone = TimeZone.getDefault();
	WatereverBLEService ble;

	@Before
	public void setUp() throws Exception {
		Host.cloud();
		Host.fresh();
		// Forces 24-hour formatting, so list rows read "06:30" and "16:45" whatever the locale.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		// One service instance; binding to its component returns its binder, so screens that bind
		// get this same ble.
		ble = Robolectric.buildService(WatereverBLEService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, WatereverBLEService.class), ble.onBind(null));
	}

	@After
	public void tearDown() {
		// clock() changes the zone for the whole process, so it must be restored or later tests
		// would run at a shifted hour.
		TimeZone.setDefault(zone);
		// The client is a singleton whose lists outlive a test, and the job test waits for
		// listString_time to become non-null, so both are cleared.
		PintoCloudService.getInstance().listString_time = null;
		PintoCloudService.getInstance().listString = null;
	}

	/** Moves the local clock to h:m:s today by choosing the time zone. */
	static void clock(int h, int m, int s) {
		// Offset = wanted time of day minus the current UTC time of day, wrapped into ±12 h and
		// cut to whole seconds. Example: for 6:29:30 (23,370,000 ms) at 20:00:00 UTC (72,000,000),
		// the offset is -48,630,000; adding a day gives 37,770,000, so the zone is GMT+10:29:30.
		// Cutting the milliseconds leaves the clock up to a second off, which the 5 s tolerances
		// absorb.
		long off = (h * 3600 + m * 60 + s) * 1000L - System.currentTimeMillis() % 86400000L;
		off = (off + (off > 43200000L ? -86400000L : off < -43200000L ? 86400000L : 0)) / 1000 * 1000;
		long sec = Math.abs(off / 1000);
		TimeZone.setDefault(new SimpleTimeZone((int) off,
				String.format("GMT%s%02d:%02d:%02d", off < 0 ? "-" : "+", sec / 3600, sec / 60 % 60, sec % 60)));
	}

	static ActivityController<DrinkRemindActivity> list(int type) {
		// Type 1 opens the medicine list and any other value the drink list. The controller is
		// returned so tests can pause and resume it to reload rows.
		RemindActivity hub = open(RemindActivity.class, null);
		hub.findViewById(type == 1 ? R.id.take_medicine_ll : R.id.drinking_ll).performClick();
		return Robolectric.buildActivity(DrinkRemindActivity.class, next(hub)).setup();
	}

	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	static ListView rows(DrinkRemindActivity a) {
		return (ListView) a.findViewById(R.id.drink_listview);
	}

	/** What row pos (0 is the header) shows: time and label. */
	static String row(ListView lv, int pos) {
		// Builds a fresh row view from the adapter, so it works for positions not laid out on
		// screen.
		View v = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) v.findViewById(R.id.alarm_clock_tv)).getText() + " "
				+ ((TextView) v.findViewById(R.id.days_of_week_tv)).getText();
	}

	static void restoreDefaults(DrinkRemindActivity a) {
		a.findViewById(R.id.default_setting_tv).performClick();
		ok();
	}

	static List<Alarm> stored() {
		List<Alarm> all = new ArrayList<Alarm>();
		// Rows come in cursor order; stored().get(1) is the reminder shown at list position 2.
		Cursor c = Alarms.getAlarmsCursor(RuntimeEnvironment.getApplication().getContentResolver());
		while (c.moveToNext()) {
			all.add(new Alarm(c));
		}
		c.close();
		return all;
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	static List<Notification> fireNext() {
		// Fires the earliest scheduled alarm and idles, so its receiver runs. The list returned
		// holds every notification posted so far, not just the new ones.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void sideMenuOpensTheHubWhoseRowsOpenTheTwoLists() {
		SimpleMainActivity main = open(SimpleMainActivity.class, null);
		main.findViewById(R.id.leftImageView).performClick();
		// The left button opens a popup menu, and its reminders row starts the hub.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.remind_rl).performClick();
		RemindActivity hub = open(RemindActivity.class, next(main));
		hub.findViewById(R.id.drinking_ll).performClick();
		DrinkRemindActivity drink = open(DrinkRemindActivity.class, next(hub));
		hub.findViewById(R.id.take_medicine_ll).performClick();
		DrinkRemindActivity medicine = open(DrinkRemindActivity.class, next(hub));
		assertEquals(app.getString(R.string.drink_remind),
				((TextView) drink.findViewById(R.id.top_txt_title)).getText().toString());
		assertEquals(app.getString(R.string.medicine_remind),
				((TextView) medicine.findViewById(R.id.top_txt_title)).getText().toString());
		hub.findViewById(R.id.leftImageView_white).performClick();
		assertTrue(hub.isFinishing());
	}

	/** A finger put down near the top of list item pos at x, moved to toX and lifted; gives the item. */
	static View touch(ListView lv, int pos, float x, float toX) {
		// Idles first so the list is laid out and getChildAt finds the row. With x equal to toX
		// the gesture is a tap; from the right edge to 10 px it is a leftward swipe.
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(pos);
		float y = row.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return row;
	}

	@Test
	public void drinkListRestoresDefaultsDeletesBySwipeAndItsSwitchSilencesIt() {
		DrinkRemindActivity a = list(0).get();
		ListView lv = rows(a);
		// Before any reminder exists, the list holds the header and one more row, the strip above
		// "restore defaults".
		assertEquals(2, lv.getCount());
		touch(lv, 1, 20, 20); // the strip above "restore defaults"
		assertNull(next(a));
		restoreDefaults(a);
		// Restoring adds eight reminders, so there are ten rows: header, eight reminders and the
		// strip; row 8 is the last reminder.
		assertEquals(10, lv.getCount());
		assertEquals("06:30 " + app.getString(R.string.drink_default_hint1), row(lv, 1));
		assertEquals("21:30 " + app.getString(R.string.drink_default_hint8), row(lv, 8));

		touch(lv, 2, 20, 20);
		Intent edit = next(a);
		assertEquals(DrinkRemindDetailsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(stored().get(1).id, edit.getIntExtra("alarm_id", -1));

		// Swiping row 1 from the right edge reveals its delete button, the first child of the
		// row's second child.
		View r = touch(lv, 1, lv.getWidth() - 10, 10);
		((ViewGroup) ((ViewGroup) r).getChildAt(1)).getChildAt(0).performClick();
		// Deleting the first reminder leaves 7 stored and 9 rows, and 08:30 moves up to row 1.
		assertEquals(7, stored().size());
		assertEquals(9, lv.getCount());
		assertEquals("08:30 " + app.getString(R.string.drink_default_hint2), row(lv, 1));

		a.findViewById(R.id.close_switch1).performClick();
		assertEquals(2, lv.getCount());
		// With the switch off the list shows only header and strip, and firing adds no
		// notification.
		assertTrue(fireNext().isEmpty());
		a.findViewById(R.id.close_switch1).performClick();
		assertEquals(9, lv.getCount());
		// Turned back on, the next firing adds the first notification; the earlier call returned
		// none.
		assertEquals(1, fireNext().size());
	}

	@Test
	public void medicineListHasItsOwnRemindersSwitchAndRestore() {
		restoreDefaults(list(0).get());
		ActivityController<DrinkRemindActivity> c = list(1);
		DrinkRemindActivity m = c.get();
		m.findViewById(R.id.top_btn_right).performClick();
		DrinkRemindDetailsActivity d = open(DrinkRemindDetailsActivity.class, next(m));
		// Saving a medicine reminder with no content still finishes and labels it with the
		// medicine text, where the drink screen refuses (see the add test).
		d.findViewById(R.id.txt_right).performClick();
		assertTrue(d.isFinishing());
		ListView lv = rows(m);
		// The result is not delivered here, so pause and resume make the list reload from the
		// database.
		c.pause().resume();
		assertEquals(3, lv.getCount());
		assertTrue(row(lv, 1).endsWith(app.getString(R.string.time_to_medicine)));

		m.findViewById(R.id.close_switch1).performClick();
		assertEquals(2, lv.getCount());
		// Turning medicine reminders off leaves the drink list's ten rows as they were.
		assertEquals(10, rows(list(0).get()).getCount());
		m.findViewById(R.id.close_switch1).performClick();
		restoreDefaults(m);
		assertEquals(2, lv.getCount());
		// Restoring medicine defaults removes the added medicine reminder and adds none, so only
		// the eight drink reminders remain.
		assertEquals(8, stored().size());
	}

	@Test
	public void restoringTheDefaultsOfOneTypeKeepsTheOtherTypesReminders() {
		// Alert "0" is the value the medicine reminders in this class carry; drink reminders have
		// "".
		add(9, 0, 127, "0", "Pill");
		restoreDefaults(list(0).get());
		// Eight drink defaults plus the pill: restoring drink defaults kept it.
		assertEquals(9, stored().size());
		DrinkRemindActivity m = list(1).get();
		m.findViewById(R.id.close_switch1).performClick(); // medicine reminders off
		restoreDefaults(m);
		// The pill is gone and the eight drink reminders stay.
		assertEquals(8, stored().size());
		assertEquals(2, rows(m).getCount());
	}

	/** A stand-in cup linked to the BLE service, as home leaves it. */
	StandInCup linkedCup() {
		StandInCup cup = new StandInCup("Waterever", CUP).install();
		ble.connect(CUP);
		// The connection completes through callbacks on the main looper, so the looper is run
		// until the service reports the cup connected.
		idleUntil(() -> ble.isConnected(CUP));
		return cup;
	}

	/** The drink times the app sent the cup (0x2C frames), as hex of their parameters. */
	static List<String> drinkTimesSent(StandInCup cup) {
		List<String> sent = new ArrayList<String>();
		for (byte[] f : cup.frames()) {
			// Keeps frames whose fifth byte is 0x2C and turns bytes 5 to 13, nine in all, into
			// hex.
			if (f[4] == 0x2C) {
				StringBuilder s = new StringBuilder();
				for (int i = 5; i < 14; i++) {
					s.append(String.format("%02x", f[i]));
				}
				sent.add(s.toString());
			}
		}
		return sent;
	}

	@Test
	public void addingAReminderSavesTimeContentAndDaysAndSendsItToTheCup() {
		StandInCup cup = linkedCup();
		ActivityController<DrinkRemindActivity> c = list(0);
		DrinkRemindActivity a = c.get();
		a.findViewById(R.id.top_btn_right).performClick();
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertTrue(add.requestCode >= 0); // Android hands a result back only to a screen opened for one
		DrinkRemindDetailsActivity d = open(DrinkRemindDetailsActivity.class, add.intent);
		// Saving with no content raises an alert and keeps the screen open.
		d.findViewById(R.id.txt_right).performClick();
		assertEquals(app.getString(R.string.please_add_remind_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(d.isFinishing());

		d.findViewById(R.id.alarm_content_tv).performClick();
		Dialog text = ShadowDialog.getLatestDialog();
		((EditText) text.findViewById(R.id.dialog_message)).setText("Green tea");
		ok();
		TimePicker tp = (TimePicker) d.findViewById(R.id.timePicker);
		tp.setCurrentHour(16);
		tp.setCurrentMinute(45);
		d.findViewById(R.id.repeat_setting_rl).performClick();
		Intent repeat = next(d);
		SettingRepeatActivity r = open(SettingRepeatActivity.class, repeat);
		((CheckBox) r.findViewById(R.id.saturday_cb)).performClick();
		((CheckBox) r.findViewById(R.id.sunday_cb)).performClick();
		// The back arrow returns the chosen days as the result, which is handed to the details
		// screen by hand below.
		r.findViewById(R.id.top_btn_left).performClick();
		shadowOf(d).receiveResult(repeat, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("Mon, Tue, Wed, Thu, Fri",
				((TextView) d.findViewById(R.id.days_of_weekView_tv)).getText().toString());
		d.findViewById(R.id.txt_right).performClick();
		assertTrue(d.isFinishing());
		shadowOf(a).receiveResult(add.intent, shadowOf(d).getResultCode(), null);

		c.pause().resume();
		assertEquals("16:45 Green tea", row(rows(a), 1));
		Alarm saved = stored().get(0);
		// Monday to Friday are the five lowest bits: 1 + 2 + 4 + 8 + 16 = 31. All seven days make
		// 127.
		assertEquals(31, saved.daysOfWeek.getCoded());
		assertTrue(saved.enabled);
		assertEquals("", saved.alert);
		// Checks only the first two bytes of the first 0x2C frame the cup received.
		assertEquals("102d", drinkTimesSent(cup).get(0).substring(0, 4));
	}

	@Test
	public void editingADrinkReminderSendsTheEnabledTimesToTheCup() {
		StandInCup cup = linkedCup();
		ActivityController<DrinkRemindActivity> c = list(0);
		DrinkRemindActivity a = c.get();
		restoreDefaults(a);
		ListView lv = rows(a);
		touch(lv, 1, 20, 20);
		Intent edit = next(a);
		DrinkRemindDetailsActivity d = open(DrinkRemindDetailsActivity.class, edit);
		((TimePicker) d.findViewById(R.id.timePicker)).setCurrentHour(7);
		((TimePicker) d.findViewById(R.id.timePicker)).setCurrentMinute(0);
		d.findViewById(R.id.txt_right).performClick();
		shadowOf(a).receiveResult(edit, shadowOf(d).getResultCode(), null);
		c.pause().resume();
		assertEquals("07:00 " + app.getString(R.string.drink_default_hint1), row(lv, 1));

		List<String> sent = drinkTimesSent(cup);
		// Saving one drink reminder sends the enabled drink times to the cup, spread over two 0x2C
		// frames.
		assertEquals(2, sent.size());
		assertEquals("0700081e0b000c3201", sent.get(0));
		assertEquals("0f001200131e151e02", sent.get(1));
	}

	static Alarm add(int hour, int minutes, int days, String alert, String label) {
		Alarm a = new Alarm();
		a.hour = hour;
		a.minutes = minutes;
		a.daysOfWeek = new Alarm.DaysOfWeek(days);
		a.enabled = true;
		a.alert = alert;
		a.label = label;
		// Adding a reminder also arms the alarm for the next one due; the tests read it with
		// peekNextScheduledAlarm. Days 127 repeat daily, and 0 makes a one-shot reminder.
		Alarms.addAlarm(RuntimeEnvironment.getApplication(), a);
		return a;
	}

	@Test
	public void whenItsTimeComesTheReminderNotifiesAndIsScheduledForTomorrow() {
		clock(6, 29, 30);
		add(6, 30, 127, "", "Water, please");
		long due = alarms().peekNextScheduledAlarm().triggerAtTime;
		// Added at 6:29:30 for 6:30, the alarm is due 30 s ahead, within the 5 s tolerance.
		assertEquals(30000, due - System.currentTimeMillis(), 5000);
		clock(6, 30, 30);
		// At 6:30:30, one day minus 30 s ahead is 6:30 tomorrow.
		long tomorrow = System.currentTimeMillis() + 86400000L - 30000L; // 6:30 tomorrow
		List<Notification> shown = fireNext();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.timeto_drink), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Water, please", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(tomorrow, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);
	}

	@Test
	public void nextAlertFollowsTheRepeatDaysOfTheEnabledReminders() {
		clock(6, 29, 30);
		// Calendar counts Sunday as 1 through Saturday as 7; the table maps that to Monday 0
		// through Sunday 6, the bit order of the day masks.
		int today = new int[]{6, 0, 1, 2, 3, 4, 5}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		long now = System.currentTimeMillis();
		// With no reminders there is no next alert, reported as id -1.
		assertEquals(-1, Alarms.calculateNextAlert(app).id);
		add(6, 0, 1 << today, "", "a");
		// 6:00 today has passed at 6:29:30, so the next one is a week ahead less 29 min 30 s
		// (1,770,000 ms).
		assertEquals(now + 7 * 86400000L - 1770000L, Alarms.calculateNextAlert(app).time, 5000);
		Alarm tomorrow = add(6, 30, 1 << (today + 1) % 7, "", "b");
		// 6:30 tomorrow is one day and 30 s ahead, earlier than next week's 6:00.
		assertEquals(now + 86400000L + 30000L, Alarms.calculateNextAlert(app).time, 5000);
		Alarm soon = add(7, 0, 1 << today, "0", "c");
		assertEquals(soon.id, Alarms.calculateNextAlert(app).id);
		// 7:00 today is 30 min 30 s (1,830,000 ms) ahead, the earliest, and it is what gets armed.
		assertEquals(now + 1830000L, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);
		// Disabling it makes tomorrow's 6:30 the next alert and re-arms the alarm for it.
		Alarms.enableAlarm(app, soon.id, false);
		assertEquals(tomorrow.id, Alarms.calculateNextAlert(app).id);
		assertEquals(now + 86400000L + 30000L, alarms().peekNextScheduledAlarm().triggerAtTime, 5000);
	}

	@Test
	public void eachTypeHasItsOwnSwitchAndAOneShotReminderTurnsItselfOff() {
		clock(6, 29, 30);
		// Switches drink reminders off through their preference, while the medicine reminder below
		// still notifies.
		new PreferencesWrapper(app).setBooleanValueAndCommit("drink_remind_disable", true);
		Alarm pill = add(6, 30, 0, "0", "Pill");
		List<Notification> shown = fireNext();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.timeto_drink1), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		// A one-shot reminder disables itself after firing, so nothing is left to arm.
		assertFalse(Alarms.getAlarm(app.getContentResolver(), pill.id).enabled);
		assertNull(alarms().peekNextScheduledAlarm());
		add(6, 45, 127, "", "Water");
		// fireNext returns every notification posted so far; a size of 1 means the drink reminder
		// fired and added none.
		assertEquals(1, fireNext().size());
	}

	/** A new account on the cloud stand-in, saved on the phone as the logged-in user; then given a nickname and status. */
	User signedUp(String nickName, String status) {
		User u = signUp(newPhone(), "secret");
		PintoSQLiteService db = PintoSQLiteService.getInstance(app);
		db.saveOrUpdateUser(u);
		((PintoApplication) app).setCurrentUser(u);
		// The flag is static and may be left set by another test; while set, the job's sync would
		// not start.
		AppContext.IS_SYN_RUNNING = false;
		u.setNickName(nickName);
		u.setStatus(status);
		// The nickname and status are only stored on the phone, so the cloud keeps the nickname
		// from sign-up until a sync sends them.
		db.saveOrUpdateUser(u);
		return u;
	}

	static void cup(User u, String mac, String status) {
		PintoDevice d = new PintoDevice();
		d.setUserId(u.getId());
		d.setProductType("waterever");
		d.setBleMacAddr(mac);
		d.setStatus(status);
		PintoSQLiteService.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdatePintoDevice(d);
	}

	@Test
	public void bootStartsTheJobServiceAndArmsTheNextReminder() {
		add(6, 30, 127, "", "Water");
		// a restart forgets what was armed
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().peekNextScheduledAlarm().operation);
		assertNull(alarms().peekNextScheduledAlarm());
		// The boot broadcast must start the job service and arm the next reminder again.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PintoJobScheduleService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNotNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void jobServiceWritesDrinkMessagesAndSyncsProfileCupsAndReminders() throws Exception {
		User u = signedUp("Lily", "0");
		PintoSQLiteService db = PintoSQLiteService.getInstance(app);
		cup(u, CUP, "0");
		PintoCloudService cs = PintoCloudService.getInstance();
		clock(6, 31, 0);
		// Creating the job service starts the BLE service and binds to it once.
		Robolectric.buildService(PintoJobScheduleService.class).create();
		assertEquals(WatereverBLEService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Waits for the reminder times to arrive from the cloud and for the user and cup to be
		// marked synced ("1").
		idleUntil(() -> cs.listString_time != null && "1".equals(db.getUser(u.getId(), null).getStatus())
				&& "1".equals(db.getPintoDeviceByMac(CUP).getStatus()));
		// Eight times, matching the eight default drink reminders.
		assertEquals(8, cs.listString_time.size());
		assertEquals("Lily", call(h -> cs.getUserInfo(u.getLoginName(), u.getToken(), h)).getString("NickName"));
		assertEquals(1, call(h -> cs.getDeviceInfo("", CUP, u.getLoginName(), u.getId(), u.getToken(), h))
				.getJSONArray("devices").length());
		// At 6:31, one drink message is written for the user.
		List<GarveTiaMessage> msgs = db.listMyMessage(u.getId());
		assertEquals(1, msgs.size());
		assertEquals(app.getString(R.string.timeto_drink_content), msgs.get(0).getContent());

		clock(11, 31, 0);
		// Moving the clock to 11:31 and running one sync interval lets the job run again and write
		// a second message, which listMyMessage returns first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppContext.SYN_INTERVAL));
		msgs = db.listMyMessage(u.getId());
		assertEquals(2, msgs.size());
		assertEquals("Drink some water before lunch", msgs.get(0).getContent());
	}

	@Test
	public void theJobRunsAgainAfterARunThatCouldNotLoadTheUser() {
		User u = signUp(newPhone(), "secret");
		((PintoApplication) app).setCurrentUser(u); // signed in, not stored yet
		AppContext.IS_SYN_RUNNING = false;
		clock(6, 31, 0);
		Robolectric.buildService(PintoJobScheduleService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PintoSQLiteService db = PintoSQLiteService.getInstance(app);
		db.saveOrUpdateUser(u);
		// Once the user is stored, the next interval's run finds it and writes a message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppContext.SYN_INTERVAL));
		assertEquals(1, db.listMyMessage(u.getId()).size());
	}

	@Test
	public void syncSendsOnlyWhatIsNotMarkedSynced() throws Exception {
		User u = signedUp("Rose", "1");
		PintoSQLiteService db = PintoSQLiteService.getInstance(app);
		// Cup 01 is marked synced and cup 02 is not, so only 02 should reach the cloud.
		cup(u, "C0:FF:EE:00:00:01", "1");
		cup(u, "C0:FF:EE:00:00:02", "0");
		PintoCloudService.getInstance().doDataSyncTask(u, app);
		idleUntil(() -> "1".equals(db.getPintoDeviceByMac("C0:FF:EE:00:00:02").getStatus()));
		PintoCloudService cs = PintoCloudService.getInstance();
		JSONObject devices = call(h -> cs.getDeviceInfo("", "", u.getLoginName(), u.getId(), u.getToken(), h));
		assertEquals(1, devices.getJSONArray("devices").length());
		assertEquals("C0:FF:EE:00:00:02", devices.getJSONArray("devices").getJSONObject(0).getString("BleMac"));
		// The user was marked "1", so the locally set nickname is not uploaded and the cloud still
		// has the empty one from sign-up.
		assertEquals("", call(h -> cs.getUserInfo(u.getLoginName(), u.getToken(), h)).getString("NickName"));
	}
}
