/*
 * Holds one history entry of a user's daily drink goal, together with the profile values stored
 * beside it, as a plain bean with no checks or logic.
 */
package com.garvetia.waterever.Entity;

import java.util.Date;

/**
 * One entry of the daily drink goal history (table t_drink_object_his).
 */
public class DrinkObject {

	private String id;
	private String userId;
	private Date createTime;
	/**
	 * Both goals are ints while User.drinkObject holds its goal as text, so moving a value between
	 * the two needs a parse or String.valueOf.
	 */
	private int psdpObject;
	private int customObject;
	/**
	 * Kept as text, as in User, so code that computes with height, weight or age must parse them
	 * and handle null or non-numeric text itself.
	 */
	private String sex;
	private String height;
	private String weight;
	private String age;
	private String exerciseFrequency;
	private String status;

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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getPsdpObject() {
		return psdpObject;
	}

	public void setPsdpObject(int psdpObject) {
		this.psdpObject = psdpObject;
	}

	public int getCustomObject() {
		return customObject;
	}

	public void setCustomObject(int customObject) {
		this.customObject = customObject;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getExerciseFrequency() {
		return exerciseFrequency;
	}

	public void setExerciseFrequency(String exerciseFrequency) {
		this.exerciseFrequency = exerciseFrequency;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
