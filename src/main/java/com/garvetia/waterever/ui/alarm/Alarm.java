package com.garvetia.waterever.ui.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One reminder as stored by AlarmProvider. An empty or null alert marks a drink reminder, "0" a
 * medicine reminder.
 */
public final class Alarm implements Parcelable {

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    // Next trigger time in epoch ms, 0 when disabled
    public long time;
    public boolean vibrate;
    public String label;
    public String alert;
    public int times;

    // id -1 means the alarm is not stored yet
    public Alarm() {
        id = -1;
        daysOfWeek = new DaysOfWeek(0);
    }

    public Alarm(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow(AlarmProvider._ID));
        enabled = c.getInt(c.getColumnIndexOrThrow(AlarmProvider.ENABLED)) == 1;
        hour = c.getInt(c.getColumnIndexOrThrow(AlarmProvider.HOUR));
        minutes = c.getInt(c.getColumnIndexOrThrow(AlarmProvider.MINUTES));
        daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(AlarmProvider.DAYS_OF_WEEK)));
        time = c.getLong(c.getColumnIndexOrThrow(AlarmProvider.ALARM_TIME));
        vibrate = c.getInt(c.getColumnIndexOrThrow(AlarmProvider.VIBRATE)) == 1;
        label = c.getString(c.getColumnIndexOrThrow(AlarmProvider.LABEL));
        alert = c.getString(c.getColumnIndexOrThrow(AlarmProvider.ALERT));
        times = c.getInt(c.getColumnIndexOrThrow(AlarmProvider.TIMES));
    }

    private Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
        alert = p.readString();
        times = p.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        p.writeString(alert);
        p.writeInt(times);
    }

    /**
     * The repeat days as a bit set: bit 0 is Monday through bit 6, which is Sunday. 127 is every
     * day, 0 a one-shot alarm.
     */
    public static final class DaysOfWeek {

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        /**
         * Short day names joined by ", ", e.g. "Mon, Wed". No days gives "" whatever showNever is,
         * as there is no "never" text among the resources.
         */
        public String toString(Context context, boolean showNever) {
            StringBuilder ret = new StringBuilder();
            String[] dayList = new DateFormatSymbols().getShortWeekdays();
            // DateFormatSymbols is indexed by Calendar.SUNDAY(1)..SATURDAY(7)
            int[] dayOrder = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                    Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (ret.length() > 0) {
                        ret.append(", ");
                    }
                    ret.append(dayList[dayOrder[i]]);
                }
            }
            return ret.toString();
        }

        private boolean isSet(int day) {
            return ((mDays & (1 << day)) > 0);
        }

        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        public int getCoded() {
            return mDays;
        }

        // [0] is Monday through [6], which is Sunday
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Days from the day of c to the next set day (0 when that day is set), or -1 when no day is
         * set.
         */
        public int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }
            // Calendar.MONDAY(2) becomes 0, Calendar.SUNDAY(1) becomes 6
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }
    }
}
