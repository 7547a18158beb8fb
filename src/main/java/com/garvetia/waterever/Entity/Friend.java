/*
 * Holds one friend link, the friend's profile and today's drink figures in one bean, and picks a
 * display name from the profile fields. Only getShowName and its helper have logic; every other
 * member just stores and returns a field.
 */
package com.garvetia.waterever.Entity;

import java.util.Date;

/**
 * A friend of the user (table t_friends). fId is the row id; id is the friend's user id
 * (the same as friendId once read back).
 */
public class Friend {

	private String fId;
	private String id;
	private String userId;
	private String friendId;
	private String friendGroup;
	private String label;
	private Date createTime;
	private String status;
	private String loginName;
	private String name;
	private String nickName;
	private String avatar;
	private String sex;
	/**
	 * Today's goal and total are ints, both 0 until set, so a friend with no data looks like one
	 * who drank nothing toward a zero goal.
	 */
	private int todayDrinkObject;
	private int todayDrinkSum;
	/**
	 * Starts at 0 when never set; this class does not update it.
	 */
	private long lastRemindTime;

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendGroup() {
		return friendGroup;
	}

	public void setFriendGroup(String friendGroup) {
		this.friendGroup = friendGroup;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getTodayDrinkObject() {
		return todayDrinkObject;
	}

	public void setTodayDrinkObject(int todayDrinkObject) {
		this.todayDrinkObject = todayDrinkObject;
	}

	public int getTodayDrinkSum() {
		return todayDrinkSum;
	}

	public void setTodayDrinkSum(int todayDrinkSum) {
		this.todayDrinkSum = todayDrinkSum;
	}

	public long getLastRemindTime() {
		return lastRemindTime;
	}

	public void setLastRemindTime(long lastRemindTime) {
		this.lastRemindTime = lastRemindTime;
	}

	/**
	 * Falls back in the order nickName, name, loginName, skipping null and empty text. With
	 * nickName empty and name null it returns loginName, which may itself be null. A nickName of a
	 * single space counts as set and is returned.
	 */
	public String getShowName() {
		if (!isEmpty(nickName))
			return nickName;
		return !isEmpty(name) ? name : loginName;
	}

	/**
	 * Treats null and zero-length text alike; text made only of whitespace is not empty here.
	 */
	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
