/*
 * Checks the history screens through Robolectric against the cloud server that Host provides. Each
 * test uploads drinks for a newly signed-up user, opens HistoryActivity or TodayDrinkStaActivity,
 * and waits with idleUntil for the charts, the day list or a dialog. Charts are checked by drawing
 * them on a Canvas that records each drawLine as a bar length, and by feeding them reports built
 * by days. Touch helpers send MotionEvents to drag a chart to either end or to hold a column. The
 * dates come from today, so which bars exist depends on the weekday and the day of the month when
 * the tests run.
 */
package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.ItemInfo;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.HistoryActivity;
import com.garvetia.waterever.activity.LoginMainActivity;
import com.garvetia.waterever.activity.TodayDrinkStaActivity;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.ruler.Columnchart;
import com.garvetia.waterever.ui.ruler.MonthColumnchart;
import com.garvetia.waterever.ui.ruler.MonthColumnchart1;
import com.garvetia.waterever.ui.ruler.WeekColumnchart;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** History: the week and month charts from the cloud, the day detail, and the days a tap picks. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private PintoApplication app;
	private User me;
	private final LocalDate today = LocalDate.now();
	/**
	 * The Monday of today's week, on or before today; the week chart starts there.
	 */
	private final LocalDate monday = today.with(DayOfWeek.MONDAY);
	/**
	 * The first of this month; the month chart starts there.
	 */
	private final LocalDate first = today.withDayOfMonth(1);

	@Before
	public void setUp() throws Exception {
		Host.cloud();
		Host.fresh();
		app = (PintoApplication) RuntimeEnvironment.getApplication();
		// A new account each test, made the current user.
		me = signUp(newPhone(), "secret");
		app.setCurrentUser(me);
	}

	/** Uploads drinks as the app does: pairs of (time, ml). */
	private void drinks(Object... timeAndMl) {
		List<DrinkTrail> list = new ArrayList<DrinkTrail>();
		for (int i = 0; i < timeAndMl.length; i += 2) {
			DrinkTrail t = new DrinkTrail();
			// Local times are turned into instants in the system default zone.
			t.setDrinkTime(Date.from(((LocalDateTime) timeAndMl[i]).atZone(ZoneId.systemDefault()).toInstant()));
			t.setVolume((Integer) timeAndMl[i + 1]);
			t.setCupId("C0:FF:EE:00:00:01");
			list.add(t);
		}
		JSONObject got = call(h -> PintoCloudService.getInstance().uploadDrinkTrail(list.toArray(new DrinkTrail[0]),
				me.getLoginName(), me.getId(), me.getToken(), h));
		// The cloud reports how many drinks it stored, one per pair: six arguments give 3.
		assertEquals(timeAndMl.length / 2, got.optInt("Count"));
	}

	private HistoryActivity openHistory() {
		return open(HistoryActivity.class, new Intent(app, HistoryActivity.class));
	}

	/** Runs a step with the stand-in's answers held back until the screen is laid out, as on a phone. */
	private static HistoryActivity beforeAnswers(Supplier<HistoryActivity> step) throws Exception {
		synchronized (Host.cloud()) { // the stand-in answers under this lock
			HistoryActivity h = step.get();
			// Idling while the lock is held runs layout and posted main-thread work before any
			// answer can arrive.
			shadowOf(Looper.getMainLooper()).idle();
			return h;
		}
	}

	/** The bars as drawn: each fits the chart, its length in proportion to its value (the last one is today's). */
	private static void assertDrawn(View chart, List<ItemInfo> bars) {
		// The Canvas only records drawLine; each call's y2 - y1 is taken as one bar's length.
		final List<Float> lengths = new ArrayList<Float>();
		chart.draw(new Canvas() {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
				lengths.add(y2 - y1);
			}
		});
		assertEquals(bars.size(), lengths.size());
		int last = bars.size() - 1;
		// The scale comes from the last bar: if today's 600 ml bar is 300 px, perMl is 0.5 and a
		// 300 ml bar must be 150 px, within 0.5 px.
		float perMl = lengths.get(last) / bars.get(last).getItemHeight();
		for (int i = 0; i <= last; i++) {
			// Every bar is at least zero and shorter than the chart's height.
			assertTrue(lengths.get(i) >= 0 && lengths.get(i) < chart.getHeight());
			assertEquals(perMl * bars.get(i).getItemHeight(), lengths.get(i), 0.5f);
		}
	}

	private static List<ItemInfo> bars(HistoryActivity h, int chartId) {
		// Waits until the chart view exists and holds at least one item.
		idleUntil(() -> h.findViewById(chartId) != null && items(h.findViewById(chartId)).size() > 0);
		return items(h.findViewById(chartId));
	}

	private static List<ItemInfo> items(View chart) {
		// Any chart that is not a WeekColumnchart is cast to MonthColumnchart1.
		return chart instanceof WeekColumnchart ? ((WeekColumnchart) chart).getItemInfos()
				: ((MonthColumnchart1) chart).getItemInfos();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		// Reads from the window's decor view, so any view of the activity can be found.
		return text(a.getWindow().getDecorView(), id);
	}

	/** A finger dragging the chart far to the right, back to its first bar. */
	private static void dragToStart(View chart) {
		long t = SystemClock.uptimeMillis();
		// The finger moves from x 10 to x 5000 over two seconds, a drag of 4990 px to the right.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 5000, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 5000, 50, 0));
	}

	/** A finger dragging the chart far to the left, on to its last column. */
	private static void dragToEnd(View chart) {
		long t = SystemClock.uptimeMillis();
		// The mirror image: from x 5000 to x 10, a drag of 4990 px to the left.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5000, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 10, 50, 0));
	}

	private boolean dialogSays(int msg) {
		Dialog d = ShadowDialog.getLatestDialog();
		// False while there is no dialog, when it is hidden, or when it has no dialog_message
		// view.
		return d != null && d.isShowing() && d.findViewById(R.id.dialog_message) != null
				&& text(d.getWindow().getDecorView(), R.id.dialog_message).equals(app.getString(msg));
	}

	private TodayDrinkStaActivity openDetail(Intent tap) {
		// The tap must target the day detail before that screen is opened with it.
		assertEquals(TodayDrinkStaActivity.class.getName(), tap.getComponent().getClassName());
		return open(TodayDrinkStaActivity.class, tap);
	}

	@Test
	public void weekTabChartsEachDayOfTheWeekAndTheValueOpensThatDay() throws Exception {
		// Today gets 250 + 350 = 600 ml; the 999 ml of a week ago falls outside this week.
		drinks(today.atTime(8, 5), 250, today.atTime(12, 30), 350, today.minusWeeks(1).atTime(9, 0), 999);
		// Monday gets 300 ml only when it comes before today; on a Monday, today's 600 ml is the
		// only value.
		if (monday.isBefore(today)) {
			drinks(monday.atTime(9, 0), 300);
		}
		HistoryActivity h = beforeAnswers(this::openHistory);
		assertEquals(app.getString(R.string.history), text(h, R.id.titleName_white));
		List<ItemInfo> bars = bars(h, R.id.week_columnchart);
		// One bar per day from Monday to today, so 3 bars on a Wednesday.
		assertEquals(monday.until(today).getDays() + 1, bars.size());
		for (int i = 0; i < bars.size(); i++) {
			LocalDate day = monday.plusDays(i);
			// Bar names are ISO dates.
			assertEquals(day.toString(), bars.get(i).getItemName());
			assertEquals(day.equals(today) ? 600 : day.equals(monday) ? 300 : 0, bars.get(i).getItemHeight());
		}
		assertDrawn(h.findViewById(R.id.week_columnchart), bars);
		assertEquals("600ml", text(h, R.id.week_value_tv));
		h.findViewById(R.id.week_value_tv).performClick();
		// Tapping the value opens the day detail with today's ISO date.
		assertEquals(today.toString(), next(h).getStringExtra("curDate"));

		// A later report with five times as much: the bars still fit.
		WeekColumnchart chart = (WeekColumnchart) h.findViewById(R.id.week_columnchart);
		// days(monday, n, 3000) on a Wednesday gives 1000, 2000 and 3000 ml.
		chart.setItemInfos1(days(monday, bars.size(), 5 * 600));
		// 100 ms of main looper time lets the chart's posted work run before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertDrawn(chart, chart.getItemInfos());
	}

	@Test
	public void monthTabChartsTheMonthByMonthAndDayAndTheValueOpensThatDay() throws Exception {
		// 200 ml today; the 999 ml of last month falls outside this month.
		drinks(today.atTime(7, 0), 200, today.minusMonths(1).atTime(7, 0), 999);
		if (first.isBefore(today)) {
			drinks(first.atTime(21, 0), 450);
		}
		HistoryActivity h = openHistory();
		// The month tab is tapped with the answers held back.
		beforeAnswers(() -> {
			h.findViewById(R.id.month_textview).performClick();
			return h;
		});
		List<ItemInfo> bars = bars(h, R.id.month_columnchart);
		// One bar per day from the 1st to today, so the count equals today's day of month.
		assertEquals(today.getDayOfMonth(), bars.size());
		for (int i = 0; i < bars.size(); i++) {
			LocalDate day = first.plusDays(i);
			// Bar names are the month and the day, two digits each, joined by a slash.
			assertEquals(String.format("%02d/%02d", day.getMonthValue(), day.getDayOfMonth()), bars.get(i).getItemName());
			assertEquals(day.equals(today) ? 200 : day.equals(first) ? 450 : 0, bars.get(i).getItemHeight());
		}
		assertDrawn(h.findViewById(R.id.month_columnchart), bars);
		assertEquals("200ml", text(h, R.id.month_value_tv));
		// The week value is hidden on the month tab.
		assertFalse(h.findViewById(R.id.week_value_tv).isShown());
		h.findViewById(R.id.month_value_tv).performClick();
		// The month tab passes the date with slashes in place of dashes.
		assertEquals(today.toString().replace('-', '/'), next(h).getStringExtra("curDate"));

		// A later report with five times as much, as home hands its month chart on each sync: the bars still fit.
		MonthColumnchart1 chart = (MonthColumnchart1) h.findViewById(R.id.month_columnchart);
		// days(first, n, 2250) on the 3rd gives 750, 1500 and 2250 ml.
		chart.setItemInfos1(days(first, bars.size(), 5 * 450));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertDrawn(chart, chart.getItemInfos());
	}

	@Test
	public void dayDetailListsTheDaysDrinksByTwentyMinutes() {
		// Yesterday's drinks, so the 999 ml of today must not appear.
		LocalDate day = today.minusDays(1);
		drinks(day.atTime(8, 5), 250, day.atTime(8, 15), 150, day.atTime(12, 30), 200, today.atTime(8, 5), 999);
		Intent tap = new Intent(app, TodayDrinkStaActivity.class).putExtra("curDate", day.toString());
		TodayDrinkStaActivity d = openDetail(tap);
		assertEquals(app.getString(R.string.details), text(d, R.id.top_txt_title));
		RecyclerView list = (RecyclerView) d.findViewById(R.id.sta_recycler_view);
		// Two rows: 08:05 and 08:15 fall in the 08:00 to 08:20 slot, making 250 + 150 = 400; 12:30
		// falls in the slot starting at 12:20.
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("08:00", text(list.getChildAt(0), R.id.sta_time_tv));
		assertEquals("400", text(list.getChildAt(0), R.id.sta_volume_tv));
		assertEquals("12:20", text(list.getChildAt(1), R.id.sta_time_tv));
		assertEquals("200", text(list.getChildAt(1), R.id.sta_volume_tv));
		assertEquals(View.GONE, d.findViewById(R.id.is_empty_tv).getVisibility());
	}

	@Test
	public void draggingTheChartsToTheStartPicksTheFirstDayOfTheWeekAndOfTheMonth() {
		drinks(today.atTime(10, 0), 100);
		if (first.isBefore(today)) {
			drinks(first.atTime(21, 0), 450);
		}
		HistoryActivity h = openHistory();
		// Waits for the week bars before dragging.
		bars(h, R.id.week_columnchart);
		dragToStart(h.findViewById(R.id.week_columnchart));
		h.findViewById(R.id.week_value_tv).performClick();
		// Dragging to the start moves the value to Monday.
		assertEquals(monday.toString(), next(h).getStringExtra("curDate"));

		h.findViewById(R.id.month_textview).performClick();
		bars(h, R.id.month_columnchart);
		dragToStart(h.findViewById(R.id.month_columnchart));
		h.findViewById(R.id.month_value_tv).performClick();
		Intent tap = next(h);
		assertEquals(first.toString().replace('-', '/'), tap.getStringExtra("curDate"));
		RecyclerView list = (RecyclerView) openDetail(tap).findViewById(R.id.sta_recycler_view);
		idleUntil(() -> list.getChildCount() == 1);
		// The detail lists the 1st's one drink at 21:00, or, when today is the 1st, today's drink
		// at 10:00.
		assertEquals(first.isBefore(today) ? "21:00" : "10:00", text(list.getChildAt(0), R.id.sta_time_tv));
	}

	@Test
	public void offlineDayDetailOffersTheNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		TodayDrinkStaActivity d = openDetail(new Intent(app, TodayDrinkStaActivity.class).putExtra("curDate", today.toString()));
		assertTrue(dialogSays(R.string.msg_open_network_tips));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// The dialog's OK opens the wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(d).getAction());
	}

	@Test
	public void anExpiredSessionHidesTheChartsAndTheDayDetailSendsTheUserToLogIn() {
		me.setToken("expired");
		HistoryActivity h = openHistory();
		// An expired token shows the no-record label in place of the week chart.
		idleUntil(() -> h.findViewById(R.id.not_drink_water_record_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, h.findViewById(R.id.week_columnchart_rl).getVisibility());
		assertFalse(h.findViewById(R.id.week_value_tv).isShown()); // no value to tap

		TodayDrinkStaActivity d = openDetail(new Intent(app, TodayDrinkStaActivity.class).putExtra("curDate", today.toString()));
		idleUntil(() -> dialogSays(R.string.loginerror));
		// The dialog's OK logs out: the current user is cleared, both screens finish, and the
		// login screen is started next.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertNull(app.getCurrentUser());
		assertTrue(d.isFinishing() && h.isFinishing());
		assertEquals(LoginMainActivity.class.getName(), nextName(d));
	}

	/** A report of {@code n} days from {@code from}, the last one {@code ml} and the others less. */
	private static LinkedHashMap<String, String> days(LocalDate from, int n, int ml) {
		// Insertion order keeps the days in date order.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < n; i++) {
			// Integer arithmetic ml * (i + 1) / n: n = 7 and ml = 700 give 100 to 700; n = 20 and
			// ml = 900 give 45, 90 and so on up to 900; the last value is always ml.
			map.put(from.plusDays(i).toString(), String.valueOf(ml * (i + 1) / n));
		}
		return map;
	}

	/**
	 * On a chart laid out 100 x 200 px with its first column at the centre: the bars fit; a finger held there
	 * half a second reports that column once, however often the chart redraws, though the framework has
	 * reused its down event for another touch; a finger that drags reports none.
	 */
	private static void pressAndDrag(View chart, List<ItemInfo> bars, List<Integer> got) {
		// An exact 100 x 200 px size puts the first column at the centre, x 50.
		chart.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 100, 200);
		assertDrawn(chart, bars);
		assertEquals(Arrays.asList(), got); // no touch yet

		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0);
		chart.dispatchTouchEvent(down);
		down.recycle(); // as the framework does once it is dispatched
		MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0); // the next touch anywhere
		// A half-second hold counts as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		chart.draw(new Canvas());
		chart.draw(new Canvas());
		// One report, column 0, despite two redraws.
		assertEquals(Arrays.asList(0), got);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 50, 0));

		t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// A 60 px move within 100 ms turns the touch into a drag.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 110, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		chart.draw(new Canvas());
		// Still only the earlier report.
		assertEquals(Arrays.asList(0), got);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 110, 50, 0));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void aLongPressOnEachChartReportsTheColumnUnderTheFingerOnceAndADragNone() {
		List<Integer> got = new ArrayList<Integer>();
		WeekColumnchart week = new WeekColumnchart(app, null);
		// Seven bars from 100 to 700 ml.
		week.setItemInfos1(days(monday, 7, 700));
		week.setOnItemLongClickLinstener(got::add);
		pressAndDrag(week, week.getItemInfos(), got);

		got.clear();
		MonthColumnchart1 month = new MonthColumnchart1(app, null);
		// Twenty bars from 45 to 900 ml.
		month.setItemInfos1(days(first, 20, 900));
		month.setOnItemLongClickLinstener(got::add);
		pressAndDrag(month, month.getItemInfos(), got);

		got.clear();
		// Columnchart takes its columns from these static arrays, which are set before the chart
		// is built: four columns of 300, 0, 150 and 250 ml.
		Columnchart.itemString = new String[] {"8", "12", "16", "20"};
		Columnchart.itemHeight = new int[] {300, 0, 150, 250};
		Columnchart column = new Columnchart(app, null);
		column.setOnItemLongClickLinstener(got::add);
		// The last value, 250, gives assertDrawn its scale.
		pressAndDrag(column, asBars(Columnchart.itemHeight, 4), got);

		got.clear();
		MonthColumnchart.itemHeight = new int[31];
		// Thirty-one heights, 10, 20 and so on up to 310; the bar count comes from
		// MonthColumnchart.itemString.
		Arrays.setAll(MonthColumnchart.itemHeight, i -> 10 * (i + 1));
		MonthColumnchart calendar = new MonthColumnchart(app, null);
		calendar.setOnItemLongClickLinstener(got::add);
		pressAndDrag(calendar, asBars(MonthColumnchart.itemHeight, MonthColumnchart.itemString.length), got);
	}

	/**
	 * Takes the first n values with empty names; n must not exceed ml.length.
	 */
	private static List<ItemInfo> asBars(int[] ml, int n) {
		List<ItemInfo> bars = new ArrayList<ItemInfo>();
		for (int i = 0; i < n; i++) {
			bars.add(new ItemInfo(ml[i], ""));
		}
		return bars;
	}

	@Test
	public void aReportWithABadValueLeavesTheChartsScrollableToTheirLastColumn() {
		// A two-day report of 50 and 100; the second value is then replaced by "none", and the key
		// keeps its place.
		LinkedHashMap<String, String> bad = days(first, 2, 100);
		bad.put(first.plusDays(1).toString(), "none");
		WeekColumnchart week = new WeekColumnchart(app, null);
		week.setValueChangeListener((date, ml) -> {});
		// A good seven-day report goes in first, then the bad one.
		week.setItemInfos1(days(monday, 7, 700));
		week.setItemInfos1(bad);
		dragToEnd(week);
		MonthColumnchart1 month = new MonthColumnchart1(app, null);
		month.setValueChangeListener((date, ml) -> {});
		month.setItemInfos1(days(first, 20, 900));
		month.setItemInfos1(bad);
		dragToEnd(month);
		// After the drag, both charts' value is 1, the second and last column of the two-day
		// report.
		assertEquals(1f, week.getValue(), 0f);
		assertEquals(1f, month.getValue(), 0f);
	}
}
