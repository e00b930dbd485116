/*
 * Themed confirm dialog whose constructors only store the title, message and cancel flag; onCreate
 * applies them to the inflated layout when the dialog is first shown. Button clicks are forwarded
 * to the submit and cancel listeners given through the setters. These listeners are read at click
 * time, so they may be set any time before a click but must be non-null by then. An empty or null
 * title hides the title view, and the constructors that take no title leave both title and message
 * null.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 提示对话框
 * <p>
 * 包括一个title一个ContentView
 * 
 */
public class CustomDialog extends Dialog {
	
    private TextView titleTv;
    private TextView contentTv;
    private Button confirmBtn, cancelBtn;
    private Context context;
    
    private DialogCancelInterface cancelListener;
    private DialogSubmitInterface submitListener;
    private String title;
    private String content;
    /**
     * Defaults to true, so every constructor except the boolean one shows the cancel button.
     */
    private boolean hasCancel = true;
    public final static int TOAST_TIME = 1000;

    
	public CustomDialog(Context context) {
    	super(context,R.style.SyvevoDialog);
    	this.context = context;
    }
    
    public CustomDialog(Context context, String title, String content, String text1, String text2) {
    	super(context,R.style.mystyle);
    	this.context = context;
    	this.title = title;
    	this.content = content;
    }
    
    /**
     * hasCancel为false时只显示确定按钮
     */
    public CustomDialog(Context context, String title, String content, boolean hasCancel) {
    	// Delegates context, style, title and message to the five-argument constructor, then
    	// replaces the default true.
    	this(context, title, content, null, null);
    	this.hasCancel = hasCancel;
    }
    
    public CustomDialog(Context context, int theme, int dialogType) {
    	super(context, theme);
    	this.context = context;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog);
        
		titleTv = (TextView) findViewById(R.id.custom_dialog_title);
		contentTv = (TextView) findViewById(R.id.custom_dialog_content);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);
		
		if (title != null && title.length() > 0) {
			titleTv.setText(title);
		} else {
			titleTv.setVisibility(View.GONE);
		}
		contentTv.setText(content);
		// The confirm button is always shown; only cancel can be hidden.
		if (!hasCancel) {
			cancelBtn.setVisibility(View.GONE);
		}
		
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelListener.dialogCancelCallback();
			}
		});
		
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitListener.dialogSubmitCallback();
			}
		});
	}
	
	public interface DialogSubmitInterface{
    	public void dialogSubmitCallback();
    }
    public final void setSubmitListener(DialogSubmitInterface submitListener){
    	this.submitListener = submitListener;
    }
    /**
     * Has the same effect as setSubmitListener: both write the one submit listener field.
     */
    public final void setDialogListener(DialogSubmitInterface submitListener){
    	this.submitListener = submitListener;
    }
    
    public interface DialogCancelInterface{
    	public void dialogCancelCallback();
    }
    public final void setCancelListener(DialogCancelInterface cancelListener){
    	this.cancelListener = cancelListener;
    }
}
