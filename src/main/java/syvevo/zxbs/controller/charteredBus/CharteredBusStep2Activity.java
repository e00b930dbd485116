/*
 * Collects the second step of a chartered bus order: charter type, passenger and bus counts,
 * departure and return times, bus age and an optional invoice title, all kept in the shared
 * IApplication.charterBusInfoBean. onCreate must run initView, then initData, then initEevent, so
 * views are looked up first, filled from the bean's saved values next, and given listeners last so
 * that prefilling does not fire them. The three isOk flags track whether passengers, buses and the
 * invoice title are filled in, and changeButtonState enables the next button only when all three
 * hold. Edits are copied back to the bean when the next button is clicked and again in onDestroy,
 * so reopening this screen shows the last values.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.lib.util.TimeTool;
import syvevo.lib.view.ToastUtil;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.adapter.BusAgePickAdapter;
import syvevo.zxbs.view.DatePicker;
import syvevo.zxbs.view.SelectPopupWindow;
import syvevo.zxbs.view.TimePicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 包车产品提交界面二
 *
 */
public class CharteredBusStep2Activity extends BaseActivity {

    /**
     * Anchor view for every popup; both the date pickers and the bus age list open at its bottom
     * centre.
     */
    private RelativeLayout rl_main;
    private RelativeLayout rl_top_bar;
    private TextView tv_middle_title;
    private LinearLayout ll_next;
    private LinearLayout ll_time_pick;
    private LinearLayout ll_bus_age_pick;
    private LinearLayout ll_invoice_title;
    private RadioGroup rg_charter_type;
    private RadioButton rb_single, rb_return, rb_one_day;
    private TextView tv_departure_time, tv_departure_time_back, tv_bus_age;
    private EditText et_total_people, et_bus_nums, et_invoice_title;
    private CheckBox cb_1;
    private ImageView iv_change;
    private LinearLayout ll_time_pick_back;
    /**
     * Reassigned each time either time row is tapped; a submit handler dismisses whatever window
     * this field holds when its button is pressed.
     */
    private SelectPopupWindow selectDateWindow;
    private SelectPopupWindow busAgePopupWindow;
    /**
     * Built once in initView and handed to every new bus age popup, so its adapter and item
     * listener are set up only once.
     */
    private ListView listView;
    private BusAgePickAdapter adapter;
    private ScrollView sv_content;
    /**
     * Single pattern for every time shown on screen, precise to the minute; all parsing in the
     * listeners uses it, so row text in any other form fails to parse.
     */
    private SimpleDateFormat sDateFormat;
    /**
     * Main-thread handler used only to defer scrolling until the invoice row has been laid out.
     */
    private Handler handler = new Handler();
    /**
     * isOk1 means the passenger count is non-empty, isOk2 the bus count, isOk3 that a title is
     * present or no invoice is wanted. They are boxed, so initData must set them before any
     * listener unboxes them.
     */
    private Boolean isOk1, isOk2, isOk3;//编辑页是否符合规定
    /**
     * True for one way, or when no charter type is stored; the departure picker then leaves the
     * return time alone.
     */
    private Boolean isSingleTrip; // 标示是否为单程车

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chartered_bus_step2_layout);
        initView();
        initData();
        // Because listeners are attached last, initData's cb_1.setChecked does not clear the
        // stored invoice title and its radio setChecked calls do not rewrite the charter type.
        initEevent();
    }

    /**
     * rl_top_bar is kept in a field so initEevent can attach the back touch listener to it.
     */
    private void initTopBar() {
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText(getResources().getString(R.string.tv_charter_bus));
    }

    /**
     * Restores the form from the bean and derives the flags and next-button state from the bean's
     * values, not from the views.
     */
    private void initData() {
        isOk1 = false;
        isOk2 = false;
        isOk3 = true;
        isSingleTrip = true;
        ll_next.setEnabled(false);
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        // Current time, shown in either time row that has no stored value.
        String date = sDateFormat.format(calendar.getTime());

        // Passengers and buses count as filled when their stored strings are non-null and
        // non-empty; whitespace alone counts as filled.
        isOk1 = IApplication.charterBusInfoBean.getTotalPeople() != null
                && !"".equals(IApplication.charterBusInfoBean.getTotalPeople());
        isOk2 = IApplication.charterBusInfoBean.getTotalBus() != null
                && !"".equals(IApplication.charterBusInfoBean.getTotalBus());
        // The invoice branch below may disable the button again when an invoice is wanted but its
        // title is missing.
        if (isOk1 && isOk2)
            ll_next.setEnabled(true);
        // Charter type codes are 1 for one way, 2 for return trip and 3 for whole day. Any other
        // value checks no button, keeps isSingleTrip true and leaves the return row as the layout
        // sets it.
        if ("1".equals(IApplication.charterBusInfoBean.getCharterType())) {
            rb_single.setChecked(true);
            ll_time_pick_back.setVisibility(View.GONE);
            iv_change.setVisibility(View.GONE);
            isSingleTrip = true;
        } else if ("2".equals(IApplication.charterBusInfoBean.getCharterType())) {
            rb_return.setChecked(true);
            ll_time_pick_back.setVisibility(View.VISIBLE);
            iv_change.setVisibility(View.VISIBLE);
            isSingleTrip = false;
        } else if ("3".equals(IApplication.charterBusInfoBean.getCharterType())) {
            rb_one_day.setChecked(true);
            ll_time_pick_back.setVisibility(View.VISIBLE);
            iv_change.setVisibility(View.VISIBLE);
            isSingleTrip = false;
        }
        // Invoice codes are 0 for no invoice and 1 for invoice wanted; any other value leaves
        // isOk3 true and the checkbox and invoice row untouched.
        if ("0".equals(IApplication.charterBusInfoBean.getIsBill())) {//不要发票
            isOk3 = true;
            cb_1.setChecked(false);
            ll_invoice_title.setVisibility(View.GONE);
        } else if ("1".equals(IApplication.charterBusInfoBean.getIsBill())) {//要发票
            cb_1.setChecked(true);
            isOk3 = IApplication.charterBusInfoBean.getInvoiceTitle() != null
                    && !"".equals(IApplication.charterBusInfoBean.getInvoiceTitle());
            ll_invoice_title.setVisibility(View.VISIBLE);
            if (isOk1 && isOk2 && isOk3)
                ll_next.setEnabled(true);
            else {
                ll_next.setEnabled(false);
                // With the title missing, the screen scrolls to the bottom to bring the empty
                // invoice field into view; the 50 ms delay gives the layout time to include the
                // row made visible above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv_content.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 50);
            }
        }
        // These setText calls run before the TextWatchers exist, so the flags computed above
        // stand.
        et_total_people.setText(IApplication.charterBusInfoBean.getTotalPeople());
        et_bus_nums.setText(IApplication.charterBusInfoBean.getTotalBus());
        // When the bean holds no time, both rows start at the current time; otherwise the saved
        // text is shown as is.
        tv_departure_time.setText(IApplication.charterBusInfoBean.getDepartureTime() == null ? date
                : IApplication.charterBusInfoBean.getDepartureTime());
        tv_departure_time_back
                .setText(IApplication.charterBusInfoBean.getReturnTime() == null ? date
                        : IApplication.charterBusInfoBean.getReturnTime());
        // With no stored bus age the row shows the unlimited choice, the first entry of the bus
        // age list.
        tv_bus_age.setText(IApplication.charterBusInfoBean.getBusAge() == null ? getResources().getString(
                R.string.unlimited)
                : IApplication.charterBusInfoBean.getBusAge());
        et_invoice_title.setText(IApplication.charterBusInfoBean.getInvoiceTitle());
    }

    /**
     * Wires every interactive view; the listeners read and write the isOk flags, isSingleTrip and
     * the shared bean.
     */
    private void initEevent() {
        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is filled after startActivity returns; the next activity is created
                // only after this handler finishes on the main thread, so it sees these values.
                // Charter type and invoice choice are not copied here because their own listeners
                // already wrote them.
                Intent intent = new Intent(CharteredBusStep2Activity.this, CharteredBusStep3Activity.class);
                startActivity(intent);
                IApplication.charterBusInfoBean.setTotalPeople(et_total_people.getText().toString());
                IApplication.charterBusInfoBean.setTotalBus(et_bus_nums.getText().toString());
                IApplication.charterBusInfoBean.setDepartureTime(tv_departure_time.getText().toString());
                IApplication.charterBusInfoBean.setReturnTime(tv_departure_time_back.getText().toString());
                IApplication.charterBusInfoBean.setBusAge(tv_bus_age.getText().toString());
                IApplication.charterBusInfoBean.setInvoiceTitle(et_invoice_title.getText().toString());
            }
        });

        rg_charter_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is identified by comparing the button's label to string resources,
                // not by checkedId, so the labels in the layout must match those strings exactly.
                RadioButton checkRadioButton = (RadioButton) group.findViewById(checkedId);
                if (getResources().getString(R.string.single_trip).equals(checkRadioButton.getText())) {
                    IApplication.charterBusInfoBean.setCharterType("1");
                    ll_time_pick_back.setVisibility(View.GONE);
                    iv_change.setVisibility(View.GONE);
                    isSingleTrip = true;
                } else if (getResources().getString(R.string.come_and_go).equals(checkRadioButton.getText())) {
                    IApplication.charterBusInfoBean.setCharterType("2");
                    ll_time_pick_back.setVisibility(View.VISIBLE);
                    iv_change.setVisibility(View.VISIBLE);

                    // Switching to a two-time type re-checks the pair. A result of 1 from
                    // TimeTool.compareDate(departure, return) is treated as departure later than
                    // return, and the return time is then set equal to the departure. For example,
                    // departure 10:30 and return 09:00 on the same day leave both rows at 10:30.
                    String tempDate = tv_departure_time.getText().toString();
                    String tempDateBack = tv_departure_time_back.getText().toString();
                    try {
                        Date d1 = sDateFormat.parse(tempDate);
                        Date d2 = sDateFormat.parse(tempDateBack);
                        int result = TimeTool.compareDate(d1, d2);
                        if (result == 1) {// 出发时间已选择比返回时间晚
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(d1);
                            tv_departure_time_back.setText(sDateFormat.format(calendar.getTime()));
                        }
                    } catch (ParseException e) {
                        // Unparseable text leaves both rows as they are.
                        e.printStackTrace();
                    }
                    isSingleTrip = false;
                }

                else if (getResources().getString(R.string.chartered_bus_with_whole_day).equals(
                        checkRadioButton.getText())) {
                    // Same departure-versus-return check as the return-trip branch.
                    IApplication.charterBusInfoBean.setCharterType("3");
                    ll_time_pick_back.setVisibility(View.VISIBLE);
                    iv_change.setVisibility(View.VISIBLE);

                    String tempDate = tv_departure_time.getText().toString();
                    String tempDateBack = tv_departure_time_back.getText().toString();
                    try {
                        Date d1 = sDateFormat.parse(tempDate);
                        Date d2 = sDateFormat.parse(tempDateBack);
                        int result = TimeTool.compareDate(d1, d2);
                        if (result == 1) {// 出发时间已选择比返回时间晚
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(d1);
                            tv_departure_time_back.setText(sDateFormat.format(calendar.getTime()));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    isSingleTrip = false;
                }
            }
        });

        ll_time_pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh popup and fresh pickers are inflated on every tap, so nothing from an
                // earlier pick carries over except through the text rows.
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dateView = inflater.inflate(R.layout.alert_dialog, null);
                selectDateWindow = new SelectPopupWindow(CharteredBusStep2Activity.this, dateView);
                selectDateWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                Button btn_sumbmit = (Button) dateView.findViewById(R.id.btn_sumbmit);
                final TimePicker timePicker = (TimePicker) dateView.findViewById(R.id.bus_timePicker);
                final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.bus_datePicker);

                try {
                    Calendar mCalendar = Calendar.getInstance();
                    // Pickers start at the shown departure time; if that text fails to parse, a
                    // toast is shown and the pickers are not set.
                    mCalendar.setTime(sDateFormat.parse(tv_departure_time.getText().toString()));
                    timePicker.setCalendar(mCalendar);
                    datePicker.setCalendar(mCalendar);
                } catch (ParseException e) {
                    ToastUtil.doToast(CharteredBusStep2Activity.this,
                            getResources().getString(R.string.date_format_incorrect));
                }

                btn_sumbmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from now and overwrites year, month, day, hour and minute;
                        // seconds are dropped when the result is formatted.
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
                        mCalendar.set(Calendar.MINUTE, timePicker.getMinute());
                        mCalendar.set(Calendar.YEAR, datePicker.getYear());
                        mCalendar.set(Calendar.MONTH, datePicker.getMonth());
                        mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());

                        // Only with a return row in use: if compareDate(return, new departure) is
                        // -1, treated as return earlier, the return time is moved up to the new
                        // departure. So moving departure from 08:00 to 11:00 past a 10:00 return
                        // makes both 11:00, while a later return is kept.
                        if (!isSingleTrip) {
                            String time = tv_departure_time_back.getText().toString();
                            try {
                                Date d1 = sDateFormat.parse(time);
                                if (TimeTool.compareDate(d1, mCalendar.getTime()) == -1) { // 返回时间早于出发时间时再修改
                                    tv_departure_time_back.setText(sDateFormat.format(mCalendar.getTime()));
                                }
                            } catch (ParseException e) {
                                ToastUtil.doToast(CharteredBusStep2Activity.this,
                                        getResources().getString(R.string.date_format_incorrect));
                            }
                        }

                        // Departure is written after the return adjustment; if the return time
                        // failed to parse, the toast appears but the new departure is still
                        // applied.
                        tv_departure_time.setText(sDateFormat.format(mCalendar.getTime()));
                        selectDateWindow.dismiss();
                    }
                });
            }
        });

        ll_time_pick_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dateView = inflater.inflate(R.layout.alert_dialog, null);
                selectDateWindow = new SelectPopupWindow(CharteredBusStep2Activity.this, dateView);
                selectDateWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                Button btn_sumbmit = (Button) dateView.findViewById(R.id.btn_sumbmit);
                final TimePicker timePicker = (TimePicker) dateView.findViewById(R.id.bus_timePicker);
                final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.bus_datePicker);

                try {
                    Calendar mCalendar = Calendar.getInstance();
                    // Prefilled from the current return time, with the same parse handling as the
                    // departure picker.
                    mCalendar.setTime(sDateFormat.parse(tv_departure_time_back.getText().toString()));
                    timePicker.setCalendar(mCalendar);
                    datePicker.setCalendar(mCalendar);
                } catch (ParseException e) {
                    ToastUtil.doToast(CharteredBusStep2Activity.this,
                            getResources().getString(R.string.date_format_incorrect));
                }

                btn_sumbmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
                        mCalendar.set(Calendar.MINUTE, timePicker.getMinute());
                        mCalendar.set(Calendar.YEAR, datePicker.getYear());
                        mCalendar.set(Calendar.MONTH, datePicker.getMonth());
                        mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());

                        // Here a new return time is rejected rather than adjusted. If departure
                        // compares as later (result 1), a toast is shown, and returning before
                        // dismiss keeps the popup open for another pick. Equal times are accepted,
                        // and if the departure text fails to parse the check is skipped and the
                        // pick is accepted.
                        String time = tv_departure_time.getText().toString();
                        try {
                            Date d1 = sDateFormat.parse(time);
                            int result = TimeTool.compareDate(d1, mCalendar.getTime());
                            if (result == 1) {
                                ToastUtil.doToast(CharteredBusStep2Activity.this,
                                        getResources().getString(R.string.return_time_later_than_departure));
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        tv_departure_time_back.setText(sDateFormat.format(mCalendar.getTime()));
                        selectDateWindow.dismiss();
                    }
                });
            }
        });

        ll_bus_age_pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap wraps the same listView in a new popup; the item listener dismisses
                // whichever popup this field holds.
                busAgePopupWindow = new SelectPopupWindow(CharteredBusStep2Activity.this, listView);
                busAgePopupWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking asks for an invoice, so the title is cleared and isOk3 dropped, keeping
                // the next button disabled until a title is typed. Clearing the text also fires
                // the invoice TextWatcher, which reaches the same false value.
                if (isChecked) {// 勾选选中
                    isOk3 = false;
                    et_invoice_title.setText("");
                    changeButtonState();
                    IApplication.charterBusInfoBean.setIsBill("1");
                    ll_invoice_title.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the invoice row has become visible, bringing
                    // the title field into view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sv_content.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else { // 反选
                    // Unchecking satisfies isOk3 at once; any typed title stays in the field and
                    // is still saved to the bean later.
                    IApplication.charterBusInfoBean.setIsBill("0");
                    isOk3 = true;
                    changeButtonState();
                    ll_invoice_title.setVisibility(View.GONE);
                }
            }
        });
        rl_top_bar.setOnTouchListener(new ComeBackListener());

        et_total_people.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both counts are re-read on each change, so the two flags always reflect both
                // fields; only emptiness is checked, not whether the text is a number.
                String temp = s.toString();
                isOk1 = !"".equals(temp);
                isOk2 = !"".equals(et_bus_nums.getText().toString());
                changeButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_bus_nums.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                isOk2 = !"".equals(temp);
                isOk1 = !"".equals(et_total_people.getText().toString());
                changeButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // isOk3 follows whether the title is empty; the checkbox listener overrides it when the
        // invoice is turned off.
        et_invoice_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if ("".equals(text)) {
                    isOk3 = false;
                    changeButtonState();
                } else {
                    isOk3 = true;
                    changeButtonState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the strings built in initView, so the chosen text is what is shown and
                // later saved as the bus age.
                String content = (String) adapter.getItem(position);
                tv_bus_age.setText(content);
                busAgePopupWindow.dismiss();
            }
        });
    }

    /**
     * Must run first: every view field used by initData and initEevent is assigned here.
     */
    private void initView() {
        initTopBar();
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        rg_charter_type = (RadioGroup) findViewById(R.id.rg_charter_type);
        rb_single = (RadioButton) findViewById(R.id.rb_single);
        rb_return = (RadioButton) findViewById(R.id.rb_return);
        rb_one_day = (RadioButton) findViewById(R.id.rb_one_day);
        ll_time_pick = (LinearLayout) findViewById(R.id.ll_time_pick);
        ll_bus_age_pick = (LinearLayout) findViewById(R.id.ll_bus_age_pick);
        et_total_people = (EditText) findViewById(R.id.et_total_people);
        et_bus_nums = (EditText) findViewById(R.id.et_bus_nums);
        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        tv_departure_time = (TextView) findViewById(R.id.tv_departure_time);
        ll_time_pick_back = (LinearLayout) findViewById(R.id.ll_time_pick_back);
        tv_departure_time_back = (TextView) findViewById(R.id.tv_departure_time_back);
        tv_bus_age = (TextView) findViewById(R.id.tv_bus_age);
        iv_change = (ImageView) findViewById(R.id.iv_change);
        ll_invoice_title = (LinearLayout) findViewById(R.id.ll_invoice_title);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        et_invoice_title = (EditText) findViewById(R.id.et_invoice_title);

        // The bus age list is created in code rather than in the layout and shown inside
        // SelectPopupWindow; its entries are the unlimited choice followed by the one-, three- and
        // five-year limits.
        listView = new ListView(this);
        listView.setSelector(R.drawable.list_background);
        listView.setCacheColorHint(getResources().getColor(R.color.white));
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.unlimited));
        list.add(getResources().getString(R.string.within_one_year));
        list.add(getResources().getString(R.string.within_3_year));
        list.add(getResources().getString(R.string.within_5_year));
        adapter = new BusAgePickAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * Saves the same six values as the next button, so the form keeps them across leaving and
     * reopening this screen; the null check guards the bean here, while initData relies on it
     * being set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (IApplication.charterBusInfoBean != null) {
            IApplication.charterBusInfoBean.setTotalPeople(et_total_people.getText().toString());
            IApplication.charterBusInfoBean.setTotalBus(et_bus_nums.getText().toString());
            IApplication.charterBusInfoBean.setDepartureTime(tv_departure_time.getText().toString());
            IApplication.charterBusInfoBean.setReturnTime(tv_departure_time_back.getText().toString());
            IApplication.charterBusInfoBean.setBusAge(tv_bus_age.getText().toString());
            IApplication.charterBusInfoBean.setInvoiceTitle(et_invoice_title.getText().toString());
        }
    }
    /**
     * The one place where the next button's state is derived from all three flags; every listener
     * that changes an isOk flag calls it.
     */
    private void changeButtonState() {
        if (isOk1 && isOk2 && isOk3)
            ll_next.setEnabled(true);
        else
            ll_next.setEnabled(false);
    }
}
