/*
 * Each overload builds a LENGTH_SHORT toast on PintoApplication.getInstance() and shows it; one
 * takes text, the other a string resource id.
 */
package com.garvetia.waterever.utils;

import android.widget.Toast;

import com.garvetia.waterever.PintoApplication;

/** Short toasts shown through the application context. */
public class ToastUtils {

	public static void makeShortText(String text) {
		Toast.makeText(PintoApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public static void makeShortText(int resId) {
		Toast.makeText(PintoApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
