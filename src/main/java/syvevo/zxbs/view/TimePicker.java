/*
 * Shows two equal-width PickerViews: hours 00 to 23 and minutes 00 to 59, each label followed by
 * an hour or minute suffix. The chosen time is kept as two ints. A wheel's onSelect turns its
 * label back into an index in the matching list, and setCalendar sets both ints and moves both
 * wheels to them. The getters return those ints.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Hour and minute wheels side by side (PickerViews). Opens at the current time, or at the time
 * given to setCalendar.
 */
public class TimePicker extends LinearLayout {

    private PickerView hourView;
    private PickerView minuteView;
    private final List<String> hours = new ArrayList<String>();
    private final List<String> minutes = new ArrayList<String>();
    private int hourOfDay;
    private int minute;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A label's index equals its value: "07时" sits at index 7. This lets indexOf return the
        // hour and lets setSelected take the hour itself.
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.CHINA, "%02d时", i));
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.CHINA, "%02d分", i));
        }
        hourView = new PickerView(context);
        minuteView = new PickerView(context);
        addView(hourView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(minuteView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        hourView.setData(hours);
        minuteView.setData(minutes);
        hourView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The label is mapped back to its number by looking up its position in the same
                // list that fed the wheel.
                hourOfDay = hours.indexOf(text);
            }
        });
        minuteView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = minutes.indexOf(text);
            }
        });
        // This is called after setData, so the wheels already hold the items that setSelected
        // points to.
        setCalendar(Calendar.getInstance());
    }

    public void setCalendar(Calendar calendar) {
        // The fields are set here directly and do not depend on the wheels reporting the selection
        // back.
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        hourView.setSelected(hourOfDay);
        minuteView.setSelected(minute);
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }
}
