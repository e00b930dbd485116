/*
 * Response handler that can show a progress dialog for the request's lifetime. It decodes a
 * successful body as UTF-8 into pCallbackValue for subclasses, and on failure it dismisses the
 * dialog and shows a network-error toast. Cancelling the dialog clears isExe, after which a late
 * success neither decodes the body nor touches the dialog.
 */
package syvevo.lib;

import syvevo.lib.view.CustomProgressDialog;
import syvevo.lib.view.ToastUtil;

import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 请求服务器公共类
 */
public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * 内容
	 */
	private Context context = null;
	
	/**
	 * 是修否显示进度提示框：默认为是
	 */
	private boolean isShow = true;
	/**
	 * 是否继续执行：默认为是
	 */
	private boolean isExe = true;
	
	/**
	 * 编码格式
	 */
	private final String CHARSET = "UTF-8";
	
	/**
	 * 服务器返回的数据
	 */
	protected String pCallbackValue = null;
	
	/**
	 * 请求服务器 进度提示框
	 */
	private CustomProgressDialog mPD;
	
	/**
	 * 构造方法
	 * @param context上下文对象
	 * @param isShow 是否显示进度条
	 */
	public MyAsyncHttpResponseHandler(Context context,boolean isShow) {
		super();
		this.context = context;
		this.isShow=isShow;
		// mPD stays null when isShow is false, and every later dialog call checks for that.
		if(isShow){//如果显示 进度
			mPD = new CustomProgressDialog(context);
			mPD.setCanceledOnTouchOutside(false);
			mPD.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					isExe=false;
				}
			});
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Exceptions from showing the dialog are printed rather than thrown, so the request
		// carries on.
		try{
			if(mPD!=null){
				mPD.show();
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			if(isExe){//继续执行
				// A null body makes this throw inside the try; the exception is only printed and
				// pCallbackValue stays null.
				pCallbackValue= new String(responseBody, CHARSET);
				if(mPD!=null){
					mPD.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/*
 	 * 请求服务器失败
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		try {
			if(mPD!=null){
				mPD.dismiss();
			}
			ToastUtil.doToast(context,context.getResources().getString(R.string.network_error));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
