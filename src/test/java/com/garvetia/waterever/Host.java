package com.garvetia.waterever;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessTokenTracker;
import com.facebook.ProfileTracker;
import com.garvetia.waterever.common.db.PintoSQLiteService;

import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;

import standin.CloudServer;

/** What the tests share: the cloud stand-in, a fresh database per test, opening screens, waiting. */
public class Host {

	private static CloudServer cloud;

	/** The cloud stand-in, started once per JVM; the app's client is pointed at it. */
	public static synchronized CloudServer cloud() throws java.io.IOException {
		if (cloud == null) {
			cloud = CloudServer.start(0);
			System.setProperty("waterever.cloud", cloud.baseUrl());
		}
		return cloud;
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
