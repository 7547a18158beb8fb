/*
 * Drives the friends screens through Robolectric against the cloud server that Host provides. Each
 * test signs up accounts, links them with friend requests and sets the current user. It then opens
 * activities and waits with idleUntil for what they show. Helpers save accounts to the local
 * database, lay views out at 480 x 800 so rows exist, and fake a pull-to-refresh drag. phoneBook
 * installs a contacts provider that AddContactsActivity reads. Holding the cloud object's lock
 * keeps its replies back, so cached data can be checked before the cloud answers.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.AccountManaActivity;
import com.garvetia.waterever.activity.AddContactsActivity;
import com.garvetia.waterever.activity.FriendsActivity;
import com.garvetia.waterever.activity.SimpleMainActivity;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Friends: the list, reminding a friend, adding contacts from the phone book. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Cast to PintoApplication so tests can set and read the current user.
	 */
	private PintoApplication app;
	/**
	 * Used to read the messages the cloud received, and as the lock that holds its answers back.
	 */
	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Host.cloud();
		Host.fresh();
		app = (PintoApplication) RuntimeEnvironment.getApplication();
	}

	/** A new account on the cloud under that name, with a password of its own, saved on the phone. */
	private User user(String name) {
		// The login is a new phone number and the password is "pw" plus that number, so the
		// passwords differ whenever the numbers do.
		String phone = newPhone();
		User u = signUp(phone, "pw" + phone, x -> x.setName(name));
		// Also saved locally, unlike the avatar overload below, which returns the account without
		// saving it.
		PintoSQLiteService.getInstance(app).saveOrUpdateUser(u);
		return u;
	}

	/** The same, with an avatar of these bytes. */
	private User user(String name, byte[] avatar) throws Exception {
		// The avatar file is named after the user and sits in the app's files directory; signUp
		// gets its path, not its bytes.
		File f = new File(app.getFilesDir(), name);
		Files.write(f.toPath(), avatar);
		String phone = newPhone();
		return signUp(phone, "pw" + phone, x -> x.setAvatar(f.getPath()));
	}

	/**
	 * Sends a request from me to friend with the greeting "hi", signed with me's token; the tests
	 * then count the two as friends on both sides.
	 */
	private static void befriend(User me, User friend) {
		call(h -> PintoCloudService.getInstance().doSendFriendRequest(friend.getId(), "hi", me.getShowName(),
				me.getLoginName(), me.getId(), me.getToken(), h));
	}

	private static ListView list(FriendsActivity a) {
		return (ListView) a.findViewById(R.id.pinto_sns_friend_list);
	}

	/**
	 * Reads row i among the list's current child views, so the list must have been laid out first.
	 */
	private static String rowName(ListView l, int i) {
		return ((TextView) l.getChildAt(i).findViewById(R.id.pinto_sns_friends_list_item_name)).getText().toString();
	}

	/**
	 * Gives the view an exact 480 x 800 px size so a list or recycler view creates its row views;
	 * until then getChildAt finds none.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** Drags a finger down the pull-to-refresh layout and lets go. */
	private static void pullDown(View layout) {
		// All four events share one timestamp; the finger goes from y 50 to y 400, a pull of 350
		// px, starting with a small move of 30 px.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 80, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void friendsListShowsCachedFriendsThenTheCloudListAndRefreshesOnPull() throws Exception {
		User me = user("Ann");
		User bob = user("Bob");
		befriend(me, bob);
		// A stale local copy of Bob under another name, so the screen's first render can be told
		// apart from the cloud's list.
		Friend cached = new Friend();
		cached.setUserId(me.getId());
		cached.setFriendId(bob.getId());
		cached.setName("Bob (last week)");
		PintoSQLiteService.getInstance(app).saveOrUpdateFriend(cached);
		app.setCurrentUser(me);

		SimpleMainActivity main = open(SimpleMainActivity.class, null);
		// The left image opens a popup menu, and its friends entry starts the friends screen;
		// next(main) returns the intent that click started.
		main.findViewById(R.id.leftImageView).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.friends_rl).performClick();
		Intent toFriends = next(main);
		FriendsActivity friends;
		synchronized (cloud) { // the cloud answers nothing meanwhile
			friends = open(FriendsActivity.class, toFriends);
			layout(list(friends));
			// With the lock held only the cached row can show: one child, named as it was saved.
			assertEquals(1, list(friends).getChildCount());
			assertEquals("Bob (last week)", rowName(list(friends), 0));
		}
		// Once the lock is released the cloud's list replaces the cached friend; the wait reads
		// the adapter item because rows change only on layout.
		idleUntil(() -> "Bob".equals(((Friend) list(friends).getAdapter().getItem(0)).getShowName()));
		layout(list(friends));
		assertEquals("Bob", rowName(list(friends), 0));
		// The cloud's name is also written to the local database over the cached one.
		assertEquals("Bob", PintoSQLiteService.getInstance(app).getFriend(me.getId(), bob.getId()).getName());

		User cid = user("Cid");
		// Cid's request to Ann adds a second friend, which only a pull-to-refresh brings in.
		befriend(cid, me);
		pullDown(friends.findViewById(R.id.pinto_sns_friend_refresh_layout));
		idleUntil(() -> list(friends).getAdapter().getCount() == 2);
		// The local database then holds both friends too.
		assertEquals(2, PintoSQLiteService.getInstance(app).listMyFriends(me.getId()).size());
	}

	@Test
	public void remindingAFriendSendsTheMessageStartsTheCountdownAndReachesTheFriendsAccount() throws Exception {
		User me = user("Ann");
		User bob = user("Bob");
		befriend(me, bob);
		app.setCurrentUser(me);
		// Two saved accounts in the preference the account screen lists: Ann is checked, Bob is
		// not, and position 1 is Bob.
		new PreferencesWrapper(app).setStringValueAndCommit("save_user_account_msg",
				"[{\"userAccount\":\"" + me.getLoginName() + "\",\"userPassword\":\"" + me.getPassword()
						+ "\",\"userIsCheck\":true},{\"userAccount\":\"" + bob.getLoginName()
						+ "\",\"userPassword\":\"" + bob.getPassword() + "\",\"userIsCheck\":false}]");

		FriendsActivity friends = open(FriendsActivity.class, null);
		idleUntil(() -> list(friends).getAdapter().getCount() == 1);
		layout(list(friends));
		Button remind = (Button) list(friends).getChildAt(0).findViewById(R.id.pinto_sns_friends_list_item_remind);
		assertEquals("Remind", remind.getText().toString());
		remind.performClick();
		// The click sends the reminder; the button turns disabled once the countdown starts.
		idleUntil(() -> !remind.isEnabled());
		// The countdown starts one second below an hour.
		assertEquals("59:59", remind.getText().toString());
		assertEquals("Reminder sent", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> sent = cloud.messages();
		// The newest message the cloud received is the reminder: from Ann, to Bob, of type "1",
		// with Ann's login in the text.
		Map<String, Object> m = sent.get(sent.size() - 1);
		assertEquals(me.getId(), m.get("UserId"));
		assertEquals(bob.getId(), m.get("FriendId"));
		assertEquals("1", m.get("Type"));
		assertEquals(me.getLoginName() + " reminds you to drink some water.", m.get("Content"));
		// Two seconds of main looper time take the label from 59:59 to 59:57, one step per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("59:57", remind.getText().toString());

		AccountManaActivity accounts = open(AccountManaActivity.class, null);
		ListView rows = (ListView) accounts.findViewById(R.id.swipe_menu_list_view);
		// Picking row 1 switches to Bob; his messages are then fetched, and the wait is for Ann's
		// reminder to be stored once under his id.
		rows.performItemClick(null, 1, 1);
		PintoSQLiteService db = PintoSQLiteService.getInstance(app);
		idleUntil(() -> db.countMyFriendRemindMessage(bob.getId()) == 1);
		assertEquals(bob.getId(), app.getCurrentUser().getId());
		assertEquals(me.getLoginName() + " reminds you to drink some water.",
				db.listMyMessage(bob.getId()).get(0).getContent());
	}

	private static Button remindButton(ListView l, int i) {
		return (Button) l.getChildAt(i).findViewById(R.id.pinto_sns_friends_list_item_remind);
	}

	@Test
	public void countdownRunsOnceASecondForAnHourAndStopsWithTheScreen() throws Exception {
		User me = user("Ann");
		befriend(me, user("Bob"));
		app.setCurrentUser(me);
		// Built with a controller rather than open, so the test can pause, stop and destroy it
		// later.
		ActivityController<FriendsActivity> c = Robolectric.buildActivity(FriendsActivity.class).setup();
		FriendsActivity friends = c.get();
		idleUntil(() -> list(friends).getAdapter().getCount() == 1);
		layout(list(friends));
		remindButton(list(friends), 0).performClick();
		idleUntil(() -> "59:59".equals(remindButton(list(friends), 0).getText().toString()));
		String token = me.getToken();
		me.setToken("expired"); // so the refresh fails
		// The pull fails because of the bad token, and the countdown must go on: the wait is for
		// 59:58.
		pullDown(friends.findViewById(R.id.pinto_sns_friend_refresh_layout));
		idleUntil(() -> "59:58".equals(remindButton(list(friends), 0).getText().toString()));
		// The real token is restored so that the reopened screen below can load the friends list.
		me.setToken(token);
		// Two and a half more seconds give two more ticks, from 59:58 to 59:56; the list is laid
		// out again before the row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		layout(list(friends));
		assertEquals("59:56", remindButton(list(friends), 0).getText().toString());

		// The friend object is kept past the screen's end to watch its remind time.
		Friend bob = (Friend) list(friends).getAdapter().getItem(0);
		c.pause().stop().destroy();
		long ticks = bob.getLastRemindTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds after destroy the value has not moved, so ticking stops with the screen.
		assertEquals(ticks, bob.getLastRemindTime());

		FriendsActivity again = open(FriendsActivity.class, null);
		// On reopening, the friend comes back with a positive last remind time, and its countdown
		// resumes from there.
		idleUntil(() -> ((Friend) list(again).getAdapter().getItem(0)).getLastRemindTime() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(62)); // an hour of ticks, each a little late
		layout(list(again));
		// After the hour has passed, the button reads Remind again and is enabled.
		assertEquals("Remind", remindButton(list(again), 0).getText().toString());
		assertTrue(remindButton(list(again), 0).isEnabled());
	}

	/**
	 * Each array is a name followed by its numbers; each number becomes its own row with contact
	 * id i + 1, so {"Carol","555 0100","555 0199"} given first yields two rows with id "1".
	 */
	private void phoneBook(String[]... contacts) {
		MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });
		for (int i = 0; i < contacts.length; i++) {
			for (int j = 1; j < contacts[i].length; j++) {
				c.addRow(new Object[] { String.valueOf(i + 1), contacts[i][0], contacts[i][j] });
			}
		}
		// Registered under the contacts authority, so content resolver queries for contacts reach
		// this provider.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(c));
	}

	/** The contacts provider, answering with the rows given. */
	static class PhoneBook extends ContentProvider {
		private final Cursor rows;

		PhoneBook(Cursor rows) {
			this.rows = rows;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored, so the screen gets every row in the
			// order they were added.
			return uri.equals(Phone.CONTENT_URI) ? rows : null;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as created.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static RecyclerView contacts(AddContactsActivity a) {
		return (RecyclerView) a.findViewById(R.id.contacts_recycler_view);
	}

	private static Button contactButton(RecyclerView r, int i) {
		// The button of row i among the recycler's current child views.
		return (Button) r.getChildAt(i).findViewById(R.id.contacts_button);
	}

	private static String contactName(RecyclerView r, int i) {
		return ((TextView) r.getChildAt(i).findViewById(R.id.contacts_username_tv)).getText().toString();
	}

	/** Opens adding contacts from the friends list: two rows, Bob B. to add, then the other one to invite. */
	private static AddContactsActivity addContacts(FriendsActivity friends, String invitee) {
		// The top-right button of the friends screen opens the add-contacts screen.
		friends.findViewById(R.id.rightImageView_white).performClick();
		AddContactsActivity add = open(AddContactsActivity.class, next(friends));
		// The adapter is attached only once the contact lookup has answered.
		idleUntil(() -> contacts(add).getAdapter() != null);
		RecyclerView r = contacts(add);
		layout(r);
		// The registered contact comes first even when the phone book lists it later, as Bob B.
		// follows Carol in the first test.
		assertEquals(2, r.getChildCount());
		assertEquals("Bob B.", contactName(r, 0));
		assertEquals("Add", contactButton(r, 0).getText().toString());
		assertEquals(invitee, contactName(r, 1));
		assertEquals("Invite", contactButton(r, 1).getText().toString());
		return add;
	}

	@Test
	public void addingContactsSendsTheRequestForRegisteredOnesAndAnSmsToTheOthers() throws Exception {
		User me = user("Ann");
		User bob = user("Bob");
		app.setCurrentUser(me);
		// Carol has two numbers; Bob B.'s only number is Bob's login, so he matches a registered
		// account.
		phoneBook(new String[] { "Carol", "555 0100", "555 0199" }, new String[] { "Bob B.", bob.getLoginName() });

		FriendsActivity friends = open(FriendsActivity.class, null);
		AddContactsActivity add = addContacts(friends, "Carol");
		RecyclerView r = contacts(add);

		contactButton(r, 0).performClick();
		idleUntil(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
		layout(r);
		// After the request is sent, the row reads Added and can't be pressed again.
		assertEquals("Added", contactButton(r, 0).getText().toString());
		assertFalse(contactButton(r, 0).isEnabled());
		// The friends screen underneath is still alive, and a pull there now shows Bob.
		pullDown(friends.findViewById(R.id.pinto_sns_friend_refresh_layout));
		idleUntil(() -> list(friends).getAdapter().getCount() == 1);
		assertEquals("Bob", ((Friend) list(friends).getAdapter().getItem(0)).getShowName());

		Button invite = contactButton(r, 1);
		invite.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("I keep track of my drinking water with Waterever, the smart cup. Join me!",
				((TextView) dialog.findViewById(R.id.pinto_sns_finvite_sms)).getText().toString());
		// Counted before sending so the end can check that the receiver waiting for the SMS result
		// is gone.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		dialog.findViewById(R.id.pinto_sns_finvite_sms_btn).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The SMS goes to Carol's first number with its spaces removed: "555 0100" becomes
		// "5550100".
		assertEquals("5550100", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("Join me!"));
		// Fires the SMS's sent intent with RESULT_OK; only then does the row turn to Invited.
		sms.getSentIntent().send(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invited", invite.getText().toString());
		assertFalse(invite.isEnabled());
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size()); // none is left waiting
	}

	/** Each row's button is enabled unless its contact is one of those added or invited. */
	private static void buttonsFollowTheirRows(RecyclerView r, List<String> done) {
		for (int i = 0; i < r.getChildCount(); i++) {
			// The row's name is the assertion message, so a failure names the contact.
			assertEquals(contactName(r, i), !done.contains(contactName(r, i)), contactButton(r, i).isEnabled());
		}
	}

	@Test
	public void rowsScrolledIntoViewOfferAddOrInviteWhateverTheirViewShowedBefore() throws Exception {
		app.setCurrentUser(user("Ann"));
		// Sixteen contacts: C0 to C7 carry the logins of registered accounts R0 to R7, and C8 to
		// C15 unregistered numbers such as "555 0118" for C8 and "555 0125" for C15.
		String[][] book = new String[16][];
		for (int i = 0; i < 16; i++) {
			book[i] = new String[] { "C" + i, i < 8 ? user("R" + i).getLoginName() : "555 01" + (10 + i) };
		}
		phoneBook(book);
		AddContactsActivity add = open(AddContactsActivity.class, null);
		idleUntil(() -> contacts(add).getAdapter() != null);
		RecyclerView r = contacts(add);
		layout(r);
		// Names whose buttons must stay disabled after being added or invited.
		List<String> done = new ArrayList<String>();
		done.add(contactName(r, 0)); // a registered contact, added
		contactButton(r, 0).performClick();
		idleUntil(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
		// Twenty scrolls of 72 px move 1440 px down past rows whose views get reused; after each,
		// every visible button must match its own contact.
		for (int i = 0; i < 20; i++) {
			r.scrollBy(0, 72);
			buttonsFollowTheirRows(r, done);
		}
		int last = r.getChildCount() - 1; // a contact not registered, invited
		done.add(contactName(r, last));
		contactButton(r, last).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pinto_sns_finvite_sms_btn).performClick();
		// The SMS result is reported as sent, so the last visible row turns to Invited.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(add, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The same distance back up checks both the added row and the invited one.
		for (int i = 0; i < 20; i++) {
			r.scrollBy(0, -72);
			buttonsFollowTheirRows(r, done);
		}
	}

	@Test
	public void aFailedLookUpOfTheContactsSaysSo() throws Exception {
		User me = user("Ann");
		app.setCurrentUser(me);
		// The expired token makes the contact lookup fail.
		me.setToken("expired");
		phoneBook(new String[] { "Carol", "555 0100" });
		AddContactsActivity add = open(AddContactsActivity.class, null);
		// The failure shows a dialog whose message is the add-contact failure text.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(add.getString(R.string.lbl_friend_add_contact_fail),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void contactsMatchOnTheirFirstNumberWithoutCountryCodeAndFriendsAreLeftOut() throws Exception {
		User me = user("Ann");
		User bob = user("Bob");
		User cid = user("Cid");
		befriend(me, cid);
		app.setCurrentUser(me);
		String b = bob.getLoginName();
		// Bob's login is written as "+86 ddd-dddd rest", which needs at least 7 characters, and
		// followed by another number; Bob must still match on this first number.
		phoneBook(new String[] { "Dan", "555 0101" },
				new String[] { "Bob B.", "+86 " + b.substring(0, 3) + "-" + b.substring(3, 7) + " " + b.substring(7),
						"555 0102" },
				new String[] { "Cid C.", cid.getLoginName() });

		FriendsActivity friends = open(FriendsActivity.class, null);
		// Cid must appear in the friends list before the contacts screen is opened.
		idleUntil(() -> list(friends).getAdapter().getCount() == 1);
		addContacts(friends, "Dan");
	}

	@Test
	public void eachFriendKeepsItsOwnAvatarWhenAnotherAccountsFriendsAreFetched() throws Exception {
		// X's avatar bytes, kept to compare with the file stored for X later.
		byte[] xa = { 1, 2, 3 };
		User x = user("Xan", xa), y = user("Yul", new byte[] { 4, 5, 6 });
		User ann = user("Ann"), bob = user("Bob"), cid = user("Cid"), dan = user("Dan");
		// X is the friend of Ann and of Cid; Y is the friend of Bob and of Dan.
		befriend(ann, x);
		befriend(bob, y);
		befriend(cid, x);
		befriend(dan, y);
		PintoSQLiteService db = PintoSQLiteService.getInstance(app);
		for (User[] me : new User[][] { { ann, x }, { bob, y } }) { // the friends list of one account, then of another
			app.setCurrentUser(me[0]);
			open(FriendsActivity.class, null);
			// Waits until this account's friend is saved locally before opening the next account.
			idleUntil(() -> db.getFriend(me[0].getId(), me[1].getId()) != null);
		}
		// After Bob's friends are fetched, the file recorded for Ann's friend X still holds X's
		// bytes 1, 2, 3.
		assertArrayEquals(xa, Files.readAllBytes(new File(db.getFriend(ann.getId(), x.getId()).getAvatar()).toPath()));

		// Two saved accounts: position 0 is Cid, position 1 is Dan.
		new PreferencesWrapper(app).setStringValueAndCommit("save_user_account_msg", "[{\"userAccount\":\""
				+ cid.getLoginName() + "\",\"userPassword\":\"" + cid.getPassword() + "\"},{\"userAccount\":\""
				+ dan.getLoginName() + "\",\"userPassword\":\"" + dan.getPassword() + "\"}]");
		ListView rows = (ListView) open(AccountManaActivity.class, null).findViewById(R.id.swipe_menu_list_view);
		rows.performItemClick(null, 0, 0); // switching to one account, then to another
		idleUntil(() -> db.getFriend(cid.getId(), x.getId()) != null);
		rows.performItemClick(null, 1, 1);
		idleUntil(() -> db.getFriend(dan.getId(), y.getId()) != null);
		// After Dan's friend Y (bytes 4, 5, 6) is fetched, the file for Cid's friend X still holds
		// 1, 2, 3.
		assertArrayEquals(xa, Files.readAllBytes(new File(db.getFriend(cid.getId(), x.getId()).getAvatar()).toPath()));
	}
}
