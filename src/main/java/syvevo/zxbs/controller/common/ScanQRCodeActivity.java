/*
 * Shows a coupon amount and a QR code for a share address built from the logged-in user's getA6()
 * value. initData first tries to load a cached PNG from the app's private file named after that
 * value. If there is no such file, initQRBitmap builds the code on a worker thread with the app
 * icon as logo, then shows it and writes it to that file on the UI thread. onCreate must run
 * initView before initData, because initData writes into the views it finds.
 */
package syvevo.zxbs.controller.common;

import syvevo.lib.LibApplication;
import syvevo.zxbs.BaseActivity;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.utils.ScreenUtil;
import syvevo.zxbs.zxing.CreateQRImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能描述：扫描二维码
 * 
 * @ClassName： ScanQRCodeActivity
 */
public class ScanQRCodeActivity extends BaseActivity{
	private RelativeLayout rl_top_bar;
	private TextView tv_middle_title;
	private ImageView img_code;
	private TextView tv_value;
	/**
	 * Filled from the "couponValue" intent extra; when that extra is absent it stays null and the
	 * amount text is left unset.
	 */
	private String couponValue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr_code);
		couponValue = getIntent().getStringExtra("couponValue");
		// Runs before initData and initEvent because both dereference the view fields assigned
		// here.
		initView();
		initData();
		initEvent();
	}

	/**
	 * 功能描述：初始化组件
	 */
	private void initView() {
		initTopBar();
		img_code = (ImageView) findViewById(R.id.img_code);
		tv_value = (TextView) findViewById(R.id.tv_value);
	}

	/**
	 * 功能描述：初始化头部
	 */
	private void initTopBar() {
		rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText(getResources().getString(R.string.rmd_text));
	}

	/**
	 * 功能描述：初始化数据
	 */
	private void initData() {
		if (couponValue != null) {
			tv_value.setText(couponValue+ getResources().getString(R.string.yuan_text));
		}
		// With no logged-in user the image view stays empty and no file is read or written.
		if(IApplication.userInfor!=null){
			final String tele = IApplication.userInfor.getA6();
			// The query ends with the getA6() value: a value of 123 gives
			// ".../recommendAwardShare.action?telephone=123".
			final String url = LibApplication.SERVER_URL
					+ "/app_recommendAward/recommendAwardShare.action"+"?telephone="+tele;
			
			FileInputStream is;
			try {
				 is = openFileInput(tele);
				 if(is!=null){
				        Bitmap bitmap = BitmapFactory.decodeStream(is);
				        img_code.setImageBitmap(bitmap);
				        // Close failures are ignored because the bitmap has already been decoded.
				        try { is.close(); } catch (IOException e) { }
				    }else{initQRBitmap(url,tele);}
			} catch (FileNotFoundException e) {
			initQRBitmap(url,tele);
			}
		}
	}
	
	/*生成新的二维码并存储在files文件夹中*/
	private void initQRBitmap(final  String url,final String tele){
		// Code generation and icon decoding stay off the UI thread; only the view update and the
		// file write are posted back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				CreateQRImage qrImage = new CreateQRImage();
				Bitmap logoBm = BitmapFactory.decodeResource(
						getResources(), R.drawable.main_icon);
				// The code is square at 80% of the screen width, so a 1080-pixel-wide screen gives
				// 864 by 864.
				int wPix = (int) (ScreenUtil.getWidth(ScanQRCodeActivity.this) * 0.8);
				final Bitmap bitmap = qrImage.createQRImage(url, wPix,
						wPix, logoBm);
				// On a null result nothing is shown or cached, so the next visit tries to generate
				// it again.
				if (bitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							img_code.setImageBitmap(bitmap);
							FileOutputStream fos = null;
							try {
								
								// The bitmap is encoded to PNG in memory and written through
								// openFileOutput with mode 0, which replaces any earlier file of
								// that name.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								   bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
								   //通过openFileOutput方法以写入方式打开应用的数据文件对应的输出流
								   fos = openFileOutput(tele, 0);
								   //将二进制数据写入输出流
								   fos.write(baos.toByteArray());
								   fos.flush();
								   fos.close();
							} catch (Exception e) {
							} finally {
								// Closes the stream if an exception came before the close in the
								// try block; every write error is swallowed, which only leaves no
								// cached image.
								try {
									if (fos != null) {
										fos.close();
									}
								} catch (IOException e) {
								}
							}
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Returns the external app files folder when storage is mounted and that folder exists, and
	 * otherwise the internal files folder.
	 */
	private String getFileRoot() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return getFilesDir().getAbsolutePath();
	}
	/**
	 * 功能描述：初始化事件
	 */
	private void initEvent() {
		// 头部事件
		rl_top_bar.setOnTouchListener(new ComeBackListener());
	}
}
