/*
 * Builds a styled alert dialog eagerly in its constructors. Each constructor inflates its own
 * layout, fills in the title and message, sizes the window and wires the button clicks before show
 * is called. The two-button form shows cancel and confirm labels taken from text1 and text2. The
 * one-button form routes its only button to either listener depending on flag. Listener fields are
 * read when a button is clicked, so setSubmitListener or setCancelListener may be called after
 * construction but before the user taps.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.R;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框
 * <p>
 * 包括一个title一个ContentView
 * 
 */
public class DialogUtil extends Dialog {

    private DialogCancelInterface cancelListener;
    
    private DialogSubmitInterface submitListener;

    /**
     * 带取消和确定两个按钮的提示框
     * 
     * @param context
     * @param title
     * @param content
     * @param text1 取消按钮文字，为空时隐藏取消按钮
     * @param text2 确定按钮文字
     */
    public DialogUtil(Context context, String title ,String content ,String text1,String text2) {
        super(context, R.style.mystyle);
        // The layout is inflated with no parent and then set as the dialog's content, so the views
        // below can be looked up right away instead of waiting for onCreate.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.bus_alert_dialog, null);
        setContentView(contentView);

		TextView tvTitle = (TextView) contentView.findViewById(R.id.bus_dialog_title);
		TextView tvContent = (TextView) contentView.findViewById(R.id.bus_dialog_content);
		TextView tvCancel = (TextView) contentView.findViewById(R.id.bus_dialog_cancel);
		TextView tvSubmit = (TextView) contentView.findViewById(R.id.bus_dialog_submit);
		LinearLayout layout_top = (LinearLayout) contentView.findViewById(R.id.layout_top);
		if(title != null && title.length() > 0) {
			tvTitle.setText(title);
		} else {
			// Hiding the whole top container, not just the text view, collapses the title area
			// when no title is given.
			layout_top.setVisibility(View.GONE);
		}
		// A null or empty text1 hides cancel and leaves a single confirm button; a null text2
		// keeps whatever text the layout gives the confirm view.
		if(text1 == null || text1.length() == 0) {
			tvCancel.setVisibility(View.GONE);
		}
		if(text1 != null) {
			tvCancel.setText(text1);
		}
		if(text2 != null) {
			tvSubmit.setText(text2);
		}
		tvContent.setText(content);
		
		Window dialogWindow = this.getWindow();
		WindowManager m = this.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The width is 85% of the display width, truncated to int: a 1080-pixel-wide screen gives
		// 918, and a 720-pixel one gives 612.
		p.width = (int)(d.getWidth() * 0.85); // 宽度设置为屏幕宽度的0.85
		dialogWindow.setAttributes(p);
		
		tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelListener.dialogCancelCallback();
			}
		});
		
		tvSubmit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitListener.dialogSubmitCallback();
			}
		});
    }
    
    /**
     * 只有一个按钮的提示框
     * 
     * @param context
     * @param title
     * @param content
     * @param text2
     * @param flag 为true时按钮回调确定，否则回调取消
     */
    public DialogUtil(Context context, String title ,String content ,String text2,boolean flag) {
        super(context, R.style.mystyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.bus_alert_det_dialog, null);
        setContentView(contentView);

		TextView tvTitle = (TextView) contentView.findViewById(R.id.bus_dialog_title);
		TextView tvContent = (TextView) contentView.findViewById(R.id.bus_dialog_content);
		TextView tvSubmit = (TextView) contentView.findViewById(R.id.bus_dialog_submit);
		if(title != null && title.length() > 0) {
			tvTitle.setText(title);
		} else {
			// Unlike the two-button form, this layout hides only the title text view.
			tvTitle.setVisibility(View.GONE);
		}
		tvContent.setText(content);

		Window dialogWindow = this.getWindow();
		WindowManager m = this.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int)(d.getWidth() * 0.85); // 宽度设置为屏幕宽度的0.85
		dialogWindow.setAttributes(p);

		// A true flag routes the single button to the submit listener and a false flag to the
		// cancel listener, so only that one listener needs to be set.
		if(flag) {
			tvSubmit.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitListener.dialogSubmitCallback();
				}
			});
		} else {
			tvSubmit.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelListener.dialogCancelCallback();
				}
			});
		}
    }
    
    public interface DialogSubmitInterface{
    	public void dialogSubmitCallback();
    }
    public final void setSubmitListener(DialogSubmitInterface submitListener){
    	this.submitListener = submitListener;
    }
    
    public interface DialogCancelInterface{
    	public void dialogCancelCallback();
    }
    public final void setCancelListener(DialogCancelInterface cancelListener){
    	this.cancelListener = cancelListener;
    }
}
