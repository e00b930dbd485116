package syvevo.zxbs.controller.charteredBus;

import java.text.SimpleDateFormat;
import java.util.List;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import standin.State;
import syvevo.lib.LibApplication;
import syvevo.lib.util.AsyHttpUtils;
import syvevo.zxbs.AppTest;

/** Test data for the charter screens: requests published to the stand-in as the preview screen publishes them. */
public final class CharterData {
	private CharterData() {
	}

	/** Now plus hours, "yyyy-MM-dd HH:mm". */
	static String at(int hours) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() + hours * 3600000L);
	}

	/** The stand-in's reply to path with the name/value pairs, through the app's own HTTP client (its session). */
	public static String reply(String path, String... kv) throws Exception {
		RequestParams p = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		final String[] body = {null};
		AsyHttpUtils.getAsyClient().post(LibApplication.SERVER_URL + path, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int s, org.apache.http.Header[] h, byte[] b) {
				body[0] = new String(b);
			}

			@Override
			public void onFailure(int s, org.apache.http.Header[] h, byte[] b, Throwable e) {
				body[0] = "failed " + s;
			}
		});
		AppTest.await(path, () -> body[0] != null);
		return body[0];
	}

	/** The logged-in user publishes a request (a return trip when ret is given); its row in the stand-in. */
	static JsonObject publish(String start, String ret) throws Exception {
		reply("/app_chartered/saveCharteredLine.action", "businessType", "1", "beginAddress", "科技园", "endAddress", "东部华侨城",
				"journeyRemark", "一日游", "charteredMode", ret == null ? "1" : "2", "startTime", start, "returnTime",
				ret == null ? "" : ret, "provinceCode", "440000", "cityCode", "440300", "cityName", "深圳市", "carAge", "0",
				"totalPassengers", "30", "totalCars", "1", "needInvoice", "0", "contacts", "张三", "contactPhone", AppTest.PHONE,
				"savaType", "1");
		List<JsonObject> lines = State.rows("charterLines");
		return lines.get(lines.size() - 1);
	}

	/** The request paid with its first quote, as the stand-in marks it; that quote. */
	static JsonObject pay(JsonObject line) {
		JsonObject bid = State.where("charterBids", "lineId", State.str(line, "id")).get(0);
		line.addProperty("bidId", State.str(bid, "id"));
		line.addProperty("payTime", at(0) + ":00");
		return bid;
	}

	/** The rows of a list, without the pull-to-refresh header and the footers. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
