/*
 * Walks the account screens under Robolectric as a user would. Text is set on EditTexts by id,
 * views are clicked, and the main looper runs after each tap. Results are read from one-button
 * message dialogs, from the intent each screen starts next, from PintoApplication's current user,
 * and from the account list kept in preferences under save_user_account_msg. Host's open, next,
 * nextName, idleUntil and signUp move a flow from screen to screen and prepare accounts. The
 * CloudServer from Host.cloud() gives the SMS code that registration and password reset ask for.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.SaveUserAccountEntity;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.AccountManaActivity;
import com.garvetia.waterever.activity.AddAccountActivity;
import com.garvetia.waterever.activity.ChangePwdActivity;
import com.garvetia.waterever.activity.FirstLoginPersonalEditActivity;
import com.garvetia.waterever.activity.ForgetPwdActivity;
import com.garvetia.waterever.activity.LoginActivity;
import com.garvetia.waterever.activity.LoginMainActivity;
import com.garvetia.waterever.activity.MainActivity;
import com.garvetia.waterever.activity.RegisterActivity;
import com.garvetia.waterever.activity.SettingActivity;
import com.garvetia.waterever.activity.SimpleMainActivity;
import com.garvetia.waterever.activity.SplashActivity;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.ui.OneButtonDialog;
import com.google.gson.Gson;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/** The account jobs against the cloud stand-in: register, log in, forgot and change password, accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

	/**
	 * Its lastCaptcha(phone) is typed in as the correct SMS code.
	 */
	private CloudServer cloud;
	private PintoApplication app;

	@Before
	public void setUp() throws Exception {
		cloud = Host.cloud();
		Host.fresh();
		app = (PintoApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the field's text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap; then the main looper runs, as between a user's taps (ButterKnife drops a second tap in one frame). */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the one-button message shown now, or null. */
	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Also null when the latest dialog is of another kind or already dismissed, so a message
		// that was already answered is not read again.
		return d instanceof OneButtonDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
	}

	/** Waits for the message, checks it and presses its OK. */
	private static void expectMessage(String text) {
		idleUntil(() -> message() != null);
		assertEquals(text, message());
		// Tapping OK dismisses the dialog, and message() then returns null until a new one shows;
		// this lets a later expectMessage wait for the next message instead of matching this one.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for the screen the activity opens next; returns its class name. */
	private static String waitForNext(Activity a) {
		// peek leaves the intent on the queue of started activities, so it is still there for
		// nextName.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextName(a);
	}

	private LoginActivity openLogin() {
		LoginMainActivity main = open(LoginMainActivity.class, null);
		click(main, R.id.login_tv);
		// Opens the login screen with the intent the main login page started for the tapped
		// login_tv.
		return open(LoginActivity.class, next(main));
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.phone_or_email_et, name);
		type(login, R.id.password_et, password);
		click(login, R.id.login_textview);
	}

	/** Logs in on the login screen, waits for the home screen, taps a row of the settings; gives what it opens. */
	private Intent settingsRow(String name, String password, int row) {
		LoginActivity login = openLogin();
		logIn(login, name, password);
		// Waiting for the next screen means the login has finished before SettingActivity is
		// opened directly with a null intent.
		waitForNext(login);
		SettingActivity settings = open(SettingActivity.class, null);
		click(settings, row);
		return next(settings);
	}

	private SaveUserAccountEntity[] savedAccounts() {
		// The list is stored as a JSON array of SaveUserAccountEntity; Gson returns null when the
		// value is empty.
		return new Gson().fromJson(new PreferencesWrapper(app).getStringValue("save_user_account_msg", ""),
				SaveUserAccountEntity[].class);
	}

	@Test
	public void registerByPhoneAndByEmailOpensTheFirstLoginProfile() {
		String phone = newPhone();
		LoginMainActivity main = open(LoginMainActivity.class, null);
		click(main, R.id.register_tv);
		RegisterActivity reg = open(RegisterActivity.class, next(main));
		type(reg, R.id.phone_num_et, phone);
		click(reg, R.id.get_smscode_tv);
		expectMessage(str(R.string.msg_captcha_sent_tips));
		type(reg, R.id.setting_pwd_et, "pw1");
		type(reg, R.id.confirm_pwd_et, "pw1");
		// Appending a digit makes the code differ from the one sent, so registration must fail and
		// leave no current user.
		type(reg, R.id.input_smscode_et, cloud.lastCaptcha(phone) + "9");
		click(reg, R.id.register_textview);
		expectMessage("wrong verification code");
		assertNull(app.getCurrentUser());
		type(reg, R.id.input_smscode_et, cloud.lastCaptcha(phone));
		click(reg, R.id.register_textview);
		expectMessage(str(R.string.msg_register_success));
		open(FirstLoginPersonalEditActivity.class, next(reg));
		assertEquals(phone, app.getCurrentUser().getLoginName());
		assertFalse(app.getCurrentUser().getToken().isEmpty());
		// For an account made by phone, the change-password row in settings is visible.
		assertEquals(View.VISIBLE, open(SettingActivity.class, null).findViewById(R.id.change_pwd_rl).getVisibility());

		String email = "u" + phone + "@mail.example";
		reg = open(RegisterActivity.class, null);
		// Switches the form to email registration, which asks for no SMS code; the first address
		// is refused with msg_email_error before the full one is accepted.
		click(reg, R.id.email_textview);
		type(reg, R.id.email_account_et, "u" + phone + "@mail");
		type(reg, R.id.email_setting_pwd_et, "pw2");
		type(reg, R.id.email_confirm_pwd_et, "pw2");
		click(reg, R.id.register_textview);
		expectMessage(str(R.string.msg_email_error));
		type(reg, R.id.email_account_et, email);
		click(reg, R.id.register_textview);
		expectMessage(str(R.string.msg_register_success));
		assertEquals(FirstLoginPersonalEditActivity.class.getName(), nextName(reg));
		assertEquals(email, app.getCurrentUser().getLoginName());
	}

	@Test
	public void loginFetchesProfileAndCupsOpensTheModesMainScreenAndIsRemembered() {
		String phone = newPhone();
		// The lambda fills profile fields of the new account, which the login is later expected to
		// fetch.
		String token = signUp(phone, "pw1", x -> {
			x.setNickName("Ann");
			x.setWeixin("wx-ann");
		}).getToken();
		PintoDevice cup = new PintoDevice();
		cup.setBleMacAddr("C0:FF:EE:00:00:" + phone.substring(9));
		cup.setName("my cup");
		// Stores the cup under this account on the server with its token, so the login can bring
		// it into the local database.
		call(h -> PintoCloudService.getInstance().updateDeviceInfo(new PintoDevice[] { cup }, phone, token, h));
		// With this mode set, a login leads to SimpleMainActivity, where the other login tests
		// expect MainActivity.
		AppContext.setCurrentMode(app, true);

		LoginActivity login = openLogin();
		// An empty name, then an empty password, then a wrong password each give their own message
		// before the right password logs in.
		logIn(login, "", "pw1");
		expectMessage(str(R.string.msg_phone_email_null));
		logIn(login, phone, "");
		expectMessage(str(R.string.msg_pwd_null));
		logIn(login, phone, "nope");
		expectMessage("wrong password");
		logIn(login, phone, "pw1");
		assertEquals(SimpleMainActivity.class.getName(), waitForNext(login));
		open(SimpleMainActivity.class, null);

		// The profile fields, the cup saved locally for this user's id and the remembered login
		// name are all checked after the simple home screen has opened.
		User u = app.getCurrentUser();
		assertEquals("Ann", u.getNickName());
		assertEquals("wx-ann", u.getWeixin());
		PintoDevice saved = PintoSQLiteService.getInstance(app).getPintoDeviceByMac(cup.getBleMacAddr());
		assertEquals("my cup", saved.getName());
		assertEquals(u.getId(), saved.getUserId());
		assertEquals(phone, savedAccounts()[0].getUserAccount());
	}

	@Test
	public void loginFetchesTheProfileWhenTheLocaleCarriesAScript() {
		String phone = newPhone();
		signUp(phone, "pw1", x -> x.setNickName("Ann"));
		Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN")); // "zh_CN_#Hans", as newer phones give
		LoginActivity login = openLogin();
		logIn(login, phone, "pw1");
		// The login must still reach MainActivity and fetch the nickname under this default
		// locale.
		assertEquals(MainActivity.class.getName(), waitForNext(login));
		assertEquals("Ann", app.getCurrentUser().getNickName());
	}

	@Test
	public void forgotPasswordSetsANewOneTheOldOneFails() {
		String phone = newPhone();
		signUp(phone, "old1");
		LoginActivity login = openLogin();
		click(login, R.id.forget_password_tv);
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, next(login));
		type(forget, R.id.forget_account_et, phone);
		click(forget, R.id.forget_getsmscode_tv);
		expectMessage(str(R.string.msg_captcha_sent_tips));
		type(forget, R.id.forget_smscode_et, cloud.lastCaptcha(phone));
		// After next_done_tv the new password is typed twice, and forget_done_tv submits it;
		// LoginActivity is expected next.
		click(forget, R.id.next_done_tv);
		type(forget, R.id.forget_password_et, "new1");
		type(forget, R.id.forget_password_agin_et, "new1");
		click(forget, R.id.forget_done_tv);
		assertEquals(LoginActivity.class.getName(), waitForNext(forget));

		login = open(LoginActivity.class, null);
		// The old password must now fail with the server's message, and the new one must log in.
		logIn(login, phone, "old1");
		expectMessage("wrong password");
		logIn(login, phone, "new1");
		assertEquals(MainActivity.class.getName(), waitForNext(login));
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		String phone = newPhone();
		signUp(phone, "old1");
		ChangePwdActivity change = open(ChangePwdActivity.class, settingsRow(phone, "old1", R.id.change_pwd_rl));
		type(change, R.id.old_pwd_et, "old1");
		type(change, R.id.new_pwd_et, "new1");
		type(change, R.id.confirm_new_pwd_et, "new1");
		click(change, R.id.rightTextview_arrow);
		// The success text is matched as a literal, not a resource string, and the login main page
		// is started next.
		expectMessage("密码修改成功,请重新登录");
		assertEquals(LoginMainActivity.class.getName(), nextName(change));

		LoginActivity login = openLogin();
		logIn(login, phone, "new1");
		assertEquals(MainActivity.class.getName(), waitForNext(login));
	}

	/** Swipes the row left and taps the delete item it reveals. */
	private static void swipeDelete(ListView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		int w = list.getWidth();
		long t = SystemClock.uptimeMillis();
		// With list width w = 480, the down at 460, the move to 240 (220 px left, past the touch
		// slop) and the release at 20, left of the start, open the row's menu fully in
		// SwipeMenuListView. If the menu is wider than 10 px, the second down and up at 470 land
		// on the open menu and click its rightmost item.
		int[][] steps = { { MotionEvent.ACTION_DOWN, w - 20 }, { MotionEvent.ACTION_MOVE, w / 2 },
				{ MotionEvent.ACTION_UP, 20 }, { MotionEvent.ACTION_DOWN, w - 10 }, { MotionEvent.ACTION_UP, w - 10 } };
		for (int[] s : steps) {
			// Event times advance by 50 ms per step.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, s[0], s[1], y, 0));
		}
		// Runs what the menu click posted before the caller checks the rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int checkedRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View mark = list.getChildAt(i).findViewById(R.id.user_radio_btn);
			// A row counts as checked when its radio mark's background came from the gou_icon
			// mipmap; -1 means no row is checked.
			if (shadowOf(mark.getBackground()).getCreatedFromResId() == R.mipmap.gou_icon) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void accountsAreAddedSwitchedDeletedAndLoggedOut() {
		String a = newPhone(), b = newPhone();
		signUp(a, "pa", x -> x.setNickName("Ann"));
		signUp(b, "pb");
		AccountManaActivity mana = open(AccountManaActivity.class, settingsRow(a, "pa", R.id.account_management_rl));
		ListView list = (ListView) mana.findViewById(R.id.swipe_menu_list_view);
		click(mana, R.id.add_account_rl);
		Intent toAdd = next(mana);
		AddAccountActivity add = open(AddAccountActivity.class, toAdd);
		type(add, R.id.user_account_et, b);
		type(add, R.id.user_pwd_et, "pb");
		// txt_right submits the added account. Once the add screen finishes, its result is handed
		// to the management screen by hand, with code 0 and no data, and the looper runs before
		// the rows are counted.
		click(add, R.id.txt_right);
		idleUntil(add::isFinishing);
		shadowOf(mana).receiveResult(toAdd, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		// The account logged in first stays checked in row 0.
		assertEquals(0, checkedRow(list));

		// Tapping row 1 switches the current user; the wait ends once the checked mark moves
		// there.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idleUntil(() -> checkedRow(list) == 1);
		assertEquals(b, app.getCurrentUser().getLoginName());
		// back to the account the login saved: it is kept under its login name, not the nickname
		list.performItemClick(list.getChildAt(0), 0, 0);
		idleUntil(() -> checkedRow(list) == 0);
		assertEquals(a, app.getCurrentUser().getLoginName());
		assertTrue(savedAccounts()[0].getUserIsCheck());

		swipeDelete(list, 1);
		assertEquals(1, list.getChildCount());
		swipeDelete(list, 0); // the last entry stays
		assertEquals(a, savedAccounts()[0].getUserAccount());
		assertEquals(1, savedAccounts().length);

		click(mana, R.id.logout_button);
		// OK in the logout confirmation dialog logs out and starts SplashActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(SplashActivity.class.getName(), nextName(mana));
		app.onCreate(); // the next start
		// After the restart there is no current user, and the splash screen starts no next screen.
		assertNull(app.getCurrentUser());
		assertNull(nextName(open(SplashActivity.class, null)));
	}

	@Test
	public void aRowTakingTheDeletedRowsPlaceShowsNoAvatarOfIt() {
		// Two saved accounts: a, checked, with an avatar path under the files directory, and b,
		// without one; deleting a moves b into the first row.
		new PreferencesWrapper(app).setStringValueAndCommit("save_user_account_msg", "[{\"userAccount\":\"a\","
				+ "\"userAvatar\":\"" + app.getFilesDir() + "/user1\",\"userIsCheck\":true},{\"userAccount\":\"b\"}]");
		ListView list = (ListView) open(AccountManaActivity.class, null).findViewById(R.id.swipe_menu_list_view);
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.avatar_rounded_img)).getDrawable());
		swipeDelete(list, 0);
		assertEquals("b", ((TextView) list.getChildAt(0).findViewById(R.id.user_account_tv)).getText().toString());
		// The wrapped adapter gets the previous row's content view back to rebind, so b's row must
		// not keep a's avatar drawable.
		assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.avatar_rounded_img)).getDrawable());
	}

	@Test
	public void aSessionTheServerNoLongerKnowsAsksToLogInAgain() {
		// A locally saved user with token "expired" is made current without logging in, next to
		// one saved account entry.
		User u = new User();
		u.setLoginName(newPhone());
		u.setToken("expired");
		PintoSQLiteService.getInstance(app).saveOrUpdateUser(u);
		app.setCurrentUser(u);
		new PreferencesWrapper(app).setStringValueAndCommit("save_user_account_msg", "[{\"userAccount\":\"x\"}]");

		MainActivity main = open(MainActivity.class, next(open(SplashActivity.class, null)));
		// Waits until a dialog shows; here it must carry the loginerror message.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.loginerror), ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_ok).performClick();
		// OK leads back to the login main page, the login state is cleared and the saved account
		// list is emptied to "".
		assertEquals(LoginMainActivity.class.getName(), nextName(main));
		assertFalse(AppContext.isLogin(app));
		assertEquals("", new PreferencesWrapper(app).getStringValue("save_user_account_msg", ""));
	}
}
