/*
 * Lays out three equal-width wheels for year, month and day and keeps the chosen date in year,
 * month and day. The wheel listeners turn the selected text back into a number through its index
 * in the matching list. fillDays rebuilds the day wheel whenever the year or month changes,
 * pulling the day back when the new month is shorter. setCalendar resets the year range and every
 * wheel around a given date.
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
 * Year, month and day wheels side by side (PickerViews). Opens at today, or at the date given to
 * setCalendar; the years run from one before to five after it, and the days follow the chosen
 * month. getMonth is 0-based, as Calendar.MONTH.
 */
public class DatePicker extends LinearLayout {

    private PickerView yearView;
    private PickerView monthView;
    private PickerView dayView;
    /**
     * These lists must hold exactly what each wheel shows, because the listeners look the selected
     * text up in them by indexOf.
     */
    private final List<String> years = new ArrayList<String>();
    private final List<String> months = new ArrayList<String>();
    private final List<String> days = new ArrayList<String>();
    private int firstYear;
    private int year;
    private int month;
    private int day;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= 12; i++) {
            // Two-digit number with a month suffix, e.g. 1 becomes "01" followed by the suffix.
            months.add(String.format(Locale.CHINA, "%02d月", i));
        }
        yearView = new PickerView(context);
        monthView = new PickerView(context);
        dayView = new PickerView(context);
        // Width 0 with weight 1 splits the row evenly between the three wheels.
        addView(yearView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(monthView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(dayView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        monthView.setData(months);
        yearView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Index 0 is firstYear, so the third label gives firstYear + 2.
                year = firstYear + years.indexOf(text);
                fillDays();
            }
        });
        monthView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // 0-based, matching Calendar.MONTH.
                month = months.indexOf(text);
                fillDays();
            }
        });
        dayView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Day labels start at 1, so index 0 is day 1.
                day = days.indexOf(text) + 1;
            }
        });
        // Opens at the current date.
        setCalendar(Calendar.getInstance());
    }

    public void setCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The range runs from firstYear to year + 5, which is seven labels.
        firstYear = year - 1;
        years.clear();
        for (int i = firstYear; i <= year + 5; i++) {
            years.add(String.format(Locale.CHINA, "%d年", i));
        }
        yearView.setData(years);
        // Must come after setData, which resets the selection to the middle of the list.
        yearView.setSelected(year - firstYear);
        monthView.setSelected(month);
        // Runs last because it needs the new year and month, and it clamps the day.
        fillDays();
    }

    /** The days of the chosen month; a day past its end moves back to the last one. */
    final void fillDays() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time of day. Day 1 exists in every month, so getActualMaximum
        // reads the month that was asked for, e.g. February of a leap year gives 29.
        c.clear();
        c.set(year, month, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        days.clear();
        for (int i = 1; i <= max; i++) {
            days.add(String.format(Locale.CHINA, "%02d日", i));
        }
        // E.g. day 31 becomes 30 after switching to April (month 3).
        day = Math.min(day, max);
        dayView.setData(days);
        // The wheel index is 0-based, one less than the day.
        dayView.setSelected(day - 1);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
