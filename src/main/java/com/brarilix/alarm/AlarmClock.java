/*
 * Screen that lists the timers. Every change (add, switch or delete) goes through Alarms, which
 * writes the database and re-arms the next alert. updateList then reloads the whole list from the
 * database into mAlarms and notifies the adapter, so the rows always show stored values, including
 * times computed by Alarms. Each row shows the time, the on or off action and the repeat days,
 * with a check box that switches the timer and a long press that asks before deleting.
 */
package com.brarilix.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.dalmera.weiget.CustomDialog;
import cn.torritix.wifi.MainActivity;
import cn.torritix.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时管理: lists the timers, adds one, switches one on or off, deletes one after asking.
 */
public class AlarmClock extends Activity {
    /**
     * Check boxes for Monday to Sunday in order, so index i matches DaysOfWeek bit i.
     */
    private static final int[] DAY_IDS = { R.id.timming_add_c1, R.id.timming_add_c2,
            R.id.timming_add_c3, R.id.timming_add_c4, R.id.timming_add_c5, R.id.timming_add_c6,
            R.id.timming_add_c7 };

    /**
     * updateList replaces this list rather than editing it. It starts empty so the adapter can
     * count rows before the first load.
     */
    private List<Alarm> mAlarms = new ArrayList<Alarm>();
    private AlarmAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock);
        // Must exist before updateList runs, because updateList notifies it.
        mAdapter = new AlarmAdapter();
        ((ListView) findViewById(R.id.alarms_list)).setAdapter(mAdapter);
        findViewById(R.id.timming_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        updateList();
    }

    private void updateList() {
        // Reads the database on the calling thread every time.
        mAlarms = Alarms.getAlarms(this);
        mAdapter.notifyDataSetChanged();
    }

    private void showAddDialog() {
        final View view = View.inflate(this, R.layout.timming_add, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timming_add_time);
        // The 24-hour view returns hours 0 to 23, the form written to DATE.
        timePicker.setIs24HourView(true);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.add_alarm));
        dialog.addView(view);
        dialog.setconfirmbtnText("确定");
        dialog.setconfirmBtnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Alarm starts enabled with no days set; the loop below copies the checked
                // days into it.
                Alarm alarm = new Alarm();
                alarm.hour = timePicker.getCurrentHour();
                alarm.minutes = timePicker.getCurrentMinute();
                for (int i = 0; i < 7; i++) {
                    alarm.daysOfWeek.set(i, ((CheckBox) view.findViewById(DAY_IDS[i])).isChecked());
                }
                // When radio button r1 is checked, the timer turns the plug on; otherwise it turns
                // it off.
                alarm.airplaneMode = ((RadioButton) view.findViewById(R.id.timming_add_r1)).isChecked();
                // With no device selected, the timer keeps the empty SN set by the Alarm
                // constructor.
                if (MainActivity.mButtonList != null) {
                    alarm.sn = MainActivity.mButtonList.getSN();
                }
                // addAlarm fills in id, enabled and the next firing time before the list is
                // reloaded.
                Alarms.addAlarm(AlarmClock.this, alarm);
                dialog.cancel();
                updateList();
            }
        });
        dialog.show();
    }

    private void confirmDelete(final Alarm alarm) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.alarm_list_title));
        dialog.setMessage(getString(R.string.delete_alarm_confirm));
        dialog.setconfirmBtnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by id only; the row's other values are not compared.
                Alarms.deleteAlarm(AlarmClock.this, alarm.id);
                dialog.cancel();
                updateList();
            }
        });
        dialog.show();
    }

    private String daysText(Alarm.DaysOfWeek days) {
        if (!days.isRepeatSet()) {
            return getString(R.string.never);
        }
        // 0x7f sets bits 0 to 6, which is all seven days.
        if (days.getCoded() == 0x7f) {
            return getString(R.string.every_day);
        }
        String[] names = getResources().getStringArray(R.array.alarm_set);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (days.isSet(i)) {
                // Names are joined by single spaces. Bits 0 and 4 give the first and fifth entries
                // of alarm_set.
                text.append(text.length() == 0 ? "" : " ").append(names[i]);
            }
        }
        return text.toString();
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAlarms.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the TIMMING row ID as the stable item id.
            return mAlarms.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = View.inflate(AlarmClock.this, R.layout.alarm_time, null);
            final Alarm alarm = mAlarms.get(position);
            ((TextView) row.findViewById(R.id.timeDisplay)).setText(
                    String.format("%02d:%02d", alarm.hour, alarm.minutes));
            ((TextView) row.findViewById(R.id.am_pm)).setText(
                    alarm.airplaneMode ? R.string.turn_on : R.string.turn_off);
            ((TextView) row.findViewById(R.id.daysOfWeek)).setText(daysText(alarm.daysOfWeek));
            final CheckBox onoff = (CheckBox) row.findViewById(R.id.clock_onoff);
            onoff.setChecked(alarm.enabled);
            onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox has already toggled when onClick runs, so isChecked is the new
                    // state.
                    Alarms.enableAlarm(AlarmClock.this, alarm.id, onoff.isChecked());
                    // Reloads the list so that a newly computed time is shown.
                    updateList();
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(alarm);
                    // Returning true consumes the press, so no ordinary click follows it.
                    return true;
                }
            });
            return row;
        }
    }
}
