/*
 * Builds and sends one HTTP request. prepare copies text parameters and JPEG-encoded bitmaps into
 * a RequestParams, and start sends it through the shared async client, reporting the body as a
 * string to a Callback. prepare must run first, since start uses the method, url and params it
 * stores. Any method value other than GET (0) is sent as POST.
 */
package syvevo.zxbs.network;

import syvevo.lib.util.AsyHttpUtils;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.Header;

/**
 * 图片上传请求：文本参数和图片（按文件名）以 multipart 表单提交
 */
public class ImageUploadRequest {
	/** 请求方式：0 GET，1 POST */
	public static final int GET = 0;
	public static final int POST = 1;

	/** 上传结果回调 */
	public interface Callback {
		void onResult(boolean success, String response);
	}

	private int method;
	private String url;
	private RequestParams params;

	/**
	 * 准备请求
	 * @param method 0 GET，1 POST
	 * @param params 文本参数
	 * @param files 文件名 -> 图片，以 JPEG 上传
	 */
	public void prepare(int method, String url, Map<String, String> params, Map<String, Bitmap> files) {
		this.method = method;
		this.url = url;
		this.params = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				this.params.put(e.getKey(), e.getValue());
			}
		}
		if (files != null) {
			for (Map.Entry<String, Bitmap> e : files.entrySet()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				e.getValue().compress(Bitmap.CompressFormat.JPEG, 80, out);
				// Each bitmap is compressed in memory at quality 80, and its map key serves as
				// both the form field name and the file name.
				this.params.put(e.getKey(), new ByteArrayInputStream(out.toByteArray()), e.getKey(), "image/jpeg");
			}
		}
	}

	/** 发出请求，结果交给 callback（主线程） */
	public void start(final Callback callback) {
		AsyncHttpClient client = AsyHttpUtils.getAsyClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body becomes an empty string; otherwise the bytes are decoded with the
				// platform default charset.
				callback.onResult(true, responseBody == null ? "" : new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				callback.onResult(false, responseBody == null ? "" : new String(responseBody));
			}
		};
		if (method == GET) {
			client.get(url, params, handler);
		} else {
			client.post(url, params, handler);
		}
	}
}
