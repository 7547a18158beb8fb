package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.activity.*;
import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInCup;

/** Settings: the hub, the friend-message switch, the temperature unit, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static final String CUP = "AA:BB:CC:DD:EE:09";

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.cloud();
		Host.fresh();
	}

	/** A new account (with a cup bound in the cloud, if given) logged in on the login screen; the home screen built. */
	static ActivityController<? extends Activity> loggedIn(String cupMac) throws Exception {
		String phone = newPhone();
		String token = signUp(phone, "secret1").getToken();
		if (cupMac != null) {
			PintoDevice d = new PintoDevice();
			d.setBleMacAddr(cupMac);
			d.setBleName("Waterever");
			call(h -> PintoCloudService.getInstance().updateDeviceInfo(new PintoDevice[]{d}, phone, token, h));
		}
		LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.phone_or_email_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText("secret1");
		login.findViewById(R.id.login_textview).performClick();
		AtomicReference<Intent> home = new AtomicReference<Intent>();
		idleUntil(() -> {
			home.set(next(login));
			return home.get() != null;
		});
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(home.get().getComponent().getClassName());
		return Robolectric.buildActivity(cls, home.get()).setup();
	}

	/** The side pop-up's settings row, and the settings screen it opens. */
	static SettingActivity settings(Activity home) {
		home.findViewById(R.id.leftImageView).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.setting_rl).performClick();
		return open(SettingActivity.class, next(home));
	}

	static String opens(Activity a, int row) {
		a.findViewById(row).performClick();
		return nextName(a).replace("com.garvetia.waterever.activity.", "");
	}

	@Test
	public void settingsRowsOpenTheirScreensAndAboutLeadsToFeedback() throws Exception {
		SettingActivity s = settings(loggedIn(null).get());
		assertEquals("PersonalDataModifActivity", opens(s, R.id.personal_data_modif_rl));
		assertEquals("AccountManaActivity", opens(s, R.id.account_management_rl));
		assertEquals("EquipmentManaActivity", opens(s, R.id.equipment_management_rl));
		assertEquals("ChangePwdActivity", opens(s, R.id.change_pwd_rl));
		assertEquals("TemperatureUnitActivity", opens(s, R.id.change_temperature_unit));
		assertEquals("NotifyActivity", opens(s, R.id.notification_and_reminder_rl));
		s.findViewById(R.id.about_rl).performClick();
		AboutActivity about = open(AboutActivity.class, next(s));
		assertEquals(app.getString(R.string.app_name) + " 1.0",
				((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
		assertEquals("FeedbackActivity", opens(about, R.id.about_feedback_rl));
		s.findViewById(R.id.leftImageView_white).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void simpleModeShowsTheSmallerSetAndTurnsMessageNoticesOff() throws Exception {
		AppContext.setCurrentMode(app, true);
		Activity home = loggedIn(null).get();
		assertTrue(home instanceof SimpleMainActivity);
		assertTrue(AppContext.getMessageNoticeState(app));
		SettingActivity s = settings(home);
		assertNull(s.findViewById(R.id.change_temperature_unit));
		assertEquals(View.GONE, s.findViewById(R.id.equipment_management_rl).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.notification_and_reminder_rl).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.change_pwd_rl).getVisibility());
		assertFalse(AppContext.getMessageNoticeState(app));
		assertEquals("AccountManaActivity", opens(s, R.id.account_management_rl));
	}

	@Test
	public void friendMessageSwitchIsSavedAndShownAgainOnReopening() throws Exception {
		SettingActivity s = settings(loggedIn(null).get());
		s.findViewById(R.id.notification_and_reminder_rl).performClick();
		Intent notify = next(s);
		SwitchButton sw = (SwitchButton) open(NotifyActivity.class, notify).findViewById(R.id.switch_friends_msg);
		assertTrue(sw.isChecked());
		sw.performClick();
		assertFalse(AppContext.getMessageNoticeState(app));
		sw = (SwitchButton) open(NotifyActivity.class, notify).findViewById(R.id.switch_friends_msg);
		assertFalse(sw.isChecked());
		sw.performClick();
		assertTrue(AppContext.getMessageNoticeState(app));
		assertTrue(((SwitchButton) open(NotifyActivity.class, notify).findViewById(R.id.switch_friends_msg)).isChecked());
	}

	/** Advances the phone's clock (the cup's link and polls run on it) until the condition holds. */
	static void runClockUntil(BooleanSupplier condition) {
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue("cup never got there", condition.getAsBoolean());
	}

	static int lastUnitSent(StandInCup cup) {
		List<byte[]> frames = cup.frames();
		for (int i = frames.size() - 1; i >= 0; i--) {
			if (frames.get(i)[4] == 0x3D) {
				return frames.get(i)[5];
			}
		}
		return 0;
	}

	/** Settings → temperature unit → picks a unit, leaving by the given way; then back on the home screen. */
	static void pickUnit(ActivityController<? extends Activity> home, int radio, boolean backKey, boolean wasF) {
		home.pause().stop();
		SettingActivity s = settings(home.get());
		s.findViewById(R.id.change_temperature_unit).performClick();
		TemperatureUnitActivity t = open(TemperatureUnitActivity.class, next(s));
		assertEquals(wasF, ((RadioButton) t.findViewById(R.id.fahrenheit_radioBtn)).isChecked());
		assertEquals(!wasF, ((RadioButton) t.findViewById(R.id.centigrade_radioBtn)).isChecked());
		t.findViewById(radio).performClick();
		if (backKey) {
			t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			t.findViewById(R.id.leftImageView_arrow).performClick();
		}
		assertTrue(t.isFinishing());
		s.findViewById(R.id.leftImageView_white).performClick();
		home.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fahrenheitIsSavedShownOnTheHomeScreenAndSentToTheCupThenBackToCelsius() throws Exception {
		StandInCup cup = new StandInCup("Waterever", CUP).install();
		cup.setTemperature(40);
		WatereverBLEService ble = Robolectric.buildService(WatereverBLEService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WatereverBLEService.class),
				ble.onBind(null));
		ActivityController<? extends Activity> home = loggedIn(CUP);
		TextView temperature = (TextView) home.get().findViewById(R.id.water_temperature_tv);
		runClockUntil(() -> "40.0\u2103".equals(temperature.getText().toString()));
		assertEquals(0, lastUnitSent(cup));

		pickUnit(home, R.id.fahrenheit_radioBtn, false, false);
		assertEquals("F", AppContext.getTemperatureUnit(app));
		assertEquals("104.0\u2109", temperature.getText().toString());
		assertEquals(2, lastUnitSent(cup));

		pickUnit(home, R.id.centigrade_radioBtn, true, true);
		assertEquals("C", AppContext.getTemperatureUnit(app));
		assertEquals("40.0\u2103", temperature.getText().toString());
		assertEquals(1, lastUnitSent(cup));
	}

	static FeedbackActivity feedback(Activity home) {
		SettingActivity s = settings(home);
		s.findViewById(R.id.about_rl).performClick();
		AboutActivity about = open(AboutActivity.class, next(s));
		about.findViewById(R.id.about_feedback_rl).performClick();
		return open(FeedbackActivity.class, next(about));
	}

	@Test
	public void typedFeedbackIsSentAndStoredByTheCloud() throws Exception {
		FeedbackActivity f = feedback(loggedIn(null).get());
		int before = Host.cloud().feedback().size();
		((EditText) f.findViewById(R.id.feedback_et)).setText("The lid squeaks");
		f.findViewById(R.id.submit_btn).performClick();
		View thanks = f.findViewById(R.id.feedback_success_tv);
		idleUntil(() -> thanks.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, f.findViewById(R.id.feedback_et).getVisibility());
		List<Map<String, Object>> stored = Host.cloud().feedback();
		assertEquals(before + 1, stored.size());
		Map<String, Object> fb = stored.get(before);
		assertEquals("The lid squeaks", fb.get("Content"));
		assertEquals(PintoApplication.getInstance().getCurrentUser().getId(), fb.get("UserId"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndARejectedSendKeepsTheText() throws Exception {
		FeedbackActivity f = feedback(loggedIn(null).get());
		int before = Host.cloud().feedback().size();
		EditText text = (EditText) f.findViewById(R.id.feedback_et);
		View submit = f.findViewById(R.id.submit_btn);
		assertFalse(submit.isEnabled());
		text.setText("x");
		assertTrue(submit.isEnabled());
		text.setText("");
		assertFalse(submit.isEnabled());
		submit.performClick();
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals(app.getString(R.string.lbl_feedback_message_empty), msg.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();

		// The session has ended on the cloud's side: the send is refused and the text stays to be sent again.
		PintoApplication.getInstance().getCurrentUser().setToken("expired");
		text.setText("The lid squeaks");
		submit.performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.lbl_feedback_submit_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("The lid squeaks", text.getText().toString());
		assertEquals(before, Host.cloud().feedback().size());
	}
}
