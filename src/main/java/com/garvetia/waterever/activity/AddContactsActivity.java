/*
 * Builds a list of the phone's contacts that can be added as friends. A background thread reads
 * the contacts and signals a main-thread handler, which sends their normalised numbers to the
 * cloud service. Contacts the server reports as registered get their profile fields filled in and
 * come first, and the rest follow. Any contact whose phone matches an existing friend's login name
 * is dropped before the list is shown in an animated RecyclerView. addFriend sends a friend
 * request and inviteFriend sends an SMS invitation; each takes a row position into resultList and,
 * on success, disables the given button and marks that entry as clicked.
 */
package com.garvetia.waterever.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.Entity.UserInContact;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.adapter.AddContactsAdapter;
import com.garvetia.waterever.common.ContactUtils;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.ProgressDialogUtils;
import com.garvetia.waterever.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddContactsActivity extends BaseActivityGarvetia {

	private TextView titleName;
	private RecyclerView recyclerView;
	private AddContactsAdapter adapter ;
	/**
	 * Contacts shown in the list, registered users first; addFriend and inviteFriend address rows
	 * in it by index pos.
	 */
	private List<UserInContact> resultList;
	private Handler handler;
	/**
	 * Written by the loader thread and read on the main thread after message 200 arrives; null or
	 * empty at that point means no contacts were found.
	 */
	List<UserInContact> contacts = null;
	@Override
	protected int initLayoutID() {
		return R.layout.add_contacts_activity;
	}

	@Override
	protected void initView() {
		ButterKnife.bind(this);
		titleName=(TextView)findViewById(R.id.titleName_arrow);
		recyclerView=(RecyclerView)findViewById(R.id.contacts_recycler_view);
		
	}

	@Override
	protected void initViewListener() {
		setListener();
	}

	@Override
	protected void initProcess() {
		initData();
	}

	private void initData(){
		titleName.setText(R.string.add_friends);
		recyclerView.setHasFixedSize(true);
		
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        
        // Created here on the main thread, so handleMessage runs there and can touch views;
        // message 200 is the only code acted on.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
            	
            	if(msg.what==200){
            		// With no contacts, the progress dialog is closed and an empty-contacts dialog
            		// is shown instead of querying the server.
            		if(contacts!=null&&contacts.size()>0){
            			getListData();
            		}else{
            			ProgressDialogUtils.dismissProgressDialog();
            			AppContext.showOneButtonDialog(AddContactsActivity.this, R.string.lbl_friend_add_contact_empty);
            		}
            	}
                super.handleMessage(msg);
            }
        };
        // Load the contacts off the main thread, then notify the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
            	contacts= ContactUtils.getContacts(AddContactsActivity.this);
                handler.sendEmptyMessage(200);
            }
        }).start();
	}
	
	@OnClick(R.id.leftImageView_arrow)
	public void closeActivityClick(){
		finish();
	}
	private void setListener(){
		
	}
	
	
	private void getListData(){
		//Phone number searches for information with registered users, Store the results in resultList
        Map<String, UserInContact> origContactMap = new HashMap<String, UserInContact>();
		// phones and origContactMap share the same normalised numbers, so entries in the server
		// reply can be matched back to local contacts by their Mobile value.
		String[] phones = new String[contacts.size()];
		for (int i = 0; i < contacts.size();i ++) {
			UserInContact u = contacts.get(i);
			// Only the first of comma-separated numbers is used. Example: "+86 138-0000" contains
			// +86, so its first three characters go, giving " 138-0000"; then dashes and spaces
			// are removed, giving "1380000".
			String phone = u.getPhone().split(",")[0];
			if(phone.contains("+86")) phone = phone.substring(3);
			phone = phone.replace("-", "");
			phone = phone.replace(" ", "");
			phones[i] = phone;
			// A later contact with the same normalised number replaces the earlier one in the map,
			// while phones keeps both entries.
			origContactMap.put(phone, u);
		}
		resultList = new ArrayList<UserInContact>();
        PintoCloudService cloudService = PintoCloudService.getInstance();
        User currUser = PintoApplication.getInstance().getCurrentUser();
        cloudService.doFetchPotentialFriends(phones, currUser.getLoginName(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (bSuccess && data != null) {
                	JSONArray friendList = data.optJSONArray("friends");
                	int friendNum = friendList != null ? friendList.length() : 0;
                	for(int i = 0; i < friendNum; i++) {
                		JSONObject friendItem = friendList.optJSONObject(i);
                		if (friendItem == null) continue;
                		String phone = friendItem.optString("Mobile", "");
                		String userId = friendItem.optString("UserId", "");
                		String name = friendItem.optString("Name", "");
                		String nickName = friendItem.optString("NickName", "");
                		String sex = friendItem.optString("Sex", "");
                		String title = friendItem.optString("Title", "");
                		// Looked up by the server's Mobile value; the matched contact is filled
                		// in, marked registered and removed from the map, so the loop below does
                		// not add it again.
                		UserInContact u = origContactMap.get(phone);
                		u.setName(name);
                		u.setNickName(nickName);
                		u.setTitle(title);
                		u.setUserId(userId);
                		u.setSex(sex);
                		u.setRegister(true);
                		resultList.add(u);
                		origContactMap.remove(phone);
                	}
                	// Contacts the server did not report stay unregistered and follow the
                	// registered ones, in the map's iteration order.
                	for (UserInContact u : origContactMap.values()) {
                		resultList.add(u);
                	}
                	// Drop contacts who are already friends
                	PintoSQLiteService dbService = PintoSQLiteService.getInstance(AddContactsActivity.this);
            		List<Friend> frdList = dbService.listMyFriends(PintoApplication.getInstance().getCurrentUser().getId());
            		for (int i = 0; i < frdList.size(); i++) {
            			for (int j = 0; j < resultList.size(); j++) {
            				// This is a substring match: a contact is removed when its phone
            				// string contains a friend's login name. The j-- keeps the inner index
            				// on the element that moved into slot j.
            				if(resultList.get(j).getPhone().contains(frdList.get(i).getLoginName())){
            					resultList.remove(j);
            					j--;
            				}
            			}
            		}
            		ProgressDialogUtils.dismissProgressDialog();
            		adapter = new AddContactsAdapter(AddContactsActivity.this, resultList);
            		// The adapter is wrapped twice so rows fade and scale in; setFirstOnly(false)
            		// runs the animation whenever a row is bound, not only the first time.
            		AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter); // wrap
            		ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter); // wrap
            		scaleAdapter.setFirstOnly(false);
            		scaleAdapter.setInterpolator(new OvershootInterpolator());
            		recyclerView.setAdapter(scaleAdapter);
                } else {
                	ProgressDialogUtils.dismissProgressDialog();
                	AppContext.showOneButtonDialog(AddContactsActivity.this, R.string.lbl_friend_add_contact_fail);
                }
            }
        });
	}

	
	/**
	 * Send a "friend addition" request to the server
	 * 
	 * @param friendId
	 * @param content
	 */
	public void addFriend(final int pos, final Button btn, String friendId, String content) {
		
		  User currUser = PintoApplication.getInstance().getCurrentUser();
		  String myName = currUser.getShowName();
		  // A null or empty message is replaced by the user's display name followed by the default
		  // invite text.
		  String requestMsg = (content == null || content.length() < 1) ?myName+ getResources().getString(R.string.lbl_friend_add_invite)
		           :content;
		  // Try send a friend request to server
		  PintoCloudService cloudService = PintoCloudService.getInstance();
		  cloudService.doSendFriendRequest(friendId, requestMsg, myName, currUser.getLoginName(), currUser.getId(), currUser.getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {
		    @Override
		    public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
		      if (!bSuccess) {
		        ToastUtils.makeShortText(getResources().getString(R.string.lbl_friend_add_send_fail));
		      } else {
		    	// On success the row's button is greyed and disabled, and its entry in resultList
		    	// is flagged as clicked before the adapter is told to rebind.
		    	btn.setText(R.string.lbl_friend_added_btn);
		  		btn.setEnabled(false);
		  		btn.setBackgroundResource(R.mipmap.btn_disable_gray);
		  		resultList.get(pos).setClick(true);
            	adapter.notifyDataSetChanged();
		        ToastUtils.makeShortText(getResources().getString(R.string.lbl_friend_add_send_success));
		      }
		    }
		  });
	}
	
	/**
	 * Send an SMS invitation to the contact
	 * 
	 * @param content
	 */
	public void inviteFriend(final int pos, final Button btn, final String userId,final String name, final String phone,String content) {
		// Shows a bottom-anchored dialog holding an editable invitation text; pressing send texts
		// the edited message to phone and reports the outcome through a broadcast.
		String msg = getResources().getString(R.string.msg_friend_invite_sms);
		LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_sns_invite_sms_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // Set the window display animation
        window.setWindowAnimations(R.style.popup_window_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Offsets the window by the full display height so it sits at the bottom edge of the
        // screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // Fill the width of the window
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applied to the dialog
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
        final EditText txtMsg = (EditText) view.findViewById(R.id.pinto_sns_finvite_sms);
        // The invitation string resource is parsed as HTML, so markup in it shows as styled text
        // the user can edit.
        txtMsg.setText(Html.fromHtml(msg));
        
        Button sendSMSBtn = (Button) view.findViewById(R.id.pinto_sns_finvite_sms_btn);
        sendSMSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              String newMsg = txtMsg.getText().toString();
              SmsManager smsManager = SmsManager.getDefault();
              // Each contact's send has an action of its own, so its result reaches only its own
              // receiver, which is unregistered once that result is in.
              PendingIntent sentPI = PendingIntent.getBroadcast(AddContactsActivity.this, 0, new Intent("SMS_SENT" + pos), 0);
              AddContactsActivity.this.registerReceiver(new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		          // Unregistering on the first result means each receiver handles one send; any
		          // result other than RESULT_OK leaves the button active for another try.
		          AddContactsActivity.this.unregisterReceiver(this);
		          switch (getResultCode()) {
		            case Activity.RESULT_OK:
		            	btn.setText(R.string.lbl_friend_invited_btn);
		            	btn.setEnabled(false);
		            	btn.setBackgroundResource(R.mipmap.btn_disable_gray);
		            	resultList.get(pos).setClick(true);
		                ToastUtils.makeShortText(getResources().getString(R.string.lbl_friend_invite_sms_sent));
		                break;
		            default:
		              break;
		          }
		        }
		      }, new IntentFilter("SMS_SENT" + pos));
		      // Only a sent intent is supplied, so delivery to the recipient is not tracked; the
		      // dialog closes as soon as the send is queued, before the result broadcast arrives.
		      smsManager.sendTextMessage(phone, null, newMsg, sentPI, null);
		      dialog.dismiss();
		    }
		  });
	}

}
