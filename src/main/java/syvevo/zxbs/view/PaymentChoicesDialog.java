/*
 * A bottom-anchored dialog that offers WeChat and Alipay payment rows. The "type" argument picks
 * its content: TYPE_TRAN_SHIP shows a sentence built from price, date, start and end, and any
 * other type shows only the price. A pick reaches the row's own listener (PayListener for WeChat,
 * ChoiceListener for Alipay) and OnPayListener, which gets the type and pay type for either row.
 * On dismiss, picked decides whether OnCancelPayListener fires and is then reset. Many setters are
 * aliases for one another.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.utils.ScreenUtils;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaymentChoicesDialog extends DialogFragment {

    /**
     * Called only by the WeChat row, with no arguments.
     */
    PayListener payListener;
    /**
     * Called only by the Alipay row, with no arguments.
     */
    ChoiceListener choiceListener;
    private DismissListener dismissListener;
    // The listener API of other screens: one pay listener for both rows, a cancel listener for a
    // close without a pick, and a close listener for every close.
    private OnPayListener onPayListener;
    private OnCancelPayListener onCancelPayListener;
    private OnCloseListener onCloseListener;
    /**
     * Set by either row's click, and read and cleared in onDismiss, so each closing reports a
     * cancel at most once.
     */
    private boolean picked;
    private int type;

    /**
     * TYPE_TRAN_SHIP is the one type with its own content. The PAY_TYPE values are what
     * OnPayListener receives as payType.
     */
    public static final int TYPE_TRAN_SHIP = 3;
    public static final int PAY_TYPE_WEIXIN = 1;
    public static final int PAY_TYPE_ALIPAY = 2;

    /**
     * The row handlers do not close the dialog, so the caller dismisses it after a pick.
     */
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Without arguments the type is 0.
        type = bundle != null ? bundle.getInt("type") : 0;

        //1.加载布局文件
        View view = inflater.inflate(R.layout.dialog_payment_choices_layout, container, false);

        //01.微信支付选项
        LinearLayout weiXinAPy = (LinearLayout) view.findViewById(R.id.ll_weixin_apy);
        weiXinAPy
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picked = true;
                        if (payListener != null) {
                            payListener.onPay();
                        }
                        if (onPayListener != null) {
                            onPayListener.onPay(type, PAY_TYPE_WEIXIN);
                        }
                    }
                });

        //02.支付宝支付选项
        LinearLayout aliPay = (LinearLayout) view.findViewById(R.id.ll_zhi_fu_bao_pay);
        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picked = true;
                if (choiceListener != null) {
                    choiceListener.onChoice();
                }
                if (onPayListener != null) {
                    onPayListener.onPay(type, PAY_TYPE_ALIPAY);
                }
            }
        });

        //03.对话框内容
        if (bundle != null) {

            // Reached only when arguments were given; without them neither content stub is
            // inflated and the dialog shows only the two rows.
            String price = bundle.getString("price");
            String date;

            switch (type) {

                case TYPE_TRAN_SHIP:
                    date = bundle.getString("date");

                    String start = bundle.getString("start");
                    String end = bundle.getString("end");

                    ViewStub contentStub = (ViewStub) view.findViewById(R.id.vs_tran_ship_content);
                    // The stub is inflated first because tv_content_1 exists only after inflation.
                    // The values go into the markup unchanged, in green between grey fixed words.
                    contentStub.inflate();

                    TextView contentTextView = (TextView) view.findViewById(R.id.tv_content_1);
                    contentTextView
                            .setText(Html
                                    .fromHtml("<font size=\"3\" color=\"#939393\">您即将支付</font>" +
                                            "<font size=\"3\" color=\"#2FB990\">" + price + "</font>" +
                                            "<font size=\"3\" color=\"#939393\">元购买</font>" +
                                            "<font size=\"3\" color=\"#2FB990\">" + date + "</font>" +
                                            "<font size=\"3\" color=\"#939393\">从</font>" +
                                            "<font size=\"3\" color=\"#2FB990\">" + start + "</font>" +
                                            "<font size=\"3\" color=\"#939393\">—</font>" +
                                            "<font size=\"3\" color=\"#2FB990\">" + end + "</font>" +
                                            "<font size=\"3\" color=\"#939393\">的接驳线车票。</font>"));
                    break;

                default:
                    ViewStub workPayContent = (ViewStub) view.findViewById(R.id.vs_work_charter_content);
                    // Any type other than TYPE_TRAN_SHIP, including 0, uses this stub with the
                    // price alone.
                    workPayContent.inflate();
                    TextView priceText = (TextView) view.findViewById(R.id.tv_price);
                    priceText.setText(price);
                    break;
            }
        }

        return view;
    }

    /**
     * setStyle has to run before the dialog is created, which happens after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_guide);
    }

    /**
     * Window settings are applied on every resume, when getDialog() already exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyWindowSize();
    }


    private void applyWindowSize() {

        // The window sits at the bottom at full screen width, with a transparent background so
        // only the layout's own drawing shows. Its height stays as the attributes had it.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);

        ColorDrawable colorDrawable = new ColorDrawable(0);
        window.setBackgroundDrawable(colorDrawable);

        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = (int) ScreenUtils.getScreenWidth(getActivity());
        window.setAttributes(windowParams);
    }

    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }

    public void setChoiceListener(ChoiceListener listener) {
        this.choiceListener = listener;
    }

    public void setDismissListener(DismissListener listener) {

        this.dismissListener = listener;
    }

    /**
     * The dismiss listener runs first, then a cancel report if no row was picked, then the reset
     * of picked, then the close listener. Picking Alipay and closing gives onPay(type, 2),
     * onDismissed, no cancel, then onClose(type).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        if (!picked && onCancelPayListener != null) {
            onCancelPayListener.onCancelPay(type);
        }
        picked = false;
        if (onCloseListener != null) {
            onCloseListener.onClose(type);
        }
    }

    /** Same as setChoiceListener (the Alipay row). */
    public void setOnSelectListener(ChoiceListener listener) {
        setChoiceListener(listener);
    }

    /** Same as setPayListener (the WeChat row). */
    public void setOnConfirmListener(PayListener listener) {
        setPayListener(listener);
    }

    /** Same as setDismissListener. */
    public void setOnDismissListener(DismissListener listener) {
        setDismissListener(listener);
    }

    /** Either row: onPay gets the dialog type and PAY_TYPE_WEIXIN or PAY_TYPE_ALIPAY. */
    public void setOnPayListener(OnPayListener listener) {
        this.onPayListener = listener;
    }

    /**
     * Same as setOnPayListener. It takes an OnPayListener, unlike setOnConfirmListener, which
     * takes a PayListener.
     */
    public void setConfirmListener(OnPayListener listener) {
        setOnPayListener(listener);
    }

    /**
     * Same as setOnPayListener.
     */
    public void setPayChoiceSuccessListener(OnPayListener listener) {
        setOnPayListener(listener);
    }

    /** The dialog was closed without a row being picked. */
    public void setOnCancelPayListener(OnCancelPayListener listener) {
        this.onCancelPayListener = listener;
    }

    /**
     * Same as setOnCancelPayListener.
     */
    public void setCancelListener(OnCancelPayListener listener) {
        setOnCancelPayListener(listener);
    }

    /**
     * Same as setOnCancelPayListener.
     */
    public void setPayChoiceFailListener(OnCancelPayListener listener) {
        setOnCancelPayListener(listener);
    }

    /** The dialog was closed, picked or not. */
    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public interface PayListener {
        void onPay();
    }

    public interface ChoiceListener {
        void onChoice();
    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * type is the dialog's argument type, and payType is PAY_TYPE_WEIXIN or PAY_TYPE_ALIPAY.
     */
    public interface OnPayListener {
        void onPay(int type, int payType);
    }

    /**
     * Receives the type of the dialog that closed without a pick.
     */
    public interface OnCancelPayListener {
        void onCancelPay(int type);
    }

    public interface OnCloseListener {
        void onClose(int type);
    }
}
