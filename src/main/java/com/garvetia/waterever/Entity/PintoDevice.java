/*
 * Holds one cup's record as a plain bean: owner, product identity, Bluetooth address, name and
 * bond details, firmware version, sync status and charge level. PintoApplication.setCurrentDevice
 * stores its id as the bound cup key, and PintoApplication.onCreate looks the device up again by
 * that key at start.
 */
package com.garvetia.waterever.Entity;

import java.util.Date;

/**
 * A cup bound to a user (table t_my_pinto_device). STATUS: '0' local, '1' synced, '4' deleted.
 */
public class PintoDevice {

	/**
	 * This id is the key kept in the preferences for the bound cup, so changing a device's id
	 * breaks the link to it on the next start.
	 */
	private String id;
	private String userId;
	private String productType;
	private String model;
	private String sid;
	private String bleMacAddr;
	private String bleName;
	private String name;
	private String romVersion;
	private String scene;
	private String info;
	/**
	 * Bond state and device type are kept as strings; no mapping to Android's Bluetooth int
	 * constants is done here.
	 */
	private String bleBondState;
	private String bleDeviceType;
	private Date createDate;
	/**
	 * status is text, so the codes in the class comment are compared as strings such as "4".
	 */
	private String status;
	/**
	 * An int that reads 0 when never set; nothing here limits it to a range.
	 */
	private int stateOfCharge;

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

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getBleMacAddr() {
		return bleMacAddr;
	}

	public void setBleMacAddr(String bleMacAddr) {
		this.bleMacAddr = bleMacAddr;
	}

	public String getBleName() {
		return bleName;
	}

	public void setBleName(String bleName) {
		this.bleName = bleName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRomVersion() {
		return romVersion;
	}

	public void setRomVersion(String romVersion) {
		this.romVersion = romVersion;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getBleBondState() {
		return bleBondState;
	}

	public void setBleBondState(String bleBondState) {
		this.bleBondState = bleBondState;
	}

	public String getBleDeviceType() {
		return bleDeviceType;
	}

	public void setBleDeviceType(String bleDeviceType) {
		this.bleDeviceType = bleDeviceType;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getStateOfCharge() {
		return stateOfCharge;
	}

	public void setStateOfCharge(int stateOfCharge) {
		this.stateOfCharge = stateOfCharge;
	}
}
