/*
 * Holds one drink record as a plain bean: who drank, from which cup, when, how much, and the water
 * readings taken with it.
 */
package com.garvetia.waterever.Entity;

import java.util.Date;

/**
 * One drink read from the cup (table t_drink_times_trail). volume is in ml.
 */
public class DrinkTrail {

	private String id;
	private String userId;
	/**
	 * drinkTime and createTime are separate fields. This class fills neither, so each stays null
	 * until a caller sets it.
	 */
	private Date drinkTime;
	private String cupId;
	private int volume;
	/**
	 * The readings are doubles that default to 0.0 when unset, which cannot be told apart from a
	 * real zero reading.
	 */
	private double temperature;
	private double phValue;
	private double heat;
	/**
	 * Free text; no set of values for it is defined here.
	 */
	private String quality;
	private Date createTime;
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

	public Date getDrinkTime() {
		return drinkTime;
	}

	public void setDrinkTime(Date drinkTime) {
		this.drinkTime = drinkTime;
	}

	public String getCupId() {
		return cupId;
	}

	public void setCupId(String cupId) {
		this.cupId = cupId;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public double getPhValue() {
		return phValue;
	}

	public void setPhValue(double phValue) {
		this.phValue = phValue;
	}

	public double getHeat() {
		return heat;
	}

	public void setHeat(double heat) {
		this.heat = heat;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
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
}
