package com.garvetia.waterever;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessTokenTracker;
import com.facebook.ProfileTracker;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService.PintoServiceResultHandler;
import com.garvetia.waterever.common.soap.PintoCloudService;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;

import standin.CloudServer;

/**
 * What the tests share: the cloud stand-in, its calls and accounts, a fresh database per test, opening screens,
 * waiting.
 */
public class Host {

	private static CloudServer cloud;
	private static int phones = (int) (System.nanoTime() % 50000000);

	/** The cloud stand-in, started once per JVM; the app's client is pointed at it. */
	public static synchronized CloudServer cloud() {
		if (cloud == null) {
			try {
				cloud = CloudServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("waterever.cloud", cloud.baseUrl());
		}
		return cloud;
	}

	/** A phone number the cloud has never sent a code to, so no account has it. */
	public static synchronized String newPhone() {
		String phone;
		do {
			phone = String.format("139%08d", ++phones);
		} while (cloud().lastCaptcha(phone) != null);
		return phone;
	}

	/**
	 * Sends one request of the app's cloud client and waits for the answer; fails unless the cloud said yes
	 * with some data. Returns the data.
	 */
	public static JSONObject call(Consumer<PintoServiceResultHandler> request) {
		Object[] answer = new Object[1];
		request.accept((ok, code, msg, data) -> answer[0] = ok && data != null && data.length() > 0 ? data
				: "the cloud refused: " + msg);
		idleUntil(() -> answer[0] != null);
		if (answer[0] instanceof String) {
			throw new AssertionError(answer[0]);
		}
		return (JSONObject) answer[0];
	}

	/** A new account registered with the app's client as the register screen does it: code, then sign-up. */
	public static User signUp(String phone, String password) {
		return signUp(phone, password, u -> {});
	}

	/** The same, with more of the profile (set by {@code profile}) sent at sign-up; returns it with id and token. */
	public static User signUp(String phone, String password, Consumer<User> profile) {
		PintoCloudService cs = PintoCloudService.getInstance();
		call(h -> cs.doFetchCaptcha(phone, "", h));
		User u = new User();
		u.setLoginName(phone);
		u.setPhone(phone);
		u.setPassword(password);
		profile.accept(u);
		JSONObject d = call(h -> cs.doRegister(u, cloud().lastCaptcha(phone), h));
		try {
			u.setId(d.getString("UserId"));
			u.setToken(d.getString("Token"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return u;
	}

	/**
	 * Undoes what the previous test left in static state: drops its database helper, whose files
	 * Robolectric has discarded, and opens ButterKnife's click guard, which lets a click through only
	 * after the main looper ran since the last one (a test that ended right after a click leaves it shut),
	 * and forgets the Facebook trackers of the screens it left open.
	 */
	public static void fresh() throws Exception {
		for (Class<?> tracker : new Class<?>[] { AccessTokenTracker.class, ProfileTracker.class }) {
			Field f = tracker.getDeclaredField("trackers");
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
		Field f = PintoSQLiteService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		f = DebouncingOnClickListener.class.getDeclaredField("enabled");
		f.setAccessible(true);
		f.set(null, true);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	public static String nextName(Activity a) {
		Intent i = next(a);
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Runs the main looper until the condition holds (network answers arrive there); fails after 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
