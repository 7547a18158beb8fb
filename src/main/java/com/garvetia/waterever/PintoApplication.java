package com.garvetia.waterever;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The application: holds the current user and cup. On start it brings back the user that last
 * logged in and the cup that was last picked.
 */
public class PintoApplication extends Application {

	private static PintoApplication instance;

	/** Countdown state of TimeButton, kept across activity recreation. */
	public static Map<String, Long> map = new HashMap<String, Long>();
	/** The last answer of the WeChat app. */
	public static BaseResp weixin_resp;

	private RequestQueue requestQueue;
	private User currentUser;
	private PintoDevice currentDevice;

	public static PintoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
		if (AppContext.isLogin(this)) {
			currentUser = dbService.getUser(AppContext.getLoginUserKey(this), null);
		}
		String deviceKey = AppContext.getBoundDeviceKey(this);
		if (!"".equals(deviceKey)) {
			currentDevice = dbService.getPintoDevice(deviceKey);
		}
	}

	public static <T> void addToRequestQueue(Request<T> request) {
		if (instance.requestQueue == null) {
			instance.requestQueue = Volley.newRequestQueue(instance);
		}
		instance.requestQueue.add(request);
	}

	public User getCurrentUser() {
		return currentUser;
	}

	/** Also remembers the user as the logged-in one, for the next start and the job service. */
	public void setCurrentUser(User user) {
		currentUser = user;
		if (user != null) {
			AppContext.setLoginUserKey(this, user.getId());
		}
	}

	public PintoDevice getCurrentDevice() {
		return currentDevice;
	}

	/** Also remembers the cup as the bound one, which the BLE service reconnects to. */
	public void setCurrentDevice(PintoDevice device) {
		currentDevice = device;
		if (device != null) {
			AppContext.setBoundDeviceKey(this, device.getId());
		}
	}
}
