// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Makes the token current; when it differs from the old one, every AccessTokenTracker is told.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = currentAccessToken;
		currentAccessToken = accessToken;
		if (old != accessToken) {
			AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
		}
	}
}
