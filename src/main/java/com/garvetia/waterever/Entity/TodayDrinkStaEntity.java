package com.garvetia.waterever.Entity;

/**
 * One slot of the day report: the slot key as the server names it and the volume drunk in it (ml).
 */
public class TodayDrinkStaEntity {

	private String volume;
	private String key;

	public TodayDrinkStaEntity(String volume, String key) {
		this.volume = volume;
		this.key = key;
	}

	public String getVolume() {
		return volume;
	}

	public String getKey() {
		return key;
	}
}
