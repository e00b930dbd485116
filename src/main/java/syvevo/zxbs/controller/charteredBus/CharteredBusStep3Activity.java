/*
 * Collects the charter contact name and phone number and keeps them in the shared static
 * IApplication.charterBusInfoBean, so they survive leaving and reopening this screen. onCreate
 * finds the views first, because initData and initEevent both use the fields that initView fills.
 * initData then restores the saved values and sets the initial state of the next button, and
 * initEevent attaches the listeners. The text watchers keep next enabled only while the name is
 * non-empty and the number has at least seven characters. Tapping next opens the preview screen
 * and writes the typed values into the bean, and onDestroy writes them again.
 */
package syvevo.zxbs.controller.charteredBus;

import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CharterBusInfoBean;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CharteredBusStep3Activity extends BaseActivity{

	private RelativeLayout rl_top_bar;
	private LinearLayout ll_next;
	private TextView tv_charter_protocol;
	private EditText et_contact, et_tel_num ;
	private TextView tv_middle_title;
	/**
	 * Validity flags, isOk1 for the name and isOk2 for the phone number; each watcher refreshes
	 * both of them before it sets the next button's state.
	 */
	private Boolean isOk1,isOk2;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartered_bus_step3_layout);
		initView();
		initData();
		initEevent();
	}



	/**
	 * Runs before the watchers are attached, so the setText calls at its end do not fire them; the
	 * button state has to be computed here from the bean's stored values instead.
	 */
	private void initData() {
		isOk1 = false;
		isOk2 = false;
		ll_next.setEnabled(false);
		tv_charter_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	
		// On a first visit an empty bean is created and next stays disabled; on a return visit the
		// stored values are checked again.
		if(IApplication.charterBusInfoBean == null){
			IApplication.charterBusInfoBean = new CharterBusInfoBean();
		}else{
			Boolean bothNotNull = IApplication.charterBusInfoBean.getContactName()!=null && IApplication.charterBusInfoBean.getContactTel()!=null;
			Boolean bothNotEmpty = !"".equals(IApplication.charterBusInfoBean.getContactName()) && !"".equals(IApplication.charterBusInfoBean.getContactTel());
			Boolean telLongEnough = false;
			// More than six characters is the same seven-character minimum the phone watcher uses:
			// a stored "123456" keeps next disabled, while "1234567" with a stored name enables
			// it.
			if(IApplication.charterBusInfoBean.getContactTel()!=null&&IApplication.charterBusInfoBean.getContactTel().length()>6){
				telLongEnough = true;
			}
			isOk1 = IApplication.charterBusInfoBean.getContactName()!=null && !"".equals(IApplication.charterBusInfoBean.getContactName());
			isOk2 = IApplication.charterBusInfoBean.getContactTel()!=null && !"".equals(IApplication.charterBusInfoBean.getContactTel());
			if(bothNotNull && bothNotEmpty && telLongEnough){
				ll_next.setEnabled(true);
			}
		}
		et_contact.setText(IApplication.charterBusInfoBean.getContactName());
		et_tel_num.setText(IApplication.charterBusInfoBean.getContactTel());
	}



	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.tv_charter_bus));
	}



	private void initEevent() {		
		ll_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity only queues the launch, and the new screen is created after this
				// handler returns, so the bean already holds the typed values by then.
				Intent intent = new Intent(CharteredBusStep3Activity.this,CharteredBusPreviewActivity.class);
				startActivity(intent);
				IApplication.charterBusInfoBean.setContactName(et_contact.getText().toString());
				IApplication.charterBusInfoBean.setContactTel(et_tel_num.getText().toString());
			}
		});
		
		rl_top_bar.setOnTouchListener(new ComeBackListener());
		
		et_contact.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both flags are recomputed from the live text of both fields, since the other
				// field may have changed since this one last fired; typing a name while the number
				// reads "12345" still leaves next disabled.
				String temp = s+"";
				isOk1 = !"".equals(temp);
				isOk2 = !"".equals(et_tel_num.getText().toString())&& et_tel_num.getText().toString().length()>=7;
				if(isOk1&&isOk2){
					ll_next.setEnabled(true);
				}else{
					ll_next.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_tel_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s+"";
				// With a non-empty contact field, "123456" disables next and "1234567" enables it.
				isOk2 = !"".equals(temp) && temp.length()>=7;
				isOk1 = !"".equals(et_contact.getText().toString());
				if(isOk1&&isOk2){
					ll_next.setEnabled(true);
				}else{
					ll_next.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		tv_charter_protocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(CharteredBusStep3Activity.this, LookCharterProtocolActivity.class);
				startActivity(intent);
			}
		});
	}



	private void initView() {
		initTopBar();
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_tel_num = (EditText) findViewById(R.id.et_tel_num);
		tv_charter_protocol = (TextView) findViewById(R.id.tv_charter_protocol);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves whatever is typed, valid or not, so a later visit restores it through initData;
		// the write is skipped if the shared bean is null.
		if(IApplication.charterBusInfoBean != null){
			IApplication.charterBusInfoBean.setContactName(et_contact.getText().toString());
			IApplication.charterBusInfoBean.setContactTel(et_tel_num.getText().toString());	
		}
	}
}
