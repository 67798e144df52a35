/*
 * A timer as a plain data object that can travel inside an Intent. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, with booleans as 1 or 0 and the weekdays
 * as the DaysOfWeek bit mask. A field added to one must be added to the other at the same
 * position. The no-argument constructor gives an enabled turn-on timer with no weekdays set, which
 * makes it one-shot.
 */
package com.brarilix.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One timer of table TIMMING: the time of day, the weekdays it repeats on, whether it turns the
 * plug on (airplaneMode) or off, and its next firing.
 */
public final class Alarm implements Parcelable {

    /**
     * Rebuilds an Alarm from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int id;
    public String sn;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    // The next firing in ms.
    public long time;
    // true turns the plug on, false turns it off.
    public boolean airplaneMode;

    public Alarm() {
        sn = "";
        enabled = true;
        // A mask of 0 sets no days, so the timer fires once.
        daysOfWeek = new DaysOfWeek(0);
        airplaneMode = true;
    }

    public Alarm(Parcel p) {
        id = p.readInt();
        sn = p.readString();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        airplaneMode = p.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeString(sn);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeInt(airplaneMode ? 1 : 0);
    }

    /**
     * Days of week as bits: bit 0 is Monday, bit 6 Sunday (T1 to T7).
     */
    public static final class DaysOfWeek {
        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        public int getCoded() {
            return mDays;
        }

        /**
         * @param day 0 is Monday, 6 Sunday
         */
        public boolean isSet(int day) {
            // With mDays 5 (binary 101), Monday and Wednesday are set; isSet(2) tests 1<<2 = 4 and
            // returns true.
            return (mDays & (1 << day)) > 0;
        }

        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Days from c's day to the next set day, 0 when c's day is set.
         */
        public int getNextAlarm(Calendar c) {
            // -1 means no repeat days; calculateAlarm applies no shift in that case.
            if (mDays == 0) {
                return -1;
            }
            // Calendar numbers Sunday 1 to Saturday 7; adding 5 mod 7 maps Monday (2) to 0 and
            // Sunday (1) to 6, which matches the bit order.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            // Checks today, then each following day. On a Friday (index 4) with only Monday set,
            // (4+3)%7 = 0 matches, so the result is 3.
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }
    }
}
