/*
 * Follows the launcher path under Robolectric. A fresh install plays the intro video, then offers
 * the cup-model choice and the register or login chooser. A saved account skips these and goes
 * straight to the main screen of the chosen mode. Host.fresh() runs before each test, and
 * savedLogin() writes the user and the saved account list that the next start reads.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.LoginActivity;
import com.garvetia.waterever.activity.LoginMainActivity;
import com.garvetia.waterever.activity.MainActivity;
import com.garvetia.waterever.activity.RegisterActivity;
import com.garvetia.waterever.activity.SelectWatereverActivity;
import com.garvetia.waterever.activity.SimpleMainActivity;
import com.garvetia.waterever.activity.SplashActivity;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.db.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher flow: intro video, cup model, register/login chooser, and a saved account. */
@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest {

	@Before
	public void setUp() throws Exception {
		Host.fresh();
	}

	@Test
	public void freshInstallPlaysIntroThenPicksModeAndOpensChooser() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garvetia.waterever");
		// The manifest's launcher entry must be the splash screen.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = open(SplashActivity.class, launch);
		VideoView video = (VideoView) splash.findViewById(R.id.video_view);
		assertEquals("android.resource://com.garvetia.waterever/" + R.raw.intro, shadowOf(video).getVideoURIString());
		// Nothing is started while the intro plays.
		assertNull(next(splash));
		// Calling the completion listener by hand stands for the end of the video and leads to the
		// model choice.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent select = next(splash);
		assertEquals(SelectWatereverActivity.class.getName(), select.getComponent().getClassName());

		SelectWatereverActivity models = open(SelectWatereverActivity.class, select);
		ListView list = (ListView) models.findViewById(R.id.selection_table);
		assertEquals(2, list.getAdapter().getCount());
		// Picking the second model sets the mode to true and the first sets it back to false; the
		// next screen is started by the last pick.
		list.performItemClick(null, 1, 1);
		assertTrue(AppContext.getCurrentMode(models));
		list.performItemClick(null, 0, 0);
		assertFalse(AppContext.getCurrentMode(models));
		Intent chooser = next(models);
		assertEquals(LoginMainActivity.class.getName(), chooser.getComponent().getClassName());

		LoginMainActivity main = open(LoginMainActivity.class, chooser);
		main.findViewById(R.id.register_tv).performClick();
		assertEquals(RegisterActivity.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.login_tv).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	/** A user saved by a login earlier, as the next start finds it. */
	static User savedLogin(PintoApplication app) {
		User u = new User();
		u.setLoginName("13800000001");
		u.setPassword("secret");
		PintoSQLiteService.getInstance(app).saveOrUpdateUser(u);
		app.setCurrentUser(u);
		// The saved account list names this login, so the next start can find the stored user.
		new PreferencesWrapper(app).setStringValueAndCommit("save_user_account_msg", "[{\"userAccount\":\"13800000001\"}]");
		return u;
	}

	@Test
	public void savedAccountGoesToTheMainScreenOfTheModeAsThatUser() {
		PintoApplication app = (PintoApplication) RuntimeEnvironment.getApplication();
		User u = savedLogin(app);
		app.setCurrentUser(null);
		// The current user is cleared and onCreate runs again, so the user must be restored from
		// what savedLogin stored.
		app.onCreate(); // the next start
		assertEquals(u.getId(), app.getCurrentUser().getId());

		assertEquals(MainActivity.class.getName(),
				next(open(SplashActivity.class, null)).getComponent().getClassName());
		// With the mode set to true, the same start leads to the simple home instead.
		AppContext.setCurrentMode(app, true);
		assertEquals(SimpleMainActivity.class.getName(),
				next(open(SplashActivity.class, null)).getComponent().getClassName());
	}
}
