/*
 * Holds one remembered login as a plain bean: account, password, avatar and a checked flag.
 * AppContext.logout removes the whole preferences entry these are kept under.
 */
package com.garvetia.waterever.Entity;

/**
 * An account remembered on this phone (kept as JSON in the preferences).
 */
public class SaveUserAccountEntity {

	private String userAccount;
	private String userPassword;
	private String userAvatar;
	/**
	 * Read through getUserIsCheck, not an is-prefixed getter; it is false until set.
	 */
	private boolean userIsCheck;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public boolean getUserIsCheck() {
		return userIsCheck;
	}

	public void setUserIsCheck(boolean userIsCheck) {
		this.userIsCheck = userIsCheck;
	}
}
