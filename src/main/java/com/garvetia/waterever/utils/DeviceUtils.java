/*
 * Reads device facts for the app: the telephony device ID, model name, screen size, density and
 * aspect label, status bar height and a normalised locale code. The screen getters all go through
 * getDisplayMetrics, which asks the WindowManager for the default display's metrics on each call.
 * Nothing is cached or shared between calls, so each value reflects the current orientation.
 */
package com.garvetia.waterever.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class DeviceUtils {

	/**
	 * @return 设备ID
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null ID from the TelephonyManager is replaced by a fixed placeholder, so callers
		// always get a non-null string.
		String deviceID = telephonyManager.getDeviceId();
		if (deviceID == null) {
			deviceID = "unknown device id";
		}
		return deviceID;
	}

	/**
	 * @return like samsung galaxy TAB
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * @return like 800x480
	 */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Width and height follow the current orientation, so a portrait 480x800 screen yields
		// "480x800".
		return width + "x" + height;
	}

	/**
	 * @return like zh_CN
	 */
	public static String getLangCode() {
		String lang_code = Locale.getDefault().toString();
		if (!TextUtils.isEmpty(lang_code)) {
			// Every Chinese locale whose country is not CN, such as zh_HK, is reported as zh_TW, and
			// one with country CN (also "zh_CN_#Hans") as zh_CN. Any English variant becomes en_US.
			if (lang_code.startsWith("zh")) {
				lang_code = "CN".equals(Locale.getDefault().getCountry()) ? "zh_CN" : "zh_TW";
			}
			if (lang_code.startsWith("en")) {
				lang_code = "en_US";
			}
		} else {
			// An empty locale string falls back to simplified Chinese.
			lang_code = "zh_CN";
		}

		return lang_code;
	}
	//-----------------------以下是获取终端屏幕密度信息--------------------------
	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		defaultDisplay.getMetrics(displayMetrics);
		return displayMetrics;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics == null ? 0 : displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics == null ? 0
				: (displayMetrics == null ? 0 : displayMetrics.heightPixels);
	}

	public static float getScreenDensity(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics == null ? 0
				: (displayMetrics == null ? 0.0f : displayMetrics.density);
	}

	public static int getScreenDensityDpi(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		return displayMetrics == null ? 0
				: (displayMetrics == null ? 0 : displayMetrics.densityDpi);
	}


	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The top edge of the
	 * window's visible display frame, in pixels, is taken as the status bar height.
	 */
	public static int getStatusHeight(Context context) {
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	public static String getScreenScale(Context context) {
		// The ratio is width over height, so only portrait screens match: 1080x1920 gives 0.5625
		// and "16:9", and 800x1280 gives 0.625 and "16:10". A landscape screen gives a ratio above
		// 1 and the empty string.
		float v = getScreenWidth(context) * 1.0f / getScreenHeight(context);
		if (v == 0.5625)
			return "16:9";
		else if (v == 0.625)
			return "16:10";
		else if (v == 0.6)
			return "10:6";
		else if (v == 0.75)
			return "4:3";
		else return "";
	}
}
