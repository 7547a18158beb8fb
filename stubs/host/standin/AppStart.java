// The start of the app in its host, Robolectric (not part of the app).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garvetia.waterever.bluetooth.ble.WatereverBLEService;

/**
 * The app's start in its host (Robolectric): the cloud stand-in on this machine, the stand-in cup
 * switched on next to the phone (with the cup service the home screen binds), then the manifest's
 * launcher activity built from the launcher intent, as a phone would start it.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		CloudServer cloud = CloudServer.start(0);
		System.setProperty("waterever.cloud", cloud.baseUrl());
		Context app = RuntimeEnvironment.getApplication();
		new StandInCup("Waterever W011", "C0:FF:EE:00:00:01").install();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, WatereverBLEService.class),
				Robolectric.buildService(WatereverBLEService.class).create().get().onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).peekNextStartedActivity();
		System.out.println("started " + activity.getClass().getSimpleName() + " against " + cloud.baseUrl()
				+ (next == null ? "" : ", which opened " + next.getComponent().getShortClassName()));
		cloud.stop();
	}
}
