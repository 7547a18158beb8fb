// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook.login.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.Random;
import java.util.UUID;

/**
 * No sign-in service is rebuilt. A click signs a stand-in user in on this device: the user id is
 * made once and kept in this app's preferences, the token is new on each sign-in and the name is
 * "Facebook user". The token and the profile are made current (which tells the trackers), then
 * the registered callback's onSuccess is called.
 */
public class LoginButton extends Button {

	private static final String PREFS = "com.facebook.standin";
	private static final String KEY_USER_ID = "user_id";
	private static final String USER_NAME = "Facebook user";

	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (TextUtils.isEmpty(getText())) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	/**
	 * Nothing to keep: the stand-in user grants everything.
	 */
	public void setReadPermissions(String... permissions) {
	}

	/**
	 * The stand-in sign-in finishes in place, so the callback is called from here and the
	 * CallbackManager is not needed.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	private void signIn() {
		String userId = standInUserId();
		AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId);
		AccessToken.setCurrentAccessToken(token);
		Profile.setCurrentProfile(new Profile(userId, USER_NAME,
				Uri.parse("http://127.0.0.1/standin-facebook/" + userId)));
		if (callback != null) {
			callback.onSuccess(new LoginResult(token));
		}
	}

	private String standInUserId() {
		SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = prefs.getString(KEY_USER_ID, null);
		if (userId == null) {
			// 15 digits, as the ids of the service look
			userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 899999999999999L));
			prefs.edit().putString(KEY_USER_ID, userId).apply();
		}
		return userId;
	}
}
