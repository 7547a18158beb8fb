/*
 * Carries one feedback message, either a question or a reply, together with details of the
 * sender's login, client and cup. It is a plain bean with no checks.
 */
package com.garvetia.waterever.Entity;

import java.util.Date;

/**
 * A feedback message (table t_user_feedback). type: 'Q' question, 'R' reply.
 */
public class FeedBack {

	private String id;
	private String type;
	/**
	 * Links a message to another feedback id. Nothing here ties it to type, so pairing the two is
	 * left to callers.
	 */
	private String replyToId;
	private String userId;
	private String userName;
	/**
	 * Free text. AppContext defines the strings phone, email and other as register types, but
	 * nothing here limits the field to them.
	 */
	private String registerType;
	private Date loginTime;
	/**
	 * clientType, osType and appVersion are plain strings with no fixed format here.
	 * AppContext.getAppVersionName returns the app's version name as text, or an empty string when
	 * the lookup fails.
	 */
	private String clientType;
	private String osType;
	private String appVersion;
	private String content;
	/**
	 * The three product fields match PintoDevice's productType, model and sid by name and type, so
	 * a device's values can be copied straight across.
	 */
	private String productType;
	private String productModel;
	private String productSid;
	private Date createTime;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReplyToId() {
		return replyToId;
	}

	public void setReplyToId(String replyToId) {
		this.replyToId = replyToId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductModel() {
		return productModel;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public String getProductSid() {
		return productSid;
	}

	public void setProductSid(String productSid) {
		this.productSid = productSid;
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
