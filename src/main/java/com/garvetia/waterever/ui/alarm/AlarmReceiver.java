/*
 * Handles alarm broadcasts. Two control actions return early. Otherwise the alarm is rebuilt from
 * a raw parcel extra, logged, and dropped if it arrives more than thirty minutes late. An alarm on
 * time has its snooze cleared. It is disabled if it does not repeat; if it repeats, the next alert
 * is scheduled. It is then looked up again in the alarm table to choose one of two titles. A
 * notification keyed by the alarm id is posted only when the alarm is enabled and the matching
 * disable flag in preferences is not set.
 */
package com.garvetia.waterever.ui.alarm;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import com.garvetia.waterever.R;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    // Seconds after which an alarm is considered stale
    private static final int STALE_WINDOW = 1800;

    private PreferencesWrapper preferencesWrapper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created for each broadcast from the given context; only the final notification check
        // reads it.
        preferencesWrapper = new PreferencesWrapper(context);

        // alarm_killed passes the parcelable alarm and a timeout that defaults to -1;
        // cancel_snooze passes -1 as both the id and the time to saveSnoozeAlert.
        if ("alarm_killed".equals(intent.getAction())) {
            updateNotification(context,
                    (Alarm) intent.getParcelableExtra("intent.extra.alarm"),
                    intent.getIntExtra("alarm_killed_timeout", -1));
            return;
        } else if ("cancel_snooze".equals(intent.getAction())) {
            Alarms.saveSnoozeAlert(context, -1, -1L);
            return;
        }

        Alarm alarm = null;

        // The alarm arrives as marshalled parcel bytes. The read position is reset to 0 because
        // unmarshall leaves it after the data, and CREATOR reads from the current position.
        byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
        if (data != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(data, 0, data.length);
            in.setDataPosition(0);
            alarm = Alarm.CREATOR.createFromParcel(in);
        }

        // Without the raw extra, or if it fails to parse, nothing else happens.
        if (alarm == null) {
            Log.w("AlarmReceiver failed to parse the alarm from the intent");
            return;
        }
        // Always log the alarm time.
        long now = System.currentTimeMillis();

        // Formats the scheduled time, not the arrival time, for the log line.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS aaa");
        Log.w("AlarmReceiver.onReceive() id " + alarm.id +
                " setFor " +
                df.format(new Date(alarm.time)));

        // Example: an alarm set for 8:00 that arrives at 8:31 is past 8:00 plus 1,800,000 ms, so
        // it is only logged.
        if (now > alarm.time + STALE_WINDOW * 1000L) {
            Log.w("AlarmReceiver ignoring stale alarm");
        } else {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
            }

            // Recompute the snooze state.
            Alarms.disableSnoozeAlert(context, alarm.id);

            boolean isRepeatSet = false;
            // Disable this alarm if it does not repeat.
            isRepeatSet = alarm.daysOfWeek.isRepeatSet();

            if (!isRepeatSet) {
                Alarms.enableAlarm(context, alarm.id, false);
            } else {
                // Enable the next alert if there is one.
                Alarms.setNextAlert(context);
            }
            // If the id is missing from the table, type stays -1, which matches neither preference
            // check, so no notification is posted.
            String curTitle = "";
            int type = -1;
            // The alert column of the stored row, not of the parcelled alarm, decides the type:
            // non-empty gives type 1 with the timeto_drink1 title, and empty gives type 0 with
            // timeto_drink.
            Cursor mCursor = Alarms.getAlarmsCursor(context.getContentResolver());

            if (mCursor.moveToFirst()) {
                do {
                    Alarm calarm = new Alarm(mCursor);
                    if (calarm.id == alarm.id) {
                        if (StringUtil.isNotEmpty(calarm.alert)&&calarm.alert!=null) {
                            type = 1;
                            curTitle = context.getString(R.string.timeto_drink1);
                        } else {
                            type = 0;
                            curTitle = context.getString(R.string.timeto_drink);
                        }
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();

            // The notification is built every time but posted only if the check below passes;
            // auto-cancel removes it when tapped, and the defaults add only the sound, since the
            // vibration pattern is set explicitly.
            Notification notification = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(curTitle)
                    .setContentText(alarm.label)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setVibrate(new long[]{100, 100, 100, 100})
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // alarm.enabled is the parcelled value; enableAlarm above takes only the id, so
            // disabling a one-shot alarm does not block this notification. Using alarm.id as the
            // notification id means a later firing of the same alarm replaces the earlier
            // notification.
            if (alarm.enabled && ((type == 0 && !preferencesWrapper.getBooleanValue("drink_remind_disable", false)) || (type == 1 && !preferencesWrapper.getBooleanValue("medicine_remind_disable", false)))) {
                mNotificationManager.notify(alarm.id, notification);
            }
        }

    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    private void updateNotification(Context context, Alarm alarm, int timeout) {
        getNotificationManager(context);
        if (alarm == null) {
            Log.w("Cannot update notification for killer callback");
            return;
        }

    }

}
