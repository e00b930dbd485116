/*
 * Gender picker dialog with two radio buttons. It starts with the button matching the passed sex
 * string checked and reports the current choice to a submit listener on confirm. onCreate inflates
 * the layout, looks up the views, preselects a button, then wires the listeners. That order is
 * needed because the later steps use the fields initView sets. The selection is kept in sex, which
 * each radio change overwrites with the checked button's label.
 */
package syvevo.zxbs.utils;

import syvevo.zxbs.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 修改性别弹出框
 */
public class GenderSelectDialog extends Dialog {

	private Context context;
	private RadioGroup rdgGender;
	private RadioButton btn_0;
	private RadioButton btn_2;
	private Button btn_confirm;
	private Button btn_cancel;
	private String sex;
	private DialogCancelInterface cancelListener;
	private DialogSubmitInterface submitListener;
	
	public GenderSelectDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public GenderSelectDialog(Context context, String sex) {
		super(context, R.style.mystyle);
		this.context = context;
		this.sex = sex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gender_select_dialog_view);
		
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		rdgGender = (RadioGroup) findViewById(R.id.bus_changegender_group);
		btn_0 = (RadioButton) findViewById(R.id.btn_0);
		btn_2 = (RadioButton) findViewById(R.id.btn_2);
		btn_confirm = (Button) findViewById(R.id.confirm_btn);
		btn_cancel = (Button) findViewById(R.id.cancel_btn);
	}
	
	private void initData() {
		String male = context.getResources().getString(R.string.bus_gender_male);
		String female = context.getResources().getString(R.string.bus_gender_female);
		
		// sex is compared against the localized male and female strings. If it matches neither,
		// for example when it is null from the one-argument constructor, no button is checked.
		if(male != null && !"".equals(male) && male.equals(sex)) {
			btn_0.setChecked(true);
		} else if(female != null && !"".equals(female) && female.equals(sex)) {
			btn_2.setChecked(true);			
		}
	}
	
	private void initEvent() {
		rdgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is read back from the group, and that button's text becomes the
				// new sex, so the value reported is the visible label.
				int rbId = group.getCheckedRadioButtonId(); //得到选择项radioButton的id
				RadioButton rb = (RadioButton) findViewById(rbId); //得到RadioButton
				sex = rb.getText().toString();
			}
		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the user confirms without changing the selection, the initial sex passed to
				// the constructor is reported unchanged.
				submitListener.dialogSubmitCallback(sex);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelListener.dialogCancelCallback();
			}
		});
	}
	
	public interface DialogSubmitInterface{
    	public void dialogSubmitCallback(String sex);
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
