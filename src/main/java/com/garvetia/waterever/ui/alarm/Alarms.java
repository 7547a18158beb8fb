package com.garvetia.waterever.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Static access to the reminders behind AlarmProvider. Every change reschedules the one pending
 * AlarmManager broadcast to AlarmReceiver for the next enabled alarm.
 */
public class Alarms {

    // Snooze state lives in the "AlarmClock" preferences
    private static final String PREFERENCES = "AlarmClock";
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";

    /**
     * Inserts the alarm and writes the new row id back into alarm.id.
     */
    public static void addAlarm(Context context, Alarm alarm) {
        ContentValues values = createContentValues(alarm);
        Uri uri = context.getContentResolver().insert(AlarmProvider.CONTENT_URI, values);
        alarm.id = (int) ContentUris.parseId(uri);
        setNextAlert(context);
    }

    public static void deleteAlarm(Context context, int alarmId) {
        if (alarmId == -1) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        disableSnoozeAlert(context, alarmId);
        Uri uri = ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId);
        contentResolver.delete(uri, null, null);
        setNextAlert(context);
    }

    public static void deleteAlarmAll(Context context) {
        context.getContentResolver().delete(AlarmProvider.CONTENT_URI, null, null);
        // Clears any snooze and reschedules, which cancels the pending broadcast
        saveSnoozeAlert(context, -1, -1L);
    }

    /**
     * All alarms, ordered by hour and minutes.
     */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        return contentResolver.query(AlarmProvider.CONTENT_URI, null, null, null,
                AlarmProvider.DEFAULT_SORT_ORDER);
    }

    /**
     * The stored alarm, or null when there is none with that id.
     */
    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        Cursor cursor = contentResolver.query(
                ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId),
                null, null, null, null);
        Alarm alarm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    /**
     * Writes every field of the alarm to its row.
     */
    public static void setAlarm(Context context, Alarm alarm) {
        ContentValues values = createContentValues(alarm);
        context.getContentResolver().update(
                ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarm.id),
                values, null, null);
        setNextAlert(context);
    }

    public static void enableAlarm(Context context, int id, boolean enabled) {
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm == null) {
            return;
        }
        alarm.enabled = enabled;
        setAlarm(context, alarm);
    }

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        long time = 0;
        if (alarm.enabled) {
            time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
        }
        values.put(AlarmProvider.ENABLED, alarm.enabled ? 1 : 0);
        values.put(AlarmProvider.HOUR, alarm.hour);
        values.put(AlarmProvider.MINUTES, alarm.minutes);
        values.put(AlarmProvider.ALARM_TIME, time);
        values.put(AlarmProvider.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
        values.put(AlarmProvider.VIBRATE, alarm.vibrate ? 1 : 0);
        values.put(AlarmProvider.LABEL, alarm.label);
        values.put(AlarmProvider.ALERT, alarm.alert);
        values.put(AlarmProvider.TIMES, alarm.times);
        return values;
    }

    /**
     * The enabled alarm that goes off next, with its time set. When no alarm is enabled it returns
     * an unsaved alarm (id -1, time 0, hour and minutes -1) that matches no stored alarm, because
     * MainActivity and SimpleMainActivity read its hour without a null check.
     */
    public static Alarm calculateNextAlert(Context context) {
        Alarm alarm = nextEnabledAlarm(context);
        if (alarm == null) {
            alarm = new Alarm();
            alarm.hour = -1;
            alarm.minutes = -1;
        }
        return alarm;
    }

    private static Alarm nextEnabledAlarm(Context context) {
        Alarm next = null;
        Cursor cursor = getAlarmsCursor(context.getContentResolver());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Alarm a = new Alarm(cursor);
                    if (!a.enabled) {
                        continue;
                    }
                    a.time = calculateAlarm(a.hour, a.minutes, a.daysOfWeek).getTimeInMillis();
                    if (next == null || a.time < next.time) {
                        next = a;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return next;
    }

    /**
     * Schedules the snoozed alarm if there is one, otherwise the next enabled alarm; with neither,
     * the pending broadcast is cancelled.
     */
    public static void setNextAlert(Context context) {
        Alarm alarm = snoozedAlarm(context);
        if (alarm == null) {
            alarm = nextEnabledAlarm(context);
        }
        if (alarm != null) {
            enableAlert(context, alarm);
        } else {
            disableAlert(context);
        }
    }

    /**
     * Sends the alarm to AlarmReceiver at alarm.time, as marshalled parcel bytes in
     * "intent.extra.alarm_raw".
     */
    private static void enableAlert(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra("intent.extra.alarm_raw", out.marshall());
        out.recycle();

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        }
        Log.i("Alarms.enableAlert id " + alarm.id + " at " + alarm.time);
    }

    private static void disableAlert(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    /**
     * Stores a snooze of alarm id until time; id -1 clears it. Reschedules either way.
     */
    public static void saveSnoozeAlert(Context context, int id, long time) {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (id == -1) {
            ed.remove(PREF_SNOOZE_ID);
            ed.remove(PREF_SNOOZE_TIME);
        } else {
            ed.putInt(PREF_SNOOZE_ID, id);
            ed.putLong(PREF_SNOOZE_TIME, time);
        }
        ed.apply();
        setNextAlert(context);
    }

    /**
     * Clears the snooze if it belongs to alarm id.
     */
    public static void disableSnoozeAlert(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
            saveSnoozeAlert(context, -1, -1L);
        }
    }

    private static Alarm snoozedAlarm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int id = prefs.getInt(PREF_SNOOZE_ID, -1);
        if (id == -1) {
            return null;
        }
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm != null) {
            alarm.time = prefs.getLong(PREF_SNOOZE_TIME, 0);
        }
        return alarm;
    }

    /**
     * The next time at hour:minutes that falls on one of the days (any day when none is set),
     * strictly after now.
     */
    static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c;
    }

    public static boolean get24HourMode(final Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
