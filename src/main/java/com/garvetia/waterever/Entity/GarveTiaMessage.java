/*
 * Holds one message to a user as a plain bean: who it is for, who sent it (with the sender's name
 * and avatar carried along), its kind, its text, its times and its read state.
 */
package com.garvetia.waterever.Entity;

/**
 * A message to the user (table t_my_message). type: '1' friend reminder, '2' drink reminder;
 * status: '0' unread, '1' read. Times are epoch millis.
 */
public class GarveTiaMessage {

	private String id;
	private String userId;
	private String senderId;
	private String senderName;
	private String senderAvatar;
	/**
	 * type and status are strings, so the codes in the class comment must be compared with equals
	 * on text such as "1", not as chars or ints.
	 */
	private String type;
	private String content;
	/**
	 * Both default to 0 when unset, which is the epoch itself, so a missing time cannot be told
	 * apart from that instant.
	 */
	private long sendTime;
	private long receiveTime;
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

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
