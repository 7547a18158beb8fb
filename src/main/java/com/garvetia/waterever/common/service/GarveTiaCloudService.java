/*
 * Declares the cloud operations the app calls for accounts, app and firmware updates, device
 * records, drink reports, drink trails, feedback and friends, plus a nested callback type. Every
 * method is void, and all but doDataSyncTask take a PintoServiceResultHandler whose onResult
 * receives a success flag, an integer error code, a message and a JSON object. Most calls tied to
 * an account pass a userId together with a ticket, and calls tied to a device add device
 * identifiers.
 */
package com.garvetia.waterever.common.service;

import android.content.Context;

import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.FeedBack;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;

import java.util.Date;

import org.json.JSONObject;

public interface GarveTiaCloudService 
{
	/**
	 * 
	 * 用户自定义邮件注册
	 * @param email  邮件地址 
	 * @param password 密码
	 * @param handler  接收者
	 */
	public void doEmailRegister(String email, String password,PintoServiceResultHandler handler);
	/***
	 * 
	 * 用户注册
	 * @param user 用户参数
	 * @param captcha 验证码
	 * @param handler  接收者
	 */
	public void doRegister(User user, String captcha,PintoServiceResultHandler handler);
	/***
	 * 
	 * 获取当前用户的product客户端可用的最新版本
	 * @param handler  接收者
	 */
	public void doCheckAppUpdate(PintoServiceResultHandler handler);
	/***
	 * 获取当前用户的ROM包可用的最新版本
	 * @param productId 获取productId
	 * @param currentVer 获取currentVer
	 * @param userId 获取userId
	 * @param ticket  票据
	 * @param handler  接收者
	 */
	public void doCheckROMUpdate(String productId, String currentVer,
			String userId, String ticket,PintoServiceResultHandler handler);
	/***
	 * 获取ROM包
	 * @param productId 获取productId
	 * @param romVersion 获取romVersion
	 * @param userId  获取userId
	 * @param ticket  票据
	 * @param fileId 获取fileId
	 * @param handler  接收者
	 */
	public void doFetchROMFile(String productId, String romVersion,
			String userId, String ticket, String fileId,PintoServiceResultHandler handler);
	
	/**
	 * 固件升级日志
	 * @param handler  接收者
	 */
	public void doLogFirmwareUpdate(String userId, String ticket, String deviceId, String fromVersion, String requiredVersion, String bleSoftVersion
			, String bleHardVersion, String status, String description,
			PintoServiceResultHandler handler) ;
		
	
	/***
	 * 获取验证码
	 * @param email
	 * @param type
	 * @param handler
	 */
	public void doFetchCaptcha(String email, String type,
			PintoServiceResultHandler handler);
	
	/***
	 * 忘记密码
	 * @param email 用户邮件地址
	 * @param captcha  验证码
	 * @param newPassword 新密码
	 * @param handler  接收者
	 */
	public void doForgotPassword(String email, String captcha, String newPassword,PintoServiceResultHandler handler);
	
	
	/**
	 * Takes an Android Context in addition to the credentials, unlike the other account calls.
	 */
	void doLogin(Context mContext, String email, String password,PintoServiceResultHandler handler);
	
	/**
	 * Looks a user up by email, with the ticket passed as tiket.
	 */
	void getUserInfo(String email, String tiket,PintoServiceResultHandler handler);
	
	/**
	 * Sends the whole User object together with a ticket.
	 */
	void updateUserInfo(User user, String ticket,PintoServiceResultHandler handler);
	
	/**
	 * Identifies the device three ways at once (deviceId, deviceSerial and bleMacAddr), next to
	 * the user's id and ticket.
	 */
	void getDeviceInfo(String userId, String ticket, String deviceId, String deviceSerial,String bleMacAddr,PintoServiceResultHandler handler);
	
	/**
	 * Accepts an array of devices, so several records for one user go in one call.
	 */
	void updateDeviceInfo(PintoDevice device[],String userId,String ticket,PintoServiceResultHandler handler);
	
	/**
	 * 执行数据同步任务。
	 * @param user
	 */
	void doDataSyncTask(User user, Context mContext);
	
	/**
	 * Uses the same identifier set as getDeviceInfo.
	 */
	void doDeleteDeviceInfo(String userId, String ticket, String deviceId, String deviceSerial,String bleMacAddr,PintoServiceResultHandler handler);
	
	/**
	 * Feedback is tied to both the user and a device.
	 */
	void doSubmitFeedback(FeedBack feedback, String userId, String ticket,
			String deviceId,PintoServiceResultHandler handler);

    /**
     * Takes an integer energy value alongside the user, ticket and device.
     */
    void getDayByEnergy(int energy, String userid,String ticket,String device,PintoServiceResultHandler handler);

	/**
	 * The Date selects the reporting period; the weekly variant below takes the same arguments.
	 */
	void doFetchDrinkMonthNewReport(Date time, String userId, String ticket,
			String deviceId, PintoServiceResultHandler handler);

	void doFetchDrinkWeekNewReport(Date time, String userId, String ticket,
			String deviceId, PintoServiceResultHandler handler);

	/**
	 * Unlike the month and week reports, the day is given as a String rather than a Date.
	 */
	void doFetchDrink72PointDayReport(String userId, String ticket,
			String deviceId, String day, PintoServiceResultHandler handler);
	
	/**
	 * 第三方登录
	 * @param email
	 * @param nickName
	 * @param loginType
	 * @param avatar
	 * @param handler
	 */
	void doOtherLogin(String email, String nickName, String loginType, byte[] avatar, final PintoServiceResultHandler handler);
	
	/**
	 * Uploads an array of drink trail records for one device.
	 */
	void uploadDrinkTrail(DrinkTrail drinkTrail[],String userId,String ticket,String deviceId,PintoServiceResultHandler handler);
	
	/**
	 * Takes an array of candidate friend identifiers.
	 */
	void doFetchPotentialFriends(String friendlist[], String userId,
			String ticket, PintoServiceResultHandler handler);
	
	/**
	 * Deprecated, but still part of the interface, so every implementation must provide it.
	 */
	@Deprecated
	void getFriendRequest(String userId, String ticket,String deviceId, PintoServiceResultHandler handler);
	
	/**
	 * Also deprecated; Reply carries the answer to the request named by requestId.
	 */
	@Deprecated
	void doReplyFriendRequest(String requestId, String Reply, String userId,
			String ticket, String userName, String email, String content,
			PintoServiceResultHandler handler);
	
	void doDeleteFriend(String friendId, String friendName, String userId,
			String ticket, PintoServiceResultHandler handler);
	
	/**
	 * The message carries its own Date alongside a separate content string.
	 */
	void doSendFriendMessage(String friendId, String friendName, String message,
			Date time, String userId, String ticket, String content,
			PintoServiceResultHandler handler);
	
	void getFriendMessage(String friendId, String userId, String ticket, PintoServiceResultHandler handler);
	
	void doSendFriendRequest(String friendId, String friendName, String userId,
			String ticket, String content, String email, PintoServiceResultHandler handler);
	
	/**
	 * lastMessageId is sent along with the friend list request.
	 */
	void getFriendList(String userId,
			String ticket, String lastMessageId, PintoServiceResultHandler handler);
	
	/**
	 * The ticket comes first here, before userId, unlike the other calls.
	 */
	void doGetEightRemindDrink(String ticket, String userId, String deviceId,
			PintoServiceResultHandler handler);
	
	/**
	 * Callback shared by every call above that reports a result.
	 */
	public static interface PintoServiceResultHandler 
	{
		/**
		 * Receives the outcome as four values: a success flag, an integer error code, a message
		 * and the JSON result.
		 */
		public void onResult(boolean success, int pintoErrorCode, String errorMsg, JSONObject apiResult);
	}
}
