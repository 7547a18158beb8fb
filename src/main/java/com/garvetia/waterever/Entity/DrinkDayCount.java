/*
 * Holds one user's drink figures for a single day as a plain bean with no checks: unset ints read
 * 0 and unset objects read null. AppContext.getDrinkDaytotal reads totalVolume from the row found
 * for today's yyyyMMdd int.
 */
package com.garvetia.waterever.Entity;

import java.util.Date;

/**
 * The drink totals of one day (table t_drink_day_trail). drinkDate is an int yyyyMMdd.
 */
public class DrinkDayCount {

	private String id;
	private String userId;
	/**
	 * Compared as an int, so the key for a day must come from a yyyyMMdd formatter such as
	 * AppContext.DATE_FORMAT_DAY_INT, not from a Date.
	 */
	private int drinkDate;
	/**
	 * Two goal values kept side by side; nothing in this class derives one from the other or
	 * chooses between them.
	 */
	private int customObjective;
	private int psdpObjective;
	private int totalVolume;
	private int drinkTimes;
	private int psdpAccess;
	private Date createTime;
	private Date modifyTime;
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

	public int getDrinkDate() {
		return drinkDate;
	}

	public void setDrinkDate(int drinkDate) {
		this.drinkDate = drinkDate;
	}

	public int getCustomObjective() {
		return customObjective;
	}

	public void setCustomObjective(int customObjective) {
		this.customObjective = customObjective;
	}

	public int getPsdpObjective() {
		return psdpObjective;
	}

	public void setPsdpObjective(int psdpObjective) {
		this.psdpObjective = psdpObjective;
	}

	public int getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(int totalVolume) {
		this.totalVolume = totalVolume;
	}

	public int getDrinkTimes() {
		return drinkTimes;
	}

	public void setDrinkTimes(int drinkTimes) {
		this.drinkTimes = drinkTimes;
	}

	public int getPsdpAccess() {
		return psdpAccess;
	}

	public void setPsdpAccess(int psdpAccess) {
		this.psdpAccess = psdpAccess;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
