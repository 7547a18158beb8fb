/*
 * Shows the current user's friends with a remind button per friend that counts down after a
 * reminder. initProcess loads cached friends from the local database into the list, then asks the
 * cloud service for a fresh list, which is written into the same list, saved friend by friend, and
 * redrawn. A handler ticks once a second, advancing each friend's remind counter and redrawing the
 * button paired with it. getView collects those buttons by position, and sendRemind starts a
 * counter at 1 after a successful send. myFriends, timingButtonList and the adapter are shared by
 * all these paths, so button i must stay paired with friend i.
 */
package com.garvetia.waterever.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.net.algorithm.BASE64;
import com.garvetia.waterever.ui.pullable.PullToRefreshLayout;
import com.garvetia.waterever.ui.pullable.PullableListView;
import com.garvetia.waterever.utils.ExternalStorageUtil;
import com.garvetia.waterever.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivityGarvetia{

	protected PintoApplication pintoApp;

    @Bind(R.id.rightImageView_white)
    ImageView addFriendsImg;
    @Bind(R.id.titleName_white)
    TextView titleName;
    /**
     * Wraps the same list object as myFriends, so changes made to the list in place appear after
     * notifyDataSetChanged.
     */
    private CustomListAdapter adapter;
    private List<Friend> myFriends = null;
    private PullableListView mFriendList;
    private PullToRefreshLayout mRefreshListLayout;
    /**
     * Filled by getView, cleared before each successful cloud reload, and read each tick.
     */
    private Vector<Button> timingButtonList = new Vector<Button>();
    /**
     * Reset on every cloud reply and set true once any friend from it is added.
     */
    boolean havingData = false;

    @Override
    protected int initLayoutID() {
        return R.layout.friends_activity;
    }

    @Override
    protected void initView() {
    	pintoApp = (PintoApplication) this.getApplication();
    	ButterKnife.bind(this);
    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initProcess() {
    	myFriends = new ArrayList<Friend>();
    	PintoSQLiteService dbService = PintoSQLiteService.getInstance(FriendsActivity.this);
    	// Replaces the list with the current user's cached friends; when there is at least one,
    	// the list is drawn and the tick starts before the cloud reply arrives.
    	myFriends=dbService.listMyFriends(pintoApp.getCurrentUser().getId());
    	if(myFriends.size()>=1){
    		setListView();
    		refreashFriendList();
    	}

    	// Runs whether or not the cache was empty, so a list and adapter exist before the cloud
    	// reply.
    	setListView();
    	doFetchFromCloud(null);
    	initData();
    }

    private void initData(){
    	titleName.setText(R.string.friends);
        addFriendsImg.setBackgroundResource(R.drawable.add_friends_btn_selector);
        addFriendsImg.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the pull layout and list, then builds a new adapter over myFriends. Pulling down
     * refetches from the cloud, and load-more finishes at once with code 0.
     */
    private void setListView(){
    	mRefreshListLayout = (PullToRefreshLayout) findViewById(R.id.pinto_sns_friend_refresh_layout);
        mFriendList = (PullableListView) findViewById(R.id.pinto_sns_friend_list);

        mRefreshListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                doFetchFromCloud(pullToRefreshLayout);
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });

        adapter = new CustomListAdapter(this, R.layout.activity_sns_friends_item, myFriends);
        mFriendList.setAdapter(adapter);
    }

    @OnClick(R.id.leftImageView_white)
    public void finishAct(){
        finish();
    }

    @OnClick(R.id.rightImageView_white)
    public void addFriendsClick(){
        changeActivity(AddContactsActivity.class);
    }

    /**
     * This does nothing while the list is empty. Otherwise it redraws and starts the
     * once-per-second tick handled by buttonTextUpdateHandler, in place of any tick still queued.
     */
    private void refreashFriendList(){
    	if(myFriends.size() > 0){
    		if(mRefreshListLayout != null){
    			adapter.notifyDataSetChanged();
    			// Removing first keeps a single chain of ticks, because each tick reschedules
    			// itself; otherwise each refresh would add a chain and the counters would advance
    			// faster.
    			buttonTextUpdateHandler.removeMessages(0);
    			buttonTextUpdateHandler.sendEmptyMessage(0);
    		}else{
    			// Before the layout has been looked up, this builds the list instead and starts no
    			// tick.
    			setListView();
    		}
		}
    }

	/**
	 * pullToRefreshLayout is null when called from initProcess and is the pulled layout on a
	 * refresh; either way, the reply ends by calling refreashFriendList.
	 */
	private synchronized void doFetchFromCloud(final PullToRefreshLayout pullToRefreshLayout) {
		PintoCloudService cloudService = PintoCloudService.getInstance();
		User currUser = PintoApplication.getInstance().getCurrentUser();
		 cloudService.getFriendList(currUser.getLoginName(), currUser.getId(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
				@Override
				public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
					havingData = false;
					if (bSuccess && data != null) {
                        // Stops the tick and drops the collected buttons before the list is
                        // rebuilt, because button i must match friend i; getView collects them
                        // again after the refresh.
                        buttonTextUpdateHandler.removeMessages(0);
                        timingButtonList.clear();
						//remove old frined list from cache
						myFriends.clear();
						PintoSQLiteService dbService = PintoSQLiteService.getInstance(FriendsActivity.this);
						// A reply without a friends array yields zero friends, so the list ends
						// empty and refreashFriendList starts no tick.
						JSONArray friendList = data.optJSONArray("friends");
						int friendNum = 0;
						if(friendList != null){
							friendNum = friendList.length();
						}
						for(int i = 0; i < friendNum; i ++){
							JSONObject friendItem = friendList.optJSONObject(i);
							if(friendItem == null){
								continue;
							}
							String friendId = friendItem.optString("UserId");
							String group = friendItem.optString("Group", "");
							String label = friendItem.optString("Label", "");
							String loginName = friendItem.optString("LoginName", "");
							String name = friendItem.optString("Name", "");
							String nickName = friendItem.optString("NickName", "");
							String avatar = friendItem.optString("Avatar", "");
							String sex =friendItem.optString("Sex", "");
							int total = friendItem.optInt("Total", 0);
							int object =friendItem.optInt("DrinkObject", 0);
							Long remindTime =friendItem.optLong("RemindTime",0L);
							AppContext.logInfo("remindTime:"+remindTime);
							// A cached record keeps its id, group, label, login name and create
							// time; only name, nickname, sex, today's drink figures and remind
							// time come from the reply.
							Friend f = dbService.getFriend(pintoApp.getCurrentUser().getId(), friendId);
							if (f == null) {
								f = new Friend();
								f.setFriendId(friendId);
								f.setId(friendId);
								f.setFriendGroup(group);
								f.setLabel(label);
								f.setUserId(pintoApp.getCurrentUser().getId());
								f.setLoginName(loginName);
								f.setCreateTime(new Date());
							}
							f.setName(name);
							f.setNickName(nickName);
							f.setSex(sex);
							f.setTodayDrinkSum(total);
							f.setTodayDrinkObject(object);
							f.setLastRemindTime(remindTime);
							// An empty avatar string keeps whatever avatar path the cached record
							// had; an IOException only prints and leaves it unchanged too.
							if (avatar.length() > 0) {
								try {
									byte[] avatar_byte = BASE64.decode(avatar);
									String path = ExternalStorageUtil.getAppExternalStorageDir();
									// The file name comes from the friend id, so a later fetch
									// overwrites only that friend's own file.
									path = path + "/frd" + friendId + "";
									ExternalStorageUtil.writeByte2File(avatar_byte, new File(path));
									f.setAvatar(path);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							//insert or update friend in db
							dbService.saveOrUpdateFriend(f);
							//update friend list in memory
							myFriends.add(f);
							//update havingData
							if(myFriends.size()>0){
								havingData = true;
							}
						}
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						refreashFriendList();

					} else {
						// notify UI thread to update ListView
						if(pullToRefreshLayout != null){
							pullToRefreshLayout.refreshFinish(0);
						}
						refreashFriendList();
					}
				}

				});
	}

	/**
	 * Button i is paired with myFriends.get(i), so both lists must stay in the same order. A
	 * nonzero remind time grows by 1 each tick and goes back to zero after an hour (3600 ticks).
	 * Zero stays zero, which means a reminder can be sent.
	 */
	private Handler buttonTextUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(timingButtonList.size() > 0 ){
				for(int i=0;i<timingButtonList.size();i++){
					Button btn = timingButtonList.get(i);
					long elapsedTicks = myFriends.get(i).getLastRemindTime();
					if(elapsedTicks >0){
						// For example, 3599 becomes 3600 % 3600 = 0, so on that tick the button
						// turns green and enabled again.
						elapsedTicks = (elapsedTicks+1) % 3600;
					}
					myFriends.get(i).setLastRemindTime(elapsedTicks);
					// Redraws every row, and getView also applies each friend's counter to its
					// row's button.
					adapter.notifyDataSetChanged();
					updateTimingButton(btn,elapsedTicks);
				}
			}
			// The handler reschedules itself every 1000 ms, even when no buttons are collected,
			// until the screen is destroyed.
			if (!isDestroyed()) {
				buttonTextUpdateHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued tick so no more ticks run after the screen is gone.
		buttonTextUpdateHandler.removeMessages(0);
	}

	/**
	 * Holds the outcome of the latest sendRemind reply.
	 */
	boolean sendSuccess= false;

	/**
	 * Sends a reminder message of type "1" whose text is the remind string formatted with the
	 * user's shown name. On success it disables the button and sets the friend's counter to 1, so
	 * the next tick counts on from there. Position must still index the same friend. On failure it
	 * only shows a toast and the button stays enabled.
	 */
	private void sendRemind(String friendId , final Button btn , final int position){
		final User currUser = PintoApplication.getInstance().getCurrentUser();
		PintoCloudService cloudService = PintoCloudService.getInstance();
		cloudService.doSendFriendMessage(  friendId , "1" ,
				MessageFormat.format(getResources().getString(R.string.msg_drink_remind_message), currUser.getShowName()), new Date(), currUser.getLoginName(), currUser.getId(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
					@Override
					public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
						if (bSuccess && data != null) {
							ToastUtils.makeShortText(getResources().getString(R.string.msg_drind_remind_send_success));
							sendSuccess = true;
							btn.setBackgroundResource(R.drawable.rounded_gray_bg);
							btn.setEnabled(false);
							myFriends.get(position).setLastRemindTime(1);
							updateTimingButton(btn,1);
						} else {
							sendSuccess = false;
							ToastUtils.makeShortText(getResources().getString(R.string.msg_drind_remind_send_fail));
						}
					}

				});


	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateTimingButton(Button btn ,long elapsedTicks ){
		if( elapsedTicks == 0L ) {
			btn.setBackground(getResources().getDrawable(
					R.drawable.rounded_green_bg));
			btn.setText(R.string.lbl_remind);
			btn.setEnabled(true);
		} else {
			btn.setBackground(getResources().getDrawable(
					R.drawable.rounded_gray_bg));
			btn.setEnabled(false);
			// elapsedTicks counts ticks since the reminder, out of 3600. For example, 125 gives
			// 3475, shown as "57:55" (3475/60 and 3475%60).
			int time = 3600 - (int)elapsedTicks;
			String minutes = String.valueOf(time /60);
			String seconds = String.valueOf(time % 60);
			// Only seconds get a leading zero: 427 ticks left shows as "7:07".
			if (seconds.length() <2 ){
				seconds = "0"+seconds;
			}
			btn.setText(minutes+":"+seconds);
		}
	}

	/**
	 * users is the same list as myFriends, so the positions here match the list the tick reads.
	 */
	private class CustomListAdapter extends ArrayAdapter<Friend> {

		private final Context context;
		private final List<Friend> users;
		private int itemLayoutResource;

		public CustomListAdapter(final Context context, int itemLayoutResourceId,
				final List<Friend> users) {
			super(context, itemLayoutResourceId, users);
			this.context = context;
			this.itemLayoutResource = itemLayoutResourceId;
			this.users = users;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
			// row reuses the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(itemLayoutResource, null);
				holder = new ViewHolder();
				holder.avatar = (RoundedImageView) convertView.findViewById(R.id.pinto_sns_friends_list_item_avator);
				holder.itemName = (TextView) convertView.findViewById(R.id.pinto_sns_friends_list_item_name);
				holder.addBtn = (Button) convertView.findViewById(R.id.pinto_sns_friends_list_item_remind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Friend item = users.get(position);
			holder.avatar.setTag(item.getId());
			// The default image is set first, then replaced by the stored file when the avatar
			// path is neither blank nor the text "null".
			holder.avatar.setImageDrawable(getResources().getDrawable(R.mipmap.default_avatar));
			if (holder.avatar.getTag() != null
					&& holder.avatar.getTag().equals(item.getId())) {
						if (item.getAvatar() != null && !"".equals(item.getAvatar().trim()) && !"null".equals(item.getAvatar().trim())) {
								holder.avatar.setImageDrawable(ExternalStorageUtil.getJpegPic(item.getAvatar()));
						} else if(item.getSex() != null && "F".equals(item.getSex())){
							holder.avatar.setImageDrawable(getResources().getDrawable(R.mipmap.default_avatar));
					}

			}
			holder.itemName.setText(item.getShowName());
			String drunkObject = String.valueOf(item.getTodayDrinkObject());
			String drunkSum = String.valueOf(item.getTodayDrinkSum());
			long lastRemindTime = item.getLastRemindTime();

			holder.addBtn.setTag(item.getId());
			holder.addBtn.setBackgroundResource(R.drawable.rounded_green_bg);
			// While the list holds fewer buttons than there are friends, a position at or past its
			// end appends and an earlier position replaces. Once it is full, it is left unchanged.
			if(timingButtonList.size() == 0){
				timingButtonList.add(holder.addBtn);
			}else if(timingButtonList.size()<users.size()){
				int size = timingButtonList.size();
				if(size<=position){
					timingButtonList.add(holder.addBtn);
				}else {
					timingButtonList.set(position,holder.addBtn);
				}
			}
			if(holder.addBtn.getTag() != null
					&& holder.addBtn.getTag().equals(item.getId())){
				//set click action
				if(lastRemindTime == 0L){
					final ViewHolder btnHolder = holder;
					holder.addBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendRemind(item.getId(),btnHolder.addBtn,position);
						}
					});
				}
				//set button text
				updateTimingButton(holder.addBtn,lastRemindTime);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		RoundedImageView avatar;
		TextView itemName;
		Button addBtn;
	}
}
