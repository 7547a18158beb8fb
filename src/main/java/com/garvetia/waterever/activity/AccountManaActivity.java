/*
 * Shows the accounts saved as a JSON list in preferences under "save_user_account_msg" in a
 * swipeable list, and handles logout, adding an account and switching to another saved account.
 * Tapping an unchecked row records its position and calls login. On a token, login stores the user
 * locally and hands over to processLoginSuccess. processLoginSuccess makes that user current and
 * fires four cloud requests: user info, devices, friends and friend messages. Each callback writes
 * into the local database, and only the user-info callback moves the check mark to the recorded
 * row and rewrites the saved list.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.Entity.GarveTiaMessage;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.SaveUserAccountEntity;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.ActivityManager;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.adapter.AccountManaAdapter;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.service.PintoJobScheduleService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.net.algorithm.BASE64;
import com.garvetia.waterever.ui.TwoButtonDialog;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenu;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenuCreator;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenuItem;
import com.garvetia.waterever.ui.swipemenulistview.SwipeMenuListView;
import com.garvetia.waterever.utils.ExternalStorageUtil;
import com.garvetia.waterever.utils.GeneralUtil;
import com.garvetia.waterever.utils.GsonUtils;
import com.garvetia.waterever.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManaActivity extends BaseActivityGarvetia implements View.OnClickListener {

	private TextView mLogoutTv;
	private RelativeLayout mAddAccountRl;

	private SwipeMenuListView mListView;
	private AccountManaAdapter mAdapter;

	/**
	 * Row index of the account being switched to. It is set on tap before login starts and read
	 * later in the user-info callback to mark that row as the checked account.
	 */
	private int mListPosition;

	private PreferencesWrapper preferencesWrapper;

	/**
	 * In-memory copy of the saved accounts. notifyData replaces the whole list, and every delete
	 * or successful switch writes the whole list back as JSON under the same preference key, so
	 * memory and preferences stay in step.
	 */
	private List<SaveUserAccountEntity> userAccountList = new ArrayList<SaveUserAccountEntity>();

	@Override
	protected int initLayoutID() {
		return R.layout.account_mana_activity;
	}

	@Override
	protected void initView() {
		preferencesWrapper = new PreferencesWrapper(this);
		setTopTitle(R.string.account_management);
		setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLogoutTv = (TextView) findViewById(R.id.logout_button);
		mAddAccountRl = (RelativeLayout) findViewById(R.id.add_account_rl);

		mListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_list_view);
		mAdapter = new AccountManaAdapter(this);

		// Builds one swipe item per row, so the only menu index the click listener ever sees is 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(GeneralUtil.dp2px(AccountManaActivity.this, 90));
				// set item title
				deleteItem.setTitle(R.string.delete);
				// set item title fontsize
				deleteItem.setTitleSize(15);
				// set item title font color
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};

		mListView.setMenuCreator(creator);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initViewListener() {
		mLogoutTv.setOnClickListener(this);
		mAddAccountRl.setOnClickListener(this);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					if (userAccountList.size() > 1) {// 限定只有一个用户存在 不能删除
						// Removes the row by its list position and writes the shortened list back
						// to preferences before refreshing. setPullLvHeight then re-measures the
						// list view for the new row count.
						userAccountList.remove(position);
						preferencesWrapper.setStringValueAndCommit(
								"save_user_account_msg", GsonUtils.array2Json(userAccountList));
						mAdapter.setData(userAccountList);
						GeneralUtil.setPullLvHeight(mListView);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a row whose account is not already checked starts a login, so tapping the
				// current account does nothing. The position is stored first because the login
				// reply arrives asynchronously.
				if (!userAccountList.get(position).getUserIsCheck()) {
					mListPosition = position;
					login(userAccountList.get(position).getUserAccount(), userAccountList.get(position).getUserPassword());
				}
			}
		});
	}

	@Override
	protected void initProcess() {
		notifyData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_button:
			// On confirm, logout runs before every activity is finished, and the app then restarts
			// from SplashActivity. Cancel only closes the dialog.
			final TwoButtonDialog dialog = new TwoButtonDialog(this, R.style.dialog);
			dialog.show();
			dialog.setDialogMsg(getResources().getString(R.string.confirm_logout_title));
			dialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {

				@Override
				public void buttonOkClick() {
					AppContext.logout(AccountManaActivity.this, pintoApp);
					ActivityManager.getInstance().finishAllActivity();
					changeActivity(SplashActivity.class);
					finish();
				}

				@Override
				public void buttonCancelClick() {
					dialog.dismiss();
				}
			});
			break;
		case R.id.add_account_rl:
			Intent intent = new Intent(this, AddAccountActivity.class);
			// Request code 0 is the one onActivityResult matches to reload the saved accounts.
			changeActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code, so returning from the add screen by cancelling also
		// re-reads preferences.
		if (requestCode == 0) {
			notifyData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void notifyData() {
		Gson gson = new Gson();
		// With the default empty string, Gson returns null, and the current list is left as it
		// was.
		List<SaveUserAccountEntity> list = gson
				.fromJson(
						preferencesWrapper.getStringValue(
								"save_user_account_msg", ""),
						new TypeToken<List<SaveUserAccountEntity>>() {
						}.getType());
		if (list != null) {
			// The old list object, which was last handed to the adapter, is emptied before the
			// field is pointed at the parsed list. If the stored array is empty, the field becomes
			// that empty list, but the adapter is neither given it nor notified.
			userAccountList.clear();
			userAccountList = list;
			if (userAccountList.size() > 0) {
				mAdapter.setData(userAccountList);
				GeneralUtil.setPullLvHeight(mListView);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 登录
	 */
	private void login(final String phone, final String password) {
		// Progress stays shown until one of the failure branches dismisses it, or until
		// processLoginSuccess does.
		showProgress();
		PintoCloudService cloudService = PintoCloudService.getInstance();

		// 启动登录异步任务
		cloudService.doLogin(this, phone, password,
				new GarveTiaCloudService.PintoServiceResultHandler() {

					@Override
					public void onResult(boolean bSuccess, int errCode,
							String errMsg, JSONObject data) {
						String token = null;
						String userId = null;
						if (bSuccess && data != null) {
							token = data.optString("Token");
							userId = data.optString("UserId");
							// optString gives "" for a missing key, so a reply without a Token is
							// treated like a failed login.
							if (token != null && token.length() > 0) {
								PintoSQLiteService dbService = PintoSQLiteService
										.getInstance(AccountManaActivity.this);
								// Reuses the stored user record when one exists, so fields not set
								// here keep their local values. Only a new record gets its id from
								// the reply.
								User u = dbService.getUser(userId, null);
								if (u == null) {
									u = new User();
									u.setId(userId);
								}
								u.setLoginName(phone);
								if (AppContext.isMobileNO(phone)) {
									u.setRegisterType(AppContext.PHONE);
								}else{
									u.setRegisterType(AppContext.EMAIL);
								}
								u.setPhone(phone);
								u.setPassword(password);

								u.setToken(token);
								dbService.saveOrUpdateUser(u);
								// 登录成功
								processLoginSuccess(u);
							} else {
								String resultMsg = getResources().getString(
										R.string.msg_login_fail);
								dismissProgress();
								// A success reply without a token always shows the generic failure
								// text.
								AppContext.showOneButtonDialog(
										AccountManaActivity.this, resultMsg);
							}
						} else {
							String resultMsg = null;
							if (errMsg != null) {
								// The server's error text is preferred. The generic failure
								// message is used only when errMsg is null.
								resultMsg = errMsg;
							} else {
								resultMsg = getResources().getString(
										R.string.msg_login_fail);
							}
							dismissProgress();
							AppContext.showOneButtonDialog(
									AccountManaActivity.this, resultMsg);
						}
					}
				});

	}

	private void processLoginSuccess(final User u) {
		// The current user is set before the requests below, because the friend callback reads its
		// id from pintoApp.getCurrentUser().
		pintoApp.setCurrentUser(u);
		// 启动定时任务
		Intent srvintent = new Intent(this, PintoJobScheduleService.class);
		startService(srvintent);
		// 获取用户信息
		final PintoSQLiteService dbService = PintoSQLiteService
				.getInstance(this);
		PintoCloudService cloudService = PintoCloudService.getInstance();

		// The four requests are started one after another with no ordering between their
		// callbacks. Each callback checks success on its own and writes only its own kind of data.
		cloudService.getUserInfo(u.getLoginName(), u.getToken(),
				new GarveTiaCloudService.PintoServiceResultHandler() {
					@Override
					public void onResult(boolean bSuccess, int errCode,
							String errMsg, JSONObject data) {
						if (bSuccess && data != null && data.length() != 0) {
							String phone = data.optString("Mobile");
							// org.json's optString turns a JSON null into the text "null", so each
							// field is copied only when it is not that text in any case. An empty
							// string still overwrites. For example, "QQ": null leaves the old QQ
							// value, while "QQ": "" clears it.
							if (phone != null && !"null".equalsIgnoreCase(phone)) {
								u.setPhone(phone);
							}
							String QQ = data.optString("QQ");
							if (QQ != null && !"null".equalsIgnoreCase(QQ)) {
								u.setQq(QQ);
							}
							String avatar = data.optString("Avatar");
							// Avatar alone also requires a non-empty value, because it must decode
							// into image bytes.
							if (avatar != null
									&& !"null".equalsIgnoreCase(avatar)
									&& avatar.length() > 0) {
								byte[] avatar_byte = BASE64.decode(avatar);
								AppContext.writeImage(AccountManaActivity.this,
										u.getId(), avatar_byte);

								// The stored avatar path is files dir plus "/user" plus the user
								// id, so user id 42 gives ".../files/user42".
								u.setAvatar(getFilesDir().getAbsolutePath()
										+ "/user" + u.getId());
							}
							String wechat = data.optString("WeiXin");
							if (wechat != null
									&& !"null".equalsIgnoreCase(wechat)) {
								u.setWeixin(wechat);
							}
							String weiBo = data.optString("WeiBo");
							if (weiBo != null
									&& !"null".equalsIgnoreCase(weiBo)) {
								u.setWeibo(weiBo);
							}
							String email = data.optString("Email");
							if (email != null
									&& !"null".equalsIgnoreCase(email)) {
								u.setEmail(email);
							}
							String name = data.optString("Name");
							if (name != null && !"null".equalsIgnoreCase(name)) {
								u.setName(name);
							}
							String nickName = data.optString("NickName");
							if (nickName != null
									&& !"null".equalsIgnoreCase(nickName)) {
								u.setNickName(nickName);
							}
							String company = data.optString("Company");
							if (company != null
									&& !"null".equalsIgnoreCase(company)) {
								u.setCompany(company);
							}
							String position = data.optString("Position");
							if (position != null
									&& !"null".equalsIgnoreCase(position)) {
								u.setPosition(position);
							}
							String sex = data.optString("Sex");
							if (sex != null && !"null".equalsIgnoreCase(sex)) {
								u.setSex(sex);
							}
							String height = data.optString("Height");
							if (height != null
									&& !"null".equalsIgnoreCase(height)) {
								u.setHeight(height);
							}
							String weight = data.optString("Weight");
							if (weight != null
									&& !"null".equalsIgnoreCase(weight)) {
								u.setWeight(weight);
							}
							String age = data.optString("Age");
							if (age != null && !"null".equalsIgnoreCase(age)) {
								u.setAge(age);
							}
							String exerciseFreq = data.optString("Exercisefreq");
							if (exerciseFreq != null
									&& !"null".equalsIgnoreCase(exerciseFreq)) {
								u.setExerciseFrequency(exerciseFreq);
							}
							String birthday = data.optString("Birthday");
							if (birthday != null
									&& !"null".equalsIgnoreCase(birthday)) {
								// A birthday that fails to parse is logged and leaves the user's
								// previous birthday in place.
								try {
									u.setBirthday(AppContext.DATE_FORMAT
											.parse(birthday));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							String country = data.optString("Country");
							if (country != null
									&& !"null".equalsIgnoreCase(country)) {
								u.setCountry(country);
							}
							String province = data.optString("Province");
							if (province != null
									&& !"null".equalsIgnoreCase(province)) {
								u.setProvince(province);
							}
							String city = data.optString("City");
							if (city != null && !"null".equalsIgnoreCase(city)) {
								u.setCity(city);
							}
							String profile = data.optString("Profile");
							if (profile != null
									&& !"null".equalsIgnoreCase(profile)) {
								u.setProfile(profile);
							}
							String level = data.optString("Level");
							if (level != null
									&& !"null".equalsIgnoreCase(level)) {
								u.setLevel(level);
							}
							String title = data.optString("Title");
							if (title != null
									&& !"null".equalsIgnoreCase(title)) {
								u.setTitle(title);
							}
							String titleDesc = data.optString("TitleDesc");
							if (titleDesc != null
									&& !"null".equalsIgnoreCase(titleDesc)) {
								u.setTitleDesc(titleDesc);
							}
							String registerType = data.optString("RegisterType");
							if (registerType != null
									&& !"null".equalsIgnoreCase(registerType)) {
							}
							String drinkObject = data.optString("DrinkObject");
							if (drinkObject != null
									&& !"null".equalsIgnoreCase(drinkObject)) {
								u.setDrinkObject(drinkObject);
							}
							AppContext.logInfo("获取到User info");
							// The user is saved before the account list changes, so the database
							// holds the merged profile even if the list update below fails.
							dbService.saveOrUpdateUser(u);
							
							// Clears every check mark and then checks the row chosen on tap, so at
							// most one saved account is checked. It then persists the list and
							// redraws. This happens only when user info succeeds with data, so on
							// failure the old row stays checked although the current user has
							// already changed.
							for (int i = 0; i < userAccountList.size(); i++) {
								userAccountList.get(i).setUserIsCheck(false);
							}
							userAccountList.get(mListPosition).setUserIsCheck(true);
							preferencesWrapper.setStringValueAndCommit("save_user_account_msg", GsonUtils.array2Json(userAccountList));
							mAdapter.notifyDataSetChanged();
						}
					}
				});

		cloudService.getDeviceInfo("", "", u.getLoginName(), u.getId(),
				u.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {

					@Override
					public void onResult(boolean bSuccess, int errCode,
							String errMsg, JSONObject data) {
						if (bSuccess && data != null && data.length() != 0) {
							JSONArray deviceList = data.optJSONArray("devices");
							int deviceNum = 0;
							if (deviceList != null) {
								deviceNum = deviceList.length();
							}
							for (int i = 0; i < deviceNum; i++) {
								JSONObject deviceItem = deviceList
										.optJSONObject(i);
								if (deviceItem != null) {
									String uId = deviceItem.optString("UserId");
									// A device entry without its own UserId is attributed to the
									// user who just logged in.
									if (uId == null || uId.length() < 1) {
										uId = u.getId();
									}
									String pType = deviceItem.optString(
											"ProductType", "");
									String model = deviceItem.optString(
											"Model", "");
									String sid = deviceItem
											.optString("SID", "");
									String bleMac = deviceItem.optString(
											"BleMac", "");
									String bleName = deviceItem.optString(
											"BleName", "");
									String name = deviceItem
											.optString("Name", "");
									String ver = deviceItem.optString(
											"RomVersion", "");
									String scene = deviceItem.optString(
											"Scene", "");
									String info = deviceItem
											.optString("Info", "");
									String bleDevType = deviceItem.optString(
											"BleDeviceType", "");
									String createTime = deviceItem.optString(
											"CreateTime", "");

									// Devices are matched by BLE MAC address. A device with no
									// local record starts as a new empty PintoDevice.
									PintoDevice pdev = dbService
											.getPintoDeviceByMac(bleMac);
									if (pdev == null) {
										pdev = new PintoDevice();
									}
									// For each field, the local value wins and the server value
									// fills it only when it is null or empty. For example, a local
									// name "Kitchen" is kept even if the server sends "Cup".
									if (pdev.getUserId() == null
											|| pdev.getUserId().length() < 1) {
										pdev.setUserId(uId);
									}
									if (pdev.getProductType() == null
											|| pdev.getProductType().length() < 1) {
										pdev.setProductType(pType);
									}

									if (pdev.getModel() == null
											|| pdev.getModel().length() < 1) {
										pdev.setModel(model);
									}

									if (pdev.getSid() == null
											|| pdev.getSid().length() < 1) {
										pdev.setSid(sid);
									}

									if (pdev.getBleMacAddr() == null
											|| pdev.getBleMacAddr().length() < 1) {
										pdev.setBleMacAddr(bleMac);
									}

									if (pdev.getBleName() == null
											|| pdev.getBleName().length() < 1) {
										pdev.setBleName(bleName);
									}

									if (pdev.getName() == null
											|| pdev.getName().length() < 1) {
										pdev.setName(name);
									}

									if (pdev.getRomVersion() == null
											|| pdev.getRomVersion().length() < 1) {
										pdev.setRomVersion(ver);
									}

									if (pdev.getScene() == null
											|| pdev.getScene().length() < 1) {
										pdev.setScene(scene);
									}

									if (pdev.getInfo() == null
											|| pdev.getInfo().length() < 1) {
										pdev.setInfo(info);
									}

									if (pdev.getBleDeviceType() == null
											|| pdev.getBleDeviceType().length() < 1) {
										pdev.setBleDeviceType(bleDevType);
									}

									// The create date is set only once, from a non-empty server
									// time that parses. A parse failure leaves it null, so the
									// next sync can try again.
									if (createTime.length() > 0
											&& pdev.getCreateDate() == null) {
										try {
											pdev.setCreateDate(AppContext.DATE_FORMAT
													.parse(createTime));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Status is reset to "0" on every sync, whatever was stored
									// before.
									pdev.setStatus("0");
									AppContext.logInfo("获取到PintoDevice");
									dbService.saveOrUpdatePintoDevice(pdev);
								}
							}
						}
					}
				});

		cloudService.getFriendList(u.getLoginName(), u.getId(), u.getToken(),
				new GarveTiaCloudService.PintoServiceResultHandler() {

					@Override
					public void onResult(boolean bSuccess, int errCode,
							String errMsg, JSONObject data) {
						if (bSuccess && data != null) {
							JSONArray friendList = data.optJSONArray("friends");

							int friendNum = 0;
							if (friendList != null)
								friendNum = friendList.length();
							for (int i = 0; i < friendNum; i++) {
								JSONObject friendItem = friendList
										.optJSONObject(i);

								if (friendItem != null) {
									String friendId = friendItem
											.optString("UserId");

									String group = friendItem.optString(
											"Group", "");
									String label = friendItem.optString(
											"Label", "");
									String loginName = friendItem.optString(
											"LoginName", "");
									String name = friendItem
											.optString("Name", "");

									String nickName = friendItem.optString(
											"NickName", "");
									String avatar = friendItem.optString(
											"Avatar", "");
									String sex = friendItem
											.optString("Sex", "");
									// Missing Total or DrinkObject values count as 0 for today's
									// figures.
									int total = friendItem.optInt("Total", 0);
									int drinkObject = friendItem.optInt(
											"DrinkObject", 0);

									// Friends are looked up per current user and friend id.
									Friend f = dbService.getFriend(pintoApp
											.getCurrentUser().getId(), friendId);
									// Group, label, login name and create time are set only when
									// the friend is first stored. Name, nickname, sex and today's
									// totals are overwritten on every sync.
									if (f == null) {
										f = new Friend();
										f.setFriendId(friendId);
										f.setFriendGroup(group);
										f.setLabel(label);
										f.setUserId(pintoApp.getCurrentUser()
												.getId());
										f.setLoginName(loginName);
										f.setCreateTime(new Date());
									}
									f.setName(name);
									f.setNickName(nickName);
									f.setSex(sex);
									f.setTodayDrinkSum(total);
									f.setTodayDrinkObject(drinkObject);

									if (avatar.length() > 0) {
										try {
											byte[] avatar_byte = BASE64
													.decode(avatar);
											String path = ExternalStorageUtil
													.getAppExternalStorageDir();
											// The file name comes from the friend id, so each
											// friend keeps its own file whatever its position in
											// this reply. If the write fails, the friend keeps its
											// previous avatar path.
											path = path + "/frd" + friendId + "";
											ExternalStorageUtil
													.writeByte2File(
															avatar_byte,
															new File(path));
											f.setAvatar(path);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									dbService.saveOrUpdateFriend(f);
								}
							}
						}
					}
				});

		cloudService.getFriendMessage(u.getLoginName(), u.getId(),
				u.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {

					@Override
					public void onResult(boolean bSuccess, int errCode,
							String errMsg, JSONObject data) {
						if (bSuccess && data != null) {
							JSONArray messageList = data
									.optJSONArray("messages");

							int messageNum = 0;
							if (messageList != null)
								messageNum = messageList.length();
							// The broadcast below is sent only when the reply has at least one
							// entry, even if none of the entries is a readable object.
							if (messageNum != 0) {
								for (int i = 0; i < messageNum; i++) {
									JSONObject messageItem = messageList
											.optJSONObject(i);

									if (messageItem != null) {
										String userId = messageItem.optString(
												"UserId", "");

										String type = messageItem.optString(
												"Type", "");
										String content = messageItem.optString(
												"Content", "");
										String sendTime = messageItem
												.optString("SendTime", "");

										Friend fri = dbService.getFriend(
												u.getId(), userId);

										// Each entry creates a new message object rather than
										// looking up an existing one. It is filed under the
										// logged-in user, with the sender taken from the entry's
										// UserId.
										GarveTiaMessage msg = new GarveTiaMessage();
										msg.setUserId(u.getId());
										msg.setSenderId(userId);
										// the sender may not be stored locally yet
										if (fri != null) {
											msg.setSenderName(fri.getShowName());
											msg.setSenderAvatar(fri.getAvatar());
										}
										msg.setContent(content);
										// Receive time is the local clock when the reply is
										// handled, not a server value.
										msg.setReceiveTime(new Date().getTime());
										try {
											// An empty or malformed SendTime throws
											// ParseException, which is logged, and the message is
											// saved without a send time.
											msg.setSendTime(AppContext.DATE_FORMAT
													.parse(sendTime).getTime());
										} catch (ParseException e) {
											e.printStackTrace();
										}
										// Every synced message is stored with status "0".
										msg.setStatus("0");
										msg.setType(type);
										dbService.saveOrUpdateMessage(msg);

									}
								}
								// A single broadcast after the loop tells listeners that new
								// messages were stored.
								AppContext
										.broadcastUpdate(
												AccountManaActivity.this,
												PintoCloudService.NEW_GARVETIA_MESSAGE);
							}
						}
					}
				});
		// Runs right after the four requests are started, so progress closes and the "切换成功" toast
		// shows before any callback has finished.
		dismissProgress();
		ToastUtils.makeShortText("切换成功");
	}
}
