/*
 * Shows a dialog with hour and minute PickerView wheels plus confirm and cancel buttons, and
 * reports the chosen time as hour:minute text. onCreate binds the views and wires their listeners;
 * initData then fills the wheels and preselects entries. The wheels' select callbacks keep hour
 * and minute current, and confirm passes them to the submit listener.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

/**
 * 时间选择界面
 */
public class TimePickerDialog extends Dialog {
    private Context context;

    private String left;
    private String right;
    /**
     * Kept so setSelected can turn the start indexes into strings.
     */
    private List<String> hours;
    private List<String> minutes;

    private PickerView hours_pv;
    private PickerView minutes_pv;

    private Button btn_confirm;
    private Button btn_cancel;

    /**
     * Current picks, set by setSelected and the wheel callbacks; they stay null until either runs.
     */
    private String hour;
    private String minute;

    private TimeDialogCancelInterface cancelListener;
    private TimeDialogSubmitInterface submitListener;

    public TimePickerDialog(Context context) {
        super(context);
    }

    public TimePickerDialog(Context context, String left, String right) {
        super(context, R.style.mystyle);
        this.context = context;
        this.left = left;
        this.right = right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_dialog_view);

        // These views exist only after onCreate, which Dialog runs on the first show() or
        // create(), so initData must be called after that.
        btn_confirm = (Button) findViewById(R.id.confirm_btn);
        btn_cancel = (Button) findViewById(R.id.cancel_btn);
        hours_pv = (PickerView) findViewById(R.id.hours_pv);
        minutes_pv = (PickerView) findViewById(R.id.minutes_pv);

        initEvent();
    }

    /**
     * hP and mP are indexes into hours and minutes; with non-empty lists they must be in range, or
     * List.get throws IndexOutOfBoundsException.
     */
    public void initData(List<String> hours, List<String> minutes, int hP, int mP) {
        this.hours = hours;
        this.minutes = minutes;
        hours_pv.setData(hours);
        minutes_pv.setData(minutes);
        setSelected(hP, mP);
    }

    /** Same as initData, under the name other screens use. */
    public void setWheelData(List<String> hours, List<String> minutes, int hP, int mP) {
        initData(hours, minutes, hP, mP);
    }

    private void setSelected(int hP, int mP) {
        // Both lists need at least one entry. Otherwise nothing is preselected, and hour and
        // minute stay null until the user picks.
        if (hours != null && hours.size() > 0 && minutes != null && minutes.size() > 0) {
            hours_pv.setSelected(hP);
            minutes_pv.setSelected(mP);
            // Storing the starting picks lets a confirm without scrolling still report them.
            hour = hours.get(hP);
            minute = minutes.get(mP);
        }
    }

    private void initEvent() {
        hours_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Each wheel change replaces the stored text with the newly selected entry.
                hour = text;
            }
        });
        minutes_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "08" and "30" give "08:30"; a value still null appears as "null".
                // submitListener must be set before the button is clicked.
                submitListener.dialogSubmitCallback(hour + ":" + minute);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler only notifies; it does not call dismiss, and cancelListener must be
                // set before the click.
                cancelListener.dialogCancelCallback();
            }
        });
    }

    public final void setSubmitListener(TimeDialogSubmitInterface submitListener) {
        this.submitListener = submitListener;
    }

    /** Same as setSubmitListener, under the name other screens use. */
    public final void setConfirmListener(TimeDialogSubmitInterface submitListener) {
        this.submitListener = submitListener;
    }

    public final void setCancelListener(TimeDialogCancelInterface cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface TimeDialogSubmitInterface {
        void dialogSubmitCallback(String time);
    }

    public interface TimeDialogCancelInterface {
        void dialogCancelCallback();
    }
}
