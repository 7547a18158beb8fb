// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

import android.net.Uri;

public final class Profile {

	private static Profile currentProfile;

	private final String id;
	private final String name;
	private final Uri linkUri;

	public Profile(String id, String name, Uri linkUri) {
		this.id = id;
		this.name = name;
		this.linkUri = linkUri;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Uri getLinkUri() {
		return linkUri;
	}

	/**
	 * No picture service is rebuilt: the address is on the loopback host, so a download of it stays
	 * on this device and finds no picture.
	 */
	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse("http://127.0.0.1/standin-facebook/" + id + "/picture")
				.buildUpon()
				.appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height))
				.build();
	}

	/**
	 * Makes the profile current; when it differs from the old one, every ProfileTracker is told.
	 */
	public static void setCurrentProfile(Profile profile) {
		Profile old = currentProfile;
		currentProfile = profile;
		if (old != profile) {
			ProfileTracker.currentProfileChanged(old, profile);
		}
	}
}
