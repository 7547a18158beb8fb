package com.garvetia.waterever.Entity;

/**
 * A phone book contact. phone may hold several numbers separated by commas; the other
 * fields are filled when the contact is a registered user.
 */
public class UserInContact {

	private String uicName;
	private String phone;
	private String userId;
	private String name;
	private String nickName;
	private String title;
	private String sex;
	private boolean register;
	private boolean click;

	public String getUicName() {
		return uicName;
	}

	public void setUicName(String uicName) {
		this.uicName = uicName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}
}
