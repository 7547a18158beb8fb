/*
 * Serializes any list to a JSON array string with a new Gson.
 */
package com.garvetia.waterever.utils;

import java.util.List;

import com.google.gson.Gson;

public class GsonUtils {

	public static String array2Json(List<?> list) {
		return new Gson().toJson(list);
	}
}
