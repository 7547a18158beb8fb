/*
 * Declares the local store's operations on users, cups (PintoDevice), drink records, daily drink
 * counts, feedback, friends and messages. Most queries are scoped by a user id string. Several
 * device and drink-trail methods come in pairs: one lists records by their sync state, and another
 * marks them synced for a user.
 */
package com.garvetia.waterever.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.garvetia.waterever.Entity.DrinkDayCount;
import com.garvetia.waterever.Entity.DrinkObject;
import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.FeedBack;
import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.Entity.GarveTiaMessage;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The local store of users, cups, drink records, feedback, friends and messages.
 */
public interface GarveTiaDBService {

	void saveOrUpdateUser(User user);
	/**
	 * These two lookups also take a SQLiteDatabase argument, unlike the other reads here.
	 */
	User getUser(String id, SQLiteDatabase passdb);
	User getUserByPhone(String phone, SQLiteDatabase passdb);
	User getUser4Login(String loginName, String pwd);
	User getAnonymous();
	boolean deleteUser(String id);
	void saveOrUpdatePintoDevice(PintoDevice device);
	PintoDevice getPintoDevice(String id);
	/**
	 * Overload of the lookup above that narrows the match with a user id as well.
	 */
	PintoDevice getPintoDevice(String id, String userId);
	PintoDevice getPintoDeviceByMac(String mac);
	PintoDevice getPintoDeviceByName(String name);
	List<PintoDevice> listPintoDevices();
	List<PintoDevice> listUserPintoDevices(String userId);
	List<PintoDevice> listUserUnSynPintoDevices(String userId);
	List<PintoDevice> listUserDeletedPintoDevices(String userId);
	/**
	 * Two deletion methods exist side by side, and only the implementation shows how reldelete and
	 * delete differ.
	 */
	boolean reldeletePintoDevice(String id);
	boolean deletePintoDevice(String id);
	void saveOrUpdateDrinkObjectHistory(DrinkObject object);
	List<DrinkObject> listUserUnSynDrinkObjectHis(String userId);
	void saveOrUpdateDrinkTrail(DrinkTrail tail);
	List<DrinkTrail> listUnSynDrinkTrail(String userId);
	List<DrinkTrail> listTodayDrinkTrail(String userId, String start, String end);
	/**
	 * Returns a LinkedHashMap of string to string, so iteration follows the order the
	 * implementation inserted entries in.
	 */
	LinkedHashMap<String, String> listRangeDrinkTrail(String userId, String start, String end);
	DrinkTrail getDrinkTrail(String userId, String volume, String drinkTime);
	void markDrinkTrailSyned(String userId);
	void saveOrUpdateDrinkDayTrail(DrinkDayCount dayTrail);
	/**
	 * Days are int values here, while the drink-trail ranges above take start and end as strings.
	 */
	DrinkDayCount getDrinkDayTrail(String userId, int day);
	List<DrinkDayCount> listDrinkDayCount(String userId, int beginTime, int endTime);
	void saveOrUpdateFeedBack(FeedBack fb);
	List<FeedBack> listMyFeedback(String userId);
	/**
	 * Feedback is found by the combination of type, content and a long time value rather than by
	 * an id.
	 */
	FeedBack getFeedBack(String type, String content, long time);
	void saveOrUpdateFriend(Friend friend);
	void integrateAnonymousData(User u);
	void saveOrUpdateMessage(GarveTiaMessage msg);
	List<GarveTiaMessage> listMyMessage(String userId);
	List<Friend> listMyFriends(String userId);
	Friend getFriend(String userId, String friendId);
	void markDevicesSyned(String userId);
	/**
	 * The three counters return plain ints per user, suitable for badge numbers.
	 */
	int countMyNewMessage(String userId);
	int countMyFriendRemindMessage(String userId);
	int countPSDPRemindMessage(String userId);
	void markMyMessageRead(String userId);
	void clearMyMessage(String userId);
	void deleteMyMessage(String id);
}
