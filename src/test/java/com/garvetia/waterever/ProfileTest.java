/*
 * Drives the profile screens under Robolectric against the cloud server that Host starts and
 * against the app's SQLite service. Each screen test registers a user through the app's cloud
 * client, stores it and makes it current, then opens a screen and simulates clicks, drags and
 * returned activity results. It then reads the user back from the database and, in some tests,
 * uploads it and reads it back from the cloud. Two tests call PSDP directly to check the
 * drink-target arithmetic that the wizard's result depends on.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.FirstLoginPersonalEditActivity;
import com.garvetia.waterever.activity.ModifyNickNameActivity;
import com.garvetia.waterever.activity.ModifySexActivity;
import com.garvetia.waterever.activity.PersonalDataModifActivity;
import com.garvetia.waterever.activity.SimpleMainActivity;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.PintoJobScheduleService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.utils.ExternalStorageUtil;
import com.garvetia.waterever.utils.PSDP;


import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile jobs: the first-login wizard, personal data (wheel edits, avatar), nickname and sex. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Read once when the class loads; the personal data screen shows age as this year minus the
	 * stored birth year, so its expected texts follow the current year.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	PintoApplication app;
	PintoSQLiteService db;

	@Before
	public void setUp() throws Exception {
		// On first use, starts the cloud server once for the JVM and puts its URL in the
		// waterever.cloud system property, before any screen or client call in the test.
		Host.cloud();
		// Must come before getInstance below: it clears the cached PintoSQLiteService, so the next
		// line builds a helper over this test's database instead of getting the previous test's.
		Host.fresh();
		app = (PintoApplication) RuntimeEnvironment.getApplication();
		db = PintoSQLiteService.getInstance(app);
		// The avatar test expects its camera and crop files under external storage, so storage is
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the media store authority, so media store calls made while
		// taking a picture reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The phone's media store, as far as a camera intent with a file to write needs it. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Ignores method, arg and extras and answers every call with the same single media entry.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle(); // the scanned file's media entry
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The rest of the provider does nothing: queries and types are null and writes change
		 * nothing, so only call() has an effect.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A user just registered on the cloud and made current, as RegisterActivity leaves it. */
	User registered() {
		// The nanosecond stamp makes each address new, because the cloud server lives for the
		// whole JVM and keeps the accounts of earlier tests.
		String email = "p" + System.nanoTime() + "@x.org";
		// call blocks until the answer arrives and throws unless the cloud said yes with non-empty
		// data, so UserId and Token are there to read.
		JSONObject answer = call(h -> PintoCloudService.getInstance().doEmailRegister(email, "pw1", h));
		User u = new User();
		u.setId(answer.optString("UserId"));
		u.setLoginName(email);
		u.setToken(answer.optString("Token"));
		// Marks the user as already synced; the screen tests then expect each edit to bring the
		// status back to "0", the mark the sync uploads.
		u.setStatus("1");
		// Stored before being made current, so screens that read the database and screens that
		// read the application see the same record.
		db.saveOrUpdateUser(u);
		app.setCurrentUser(u);
		return u;
	}

	/** A registered user whose personal data is complete, so the screen has nothing to default. */
	User profiled() {
		User u = registered();
		u.setNickName("Ann");
		u.setSex("F");
		u.setAge("1990");
		u.setHeight("175");
		u.setDrinkObject("2600");
		// Stored again after filling, so the screen reads the full profile; the age field holds a
		// birth year, which the screen shows as YEAR - 1990.
		db.saveOrUpdateUser(u);
		return u;
	}

	User saved(User u) {
		// Reads the record by id from the database, not the in-memory object, so assertions see
		// only what the screen persisted.
		return db.getUser(u.getId(), null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A slow drag by (dx, dy) px, as a finger would do it. */
	static void drag(View v, float dx, float dy) {
		// All four events share the down time t, with event times one second apart: down at (100,
		// 300), halfway, full distance, then up at the end point.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100 + dx, 300 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
		// Runs the main looper 200 ms ahead so scrolling posted by the view settles and value
		// listeners run before the caller reads the text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void wizardComputesTheTargetFromThePickedValuesSavesAndOpensTheModesMain() {
		User u = registered();
		// Selects the mode whose main screen the wizard must open at the end; the test expects
		// SimpleMainActivity.
		AppContext.setCurrentMode(app, true);
		FirstLoginPersonalEditActivity w = open(FirstLoginPersonalEditActivity.class,
				new Intent(app, FirstLoginPersonalEditActivity.class));
		View back = w.findViewById(R.id.leftImageView_arrow);
		TextView next = (TextView) w.findViewById(R.id.next_step_textview);
		// On the first page there is nothing to step back to, so the arrow is hidden.
		assertEquals(View.GONE, back.getVisibility());
		w.findViewById(R.id.pinfo_sex_mm_radiobtn).performClick();
		next.performClick();
		// A 100 px downward drag on the vertical ruler lands on 180; the step size comes from the
		// ruler, and only the shown text is checked.
		drag(w.findViewById(R.id.height_vscroolRuler), 0, 100);
		assertEquals("180", text(w, R.id.height_value_tv));
		next.performClick();
		drag(w.findViewById(R.id.age_hscroolRuler), 100, 0);
		assertEquals("1980", text(w, R.id.age_value_tv));
		next.performClick();
		// After the third page the button reads "done", so the weight page comes last.
		assertEquals(w.getString(R.string.done), next.getText().toString());
		back.performClick(); // one page back: the age page again
		assertEquals(w.getString(R.string.lbl_pinfo_next_step), next.getText().toString());
		// The weight view does not exist while the age page is shown, so pages are inflated one at
		// a time.
		assertNull(w.findViewById(R.id.weight_value_tv));
		// The same 100 px drag on the age page shown again still saves 1980 (checked below), so it
		// does not add to the first drag.
		drag(w.findViewById(R.id.age_hscroolRuler), 100, 0);
		next.performClick();
		drag(w.findViewById(R.id.weight_hscroolRuler), -120, 0);
		assertEquals("72", text(w, R.id.weight_value_tv));
		// Pressing "done" on the weight page saves the user, computes the target and leaves.
		next.performClick();

		User s = saved(u);
		assertEquals("F", s.getSex());
		assertEquals("180", s.getHeight());
		assertEquals("1980", s.getAge());
		assertEquals("72", s.getWeight());
		assertEquals("2600", s.getDrinkObject()); // adult woman of 72 kg: 72 / 0.024 - 400
		// "0" marks the record as changed since the last upload, so the sync will send it.
		assertEquals("0", s.getStatus());
		assertEquals("2600", app.getCurrentUser().getDrinkObject());
		assertEquals(SimpleMainActivity.class.getName(), nextName(w));
		assertTrue(w.isFinishing());
		// Finishing the wizard also starts the job scheduling service.
		assertEquals(PintoJobScheduleService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void targetFollowsAgeBandSexAndSport() {
		// Each neighbouring pair differs in one argument; ages 17/18 and 64/65 sit on either side
		// of band edges. Within a band, F is below M by one step, and a last argument of 2 or 0
		// moves the target up or down by that same step: 200 under 18, 400 from 18 to 64, 200 from
		// 65.
		assertEquals(1700, new PSDP("M", 17, 150, 30, 1).getStdDrinkAmount());
		assertEquals(1500, new PSDP("F", 17, 150, 30, 1).getStdDrinkAmount());
		assertEquals(1900, new PSDP("M", 10, 150, 30, 2).getStdDrinkAmount());
		assertEquals(1500, new PSDP("M", 10, 150, 30, 0).getStdDrinkAmount());
		assertEquals(2500, new PSDP("M", 18, 170, 60, 1).getStdDrinkAmount());
		assertEquals(2100, new PSDP("F", 64, 170, 60, 1).getStdDrinkAmount());
		assertEquals(2900, new PSDP("M", 40, 170, 60, 2).getStdDrinkAmount());
		assertEquals(2100, new PSDP("M", 40, 170, 60, 0).getStdDrinkAmount());
		assertEquals(2000, new PSDP("M", 65, 170, 60, 1).getStdDrinkAmount());
		assertEquals(1800, new PSDP("F", 80, 170, 60, 1).getStdDrinkAmount());
		assertEquals(2200, new PSDP("M", 70, 170, 60, 2).getStdDrinkAmount());
		assertEquals(1800, new PSDP("M", 70, 170, 60, 0).getStdDrinkAmount());
	}

	@Test
	public void severalDaysScoreTheirMeanLessTheirMeanDeviation() {
		List<PSDP> days = new ArrayList<PSDP>();
		// Days of 8, 4, 8 and 4 times score 40, 20, 40 and 20: mean 30, each day 10 from it,
		// giving 30 - 10 = 20.
		for (int times : new int[] { 8, 4, 8, 4 }) {
			PSDP day = new PSDP("M", 40, 170, 60, 1);
			day.setDrinkTimes(times); // nothing drunk: the day scores 5 a time
			days.add(day);
		}
		assertEquals(20, PSDP.multiDayDrinkAccess(days)); // 30 on average, 10 off it
	}

	/** Opens the wheel dialog of a row, drags the wheel by rows (upwards = later items), confirms. */
	static void wheel(Activity a, int row, int rows) {
		a.findViewById(row).performClick();
		// The dialog is shown through the looper, so it must run before getLatestAlertDialog can
		// find it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View wv = d.findViewById(R.id.wheel_view_wv);
		// One item is taken as a fifth of the wheel's height, so the wheel is expected to show
		// five rows.
		int item = wv.getHeight() / 5;
		int slop = android.view.ViewConfiguration.get(a).getScaledTouchSlop();
		// The first touch-slop pixels of a move are used up before a drag starts, so one slop is
		// added in the direction of travel. For rows = 5 this gives dy = -(5 * item + slop); rows
		// = 0 gives signum 0 and no movement, so the dialog only opens and confirms.
		drag(wv, 0, -(rows * item + Integer.signum(rows) * slop));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalDataShowsTheUserAndSavesWheelEditsForUpload() {
		User u = profiled();
		PersonalDataModifActivity p = open(PersonalDataModifActivity.class, null);
		assertEquals("Ann", text(p, R.id.nickname_tv));
		assertEquals(p.getString(R.string.lbl_female), text(p, R.id.modify_sex_tv));
		assertEquals("" + (YEAR - 1990), text(p, R.id.age_text));
		assertEquals("175 cm", text(p, R.id.height_of_person_tv));
		assertEquals("2600 ml", text(p, R.id.drink_tv));

		// Five rows take 175 to 180, one centimetre a row.
		wheel(p, R.id.height_person_rl, 5);
		assertEquals("180 cm", text(p, R.id.height_of_person_tv));
		// Four rows down lowers the shown age by 4, which is stored as birth year 1994.
		wheel(p, R.id.age_rl, -4);
		assertEquals("" + (YEAR - 1990 - 4), text(p, R.id.age_text));
		// Two rows take 2600 to 2700, 50 ml a row.
		wheel(p, R.id.drink_rl, 2);
		assertEquals("2700 ml", text(p, R.id.drink_tv));
		User s = saved(u);
		assertEquals("180", s.getHeight());
		assertEquals("1994", s.getAge());
		assertEquals("2700", s.getDrinkObject());
		assertEquals("0", s.getStatus());

		// Confirms the edits reach the cloud and that the nickname, left unedited, survives the
		// upload.
		JSONObject answer = uploadAndFetch(s);
		assertEquals("180", answer.optString("Height"));
		assertEquals("1994", answer.optString("Age"));
		assertEquals("2700", answer.optString("DrinkObject"));
		assertEquals("Ann", answer.optString("NickName"));
	}

	@Test
	public void targetWheelStartsAtItsFirstItemForATargetBelowIt() {
		User u = profiled();
		u.setDrinkObject("925"); // what the wizard gives a woman over 64 who weighs 39 kg
		db.saveOrUpdateUser(u);
		PersonalDataModifActivity p = open(PersonalDataModifActivity.class, null);
		// Zero rows only opens and confirms the wheel; a stored 925 below the first item comes
		// back as that item, 1000.
		wheel(p, R.id.drink_rl, 0);
		assertEquals("1000 ml", text(p, R.id.drink_tv));
	}

	/** Sends the user as the sync does for a user marked "0", then reads the cloud's profile back. */
	static JSONObject uploadAndFetch(User s) {
		// Uploads first, then fetches by login name; both go through call, so a refusal from the
		// cloud fails the test.
		call(h -> PintoCloudService.getInstance().updateUserInfo(s, s.getToken(), h));
		return call(h -> PintoCloudService.getInstance().getUserInfo(s.getLoginName(), s.getToken(), h));
	}

	/** Taps the avatar row and one button of the source dialog; returns the intent it started. */
	static Intent avatarSource(Activity p, int button) {
		// The row opens a source dialog; in the test, the positive button starts the camera and
		// the negative one the album picker.
		p.findViewById(R.id.head_sculpture_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return next(p);
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedAndSavedAsTheUsersAvatarFile() {
		User u = profiled();
		PersonalDataModifActivity p = open(PersonalDataModifActivity.class, null);
		Intent camera = avatarSource(p, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers OK with no data, so the crop must run on the file the capture intent
		// named.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(p);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "garvetia.jpg")), crop.getData());

		Intent album = avatarSource(p, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The album answers with the picked item's URI, which the crop intent must carry
		// unchanged.
		shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		crop = next(p);
		assertEquals(picked, crop.getData());
		// The crop answers with a 150 x 150 bitmap under "data"; the screen writes it to the temp
		// file under the app's storage directory.
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

		String path = ExternalStorageUtil.getAppExternalStorageDir() + "/temp";
		assertTrue(new File(path).length() > 0);
		assertEquals(path, app.getCurrentUser().getAvatar());
		wheel(p, R.id.height_person_rl, 1); // a later edit on the same screen keeps the avatar
		User s = saved(u);
		assertEquals(path, s.getAvatar());
		assertEquals("0", s.getStatus());
		JSONObject answer = uploadAndFetch(s);
		// The upload sends the avatar file's content as Base64 in the Avatar field.
		assertEquals(ExternalStorageUtil.getFileAsBase64String(path), answer.optString("Avatar"));
	}

	@Test
	public void nicknameIsSavedUnlessEmptyAndShownOnPersonalData() {
		User u = profiled();
		PersonalDataModifActivity p = open(PersonalDataModifActivity.class, null);
		p.findViewById(R.id.modify_nickname_rl).performClick();
		Intent i = next(p);
		ModifyNickNameActivity n = open(ModifyNickNameActivity.class, i);
		EditText et = (EditText) n.findViewById(R.id.name_modif_et);
		assertEquals("Ann", et.getText().toString());
		// An empty name must raise the toast and keep the screen open.
		et.setText("");
		n.findViewById(R.id.rightTextview_arrow).performClick();
		assertEquals("输入内容不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());
		et.setText("Annie");
		n.findViewById(R.id.rightTextview_arrow).performClick();
		assertTrue(n.isFinishing());
		// Robolectric does not pass a result between separately built activities, so the finished
		// screen's result is handed to the caller by hand.
		shadowOf(p).receiveResult(i, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		assertEquals("Annie", text(p, R.id.nickname_tv));
		User s = saved(u);
		assertEquals("Annie", s.getNickName());
		assertEquals("0", s.getStatus());
	}

	@Test
	public void sexIsSavedOnGoingBackAndShownOnPersonalData() {
		User u = profiled();
		PersonalDataModifActivity p = open(PersonalDataModifActivity.class, null);
		p.findViewById(R.id.modify_sex_rl).performClick();
		Intent i = next(p);
		ModifySexActivity m = open(ModifySexActivity.class, i);
		assertTrue(((RadioButton) m.findViewById(R.id.female_radioBtn)).isChecked());
		// Choosing male and leaving through the back arrow is what saves the choice here.
		m.findViewById(R.id.male_radioBtn).performClick();
		m.findViewById(R.id.leftImageView_arrow).performClick();
		assertTrue(m.isFinishing());
		shadowOf(p).receiveResult(i, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals(p.getString(R.string.lbl_male), text(p, R.id.modify_sex_tv));
		User s = saved(u);
		assertEquals("M", s.getSex());
		assertEquals("0", s.getStatus());
	}

	@Test
	public void backKeyStepsBackOnePageAndLeavesOnlyFromTheFirst() {
		registered();
		FirstLoginPersonalEditActivity w = open(FirstLoginPersonalEditActivity.class,
				new Intent(app, FirstLoginPersonalEditActivity.class));
		// Moves to the second page, so the first back press has a page to return to.
		w.findViewById(R.id.next_step_textview).performClick();
		pressBack(w);
		assertFalse(w.isFinishing());
		assertNotNull(w.findViewById(R.id.sex_radioGroup));
		pressBack(w);
		assertTrue(w.isFinishing());
	}

	static void pressBack(Activity a) {
		// Dispatches a full press, key down then key up, as the hardware key does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
