/*
 * Provides the app's shared helpers: log wrappers under one tag, a one-button dialog shortcut,
 * checks for phone numbers and emails, and typed getters and setters over one private
 * SharedPreferences file reached through prefs(). PintoApplication.setCurrentUser and
 * setCurrentDevice store the entity's id through the package-private key setters.
 * PintoApplication.onCreate reads both keys back to reload the user and cup from
 * PintoSQLiteService. logout clears the login side, and getDrinkDaytotal reads today's row from
 * the same database.
 */
package com.garvetia.waterever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garvetia.waterever.Entity.DrinkDayCount;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.ui.OneButtonDialog;

/**
 * App-wide constants and helpers. Settings are kept in the same preferences file as
 * PreferencesWrapper.
 */
public class AppContext {

	/**
	 * Serves both as the log tag and as the preferences file name in prefs(). Renaming it would
	 * point every setting at a new, empty file, where each getter returns its default.
	 */
	public static final String TAG = "waterever";

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Yields an eight-digit day that Integer.parseInt can read, which is the int form of
	 * DrinkDayCount.drinkDate; getDrinkDaytotal builds today's key with it.
	 */
	public static final SimpleDateFormat DATE_FORMAT_DAY_INT = new SimpleDateFormat("yyyyMMdd");

	// Register types
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String OTHER = "other";

	public static final long SYN_INTERVAL = 60 * 1000;
	public static boolean IS_SYN_RUNNING = false;
	public static boolean isConnected = false;

	private static final String KEY_MODE = "current_mode";
	private static final String KEY_TEMPERATURE_UNIT = "temperature_unit";
	private static final String KEY_LOGIN_USER = "login_user_key";
	private static final String KEY_BOUND_DEVICE = "bound_device_key";
	private static final String KEY_MSG_NOTICE = "message_notice";
	private static final String KEY_MSG_VOICE = "message_notice_voice";
	private static final String KEY_MSG_VIBRATE = "message_notice_vibrate";
	private static final String KEY_VERSION = "version_name";
	static final String KEY_SAVED_ACCOUNTS = "save_user_account_msg";

	public static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logDebug(String msg, Exception e) {
		Log.d(TAG, msg, e);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logInfo(String msg, Exception e) {
		Log.i(TAG, msg, e);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logError(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}

	public static void showOneButtonDialog(Context ctx, String msg) {
		showOneButtonDialog(ctx, msg, null);
	}

	public static void showOneButtonDialog(Context ctx, int msgId) {
		showOneButtonDialog(ctx, ctx.getString(msgId), null);
	}

	public static void showOneButtonDialog(Context ctx, int msgId, OneButtonDialog.dialogButtonClick click) {
		showOneButtonDialog(ctx, ctx.getString(msgId), click);
	}

	/**
	 * The overloads without a listener pass null for click, and the int overloads resolve the
	 * string resource first, so every path ends here with a message string.
	 */
	private static void showOneButtonDialog(Context ctx, String msg, OneButtonDialog.dialogButtonClick click) {
		OneButtonDialog dialog = new OneButtonDialog(ctx, R.style.dialog);
		dialog.show();
		dialog.setDialogMsg(msg);
		dialog.setDialogOnClickListener(click);
	}

	public static boolean isMobileNO(String s) {
		// Accepts exactly eleven digits that start with 1 and whose second digit is 3 to 9, with
		// nothing around them; null gives false before the matcher runs. A leading plus sign,
		// spaces, or a second digit of 2 all fail.
		return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
	}

	public static boolean isEmail(String s) {
		// Needs word characters, dots, plus or minus signs before the @, and a domain with at
		// least one dot after it, because the dotted group must match once or more; a host with no
		// dot fails.
		return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
	}

	/** false: full mode (MainActivity); true: simple mode (SimpleMainActivity). */
	public static boolean getCurrentMode(Context ctx) {
		return prefs(ctx).getBoolean(KEY_MODE, false);
	}

	public static void setCurrentMode(Context ctx, boolean mode) {
		prefs(ctx).edit().putBoolean(KEY_MODE, mode).commit();
	}

	/** "C" or "F". */
	public static String getTemperatureUnit(Context ctx) {
		return prefs(ctx).getString(KEY_TEMPERATURE_UNIT, "C");
	}

	public static void updateTemperatureUnit(Context ctx, String unit) {
		prefs(ctx).edit().putString(KEY_TEMPERATURE_UNIT, unit).commit();
	}

	public static String getLoginUserKey(Context ctx) {
		// An empty string, not null, marks no login. isLogin tests exactly that, so a stored empty
		// id also reads as logged out.
		return prefs(ctx).getString(KEY_LOGIN_USER, "");
	}

	static void setLoginUserKey(Context ctx, String id) {
		prefs(ctx).edit().putString(KEY_LOGIN_USER, id).commit();
	}

	public static boolean isLogin(Context ctx) {
		return !"".equals(getLoginUserKey(ctx));
	}

	public static String getBoundDeviceKey(Context ctx) {
		return prefs(ctx).getString(KEY_BOUND_DEVICE, "");
	}

	static void setBoundDeviceKey(Context ctx, String id) {
		prefs(ctx).edit().putString(KEY_BOUND_DEVICE, id).commit();
	}

	/** Today's total in ml, from the day counts the cup's records are summed into. */
	public static String getDrinkDaytotal(Context ctx) {
		// Formats now as yyyyMMdd and parses it, giving the int day passed with the login key to
		// getDrinkDayTrail; when no row comes back the result is "0", not null.
		int today = Integer.parseInt(DATE_FORMAT_DAY_INT.format(new Date()));
		DrinkDayCount count = PintoSQLiteService.getInstance(ctx).getDrinkDayTrail(getLoginUserKey(ctx), today);
		return String.valueOf(count == null ? 0 : count.getTotalVolume());
	}

	/**
	 * Writes the three values in one commit under literal keys that no getter in this class reads.
	 */
	public static void setCupSoftInfo(Context ctx, int resourceId, int softwareV, int hardwareV) {
		prefs(ctx).edit().putInt("cup_resource_id", resourceId).putInt("cup_software_version", softwareV)
				.putInt("cup_hardware_version", hardwareV).commit();
	}

	public static boolean getMessageNoticeState(Context ctx) {
		return prefs(ctx).getBoolean(KEY_MSG_NOTICE, true);
	}

	public static void setMessageNoticeState(Context ctx, boolean on) {
		prefs(ctx).edit().putBoolean(KEY_MSG_NOTICE, on).commit();
	}

	public static void setMsgNoticeVoiceState(Context ctx, boolean on) {
		prefs(ctx).edit().putBoolean(KEY_MSG_VOICE, on).commit();
	}

	public static void setMsgNoticeVibrateState(Context ctx, boolean on) {
		prefs(ctx).edit().putBoolean(KEY_MSG_VIBRATE, on).commit();
	}

	public static String getAppVersionName(Context ctx) {
		try {
			// Looks up this app's own package; if it is not found the result is an empty string,
			// which updateVersionConfig then stores.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Records the version that last ran. */
	public static void updateVersionConfig(Context ctx) {
		prefs(ctx).edit().putString(KEY_VERSION, getAppVersionName(ctx)).commit();
	}

	/** Ends the session: no current user, no login key, no saved accounts. */
	public static void logout(Context ctx, PintoApplication app) {
		// setCurrentUser(null) only clears the in-memory user, because it writes the login key
		// just for a non-null user. Removing the key on the next line is what makes isLogin false
		// on later starts. The bound cup key is left in place.
		app.setCurrentUser(null);
		prefs(ctx).edit().remove(KEY_LOGIN_USER).remove(KEY_SAVED_ACCOUNTS).commit();
	}

	public static void broadcastUpdate(Context ctx, String action) {
		ctx.sendBroadcast(new Intent(action));
	}

	/** Writes an avatar to getFilesDir()/user&lt;id&gt;. */
	public static void writeImage(Context ctx, String userId, byte[] data) {
		try {
			// Writes into the app's private files directory, and a non-append FileOutputStream
			// replaces any earlier avatar for the same id. A failed write is only logged, so
			// callers cannot tell whether the file exists.
			FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "user" + userId));
			out.write(data);
			out.close();
		} catch (IOException e) {
			logError("writeImage", e);
		}
	}
}
