/*
 * Covers, under Robolectric, the user's coupon list, the invalid-coupon list, claiming coupon
 * groups and claiming by a command phrase. names() reads the coupon names through a list's
 * adapter, whichever of the three coupon bean types it holds, so each list is compared by its
 * names in order. Claims are checked by their toasts and by counting coupon rows per groupId in
 * the State store. The command test carries an intent from the claim list into the command screen
 * and hands the result back.
 */
package syvevo.zxbs.controller.campaign;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.common.LoginActivityTest.toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import standin.Server;
import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.CouponBean2;
import syvevo.zxbs.beans.ReceiveCouponBean;

/**
 * Each list is awaited until the expected number of names shows, and only then are its contents
 * compared.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponScreensTest extends AppTest {

	/** The coupon names a list shows, in order. */
	private static List<String> names(Activity a, int listId) {
		// The PullToRefreshListView wraps a ListView that holds the adapter, and items of any
		// other type are skipped.
		ListAdapter ad = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView().getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof CouponBean) out.add(((CouponBean) o).getCouponName());
			if (o instanceof CouponBean2) out.add(((CouponBean2) o).getCouponName());
			if (o instanceof ReceiveCouponBean) out.add(((ReceiveCouponBean) o).getCouponName());
		}
		return out;
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void myCouponsShowUsableThenNotStartedThenExpired() throws Exception {
		login();
		final CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		await("the three parts", () -> names(a, R.id.lvw_routes).size() == 4);
		// The four fixture coupons must come back in exactly this order.
		assertEquals(asList("满减优惠券", "新用户优惠券", "周末优惠券", "春节优惠券"), names(a, R.id.lvw_routes));
	}

	@Test
	public void myCouponsPageOnByOffset() throws Exception {
		login();
		// Ten coupons, named 券0 to 券9, join the user's four fixture coupons, giving 14.
		for (int i = 0; i < 10; i++) {
			State.insert("coupons", Server.obj("userId", "1", "name", "券" + i, "amount", "2", "useCondition", "0",
					"startDays", -1, "endDays", 40 + i, "used", "0"));
		}
		final CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// The first page holds 10 names, so pulling up must bring just the remaining 4, making 14.
		await("the first page", () -> names(a, R.id.lvw_routes).size() == 10);
		a.onPullUpToRefresh(null);
		await("the next page", () -> names(a, R.id.lvw_routes).size() == 14);
		// 14 distinct names among 14 rows means the second page repeated no row of the first.
		assertEquals(14, new HashSet<String>(names(a, R.id.lvw_routes)).size());
	}

	@Test
	public void myCouponsAskForLoginAndReloadAfterIt() throws Exception {
		final CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// While logged out, the screen starts the login screen by itself and puts its own name in
		// the EnrollOnlineActivity extra.
		await("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent login = started();
		assertEquals("CouponActivity", login.getStringExtra("EnrollOnlineActivity"));
		login();
		// The OK result after login makes the screen load again, now showing the four coupons.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		await("the coupons", () -> names(a, R.id.lvw_routes).size() == 4);
	}

	@Test
	public void invalidCouponsShowExpiredAndUsed() throws Exception {
		login();
		final InvalidCouponActivity a = Robolectric.buildActivity(InvalidCouponActivity.class).setup().get();
		await("the coupons", () -> names(a, R.id.lvw_coupons).size() == 2);
		assertEquals(asList("春节优惠券", "首单优惠券"), names(a, R.id.lvw_coupons));
	}

	@Test
	public void receiveCouponsClaimsOnceAndNotWhenGone() throws Exception {
		login();
		final ReceiveCouponsActivity a = Robolectric.buildActivity(ReceiveCouponsActivity.class).setup().get();
		await("the coupon groups", () -> names(a, R.id.lvw_coupons).size() == 3);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lvw_coupons)).getRefreshableView();
		list.performItemClick(null, 1, 0); // the first group (after the list's header)
		// A claim shows the success toast, opens the share dialog and writes exactly one coupon
		// row for group 1.
		await("the claim", () -> a.getString(R.string.receive_coupon_success).equals(toast()));
		assertTrue(a.shareDialog.isShowing());
		assertEquals(1, State.where("coupons", "groupId", "1").size());
		// Claiming the same group again gives coupon_received_already and adds no row.
		list.performItemClick(null, 1, 0);
		await("the second claim", () -> a.getString(R.string.coupon_received_already).equals(toast()));
		// Position 3 is the third group, which has nothing left, so nothing is written for group
		// 3.
		list.performItemClick(null, 3, 2);
		await("the empty group", () -> a.getString(R.string.coupon_received_out).equals(toast()));
		assertEquals(1, State.where("coupons", "groupId", "1").size());
		assertTrue(State.where("coupons", "groupId", "3").isEmpty());
	}

	@Test
	public void commandCouponClaimsByPhraseAndReturnsOk() throws Exception {
		login();
		ReceiveCouponsActivity receive = Robolectric.buildActivity(ReceiveCouponsActivity.class).setup().get();
		await("the coupon groups", () -> names(receive, R.id.lvw_coupons).size() == 3);
		((PullToRefreshListView) receive.findViewById(R.id.lvw_coupons)).getRefreshableView().performItemClick(null, 2, 1);
		Intent intent = started();
		final CommandCouponActivity a = Robolectric.buildActivity(CommandCouponActivity.class, intent).setup().get();
		// The group's phrase arrives already filled into the input.
		assertEquals("一起坐公交", ((EditText) a.findViewById(R.id.tv_input)).getText().toString());
		a.findViewById(R.id.tv_apply).performClick();
		await("the answer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_title) != null);
		assertEquals(a.getString(R.string.command_is_right),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, State.where("coupons", "groupId", "2").size());
		// Feeding the command screen's OK back to the claim list makes the list finish with OK as
		// well.
		shadowOf(receive).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(receive.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(receive).getResultCode());
	}

	@Test
	public void wrongOrEmptyPhraseGetsNoCoupon() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommandCouponActivity.class);
		// Gson's lenient parse accepts the single quotes and bare keys, and gives the bean a group
		// id, a command flag and the phrase.
		intent.putExtra("ReceiveCouponBean", new com.google.gson.Gson().fromJson(
				"{grantTempId:'2',commandFlag:'Y',commandContent:'一起坐公交'}", ReceiveCouponBean.class));
		final CommandCouponActivity a = Robolectric.buildActivity(CommandCouponActivity.class, intent).setup().get();
		EditText input = (EditText) a.findViewById(R.id.tv_input);
		View apply = a.findViewById(R.id.tv_apply);
		input.setText(" ");
		// A phrase of only whitespace keeps the apply button disabled.
		assertFalse(apply.isEnabled());
		input.setText("一起坐地铁");
		apply.performClick();
		await("the answer", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_title) != null);
		assertEquals(a.getString(R.string.command_is_wrong),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bus_dialog_submit).performClick();
		// After a wrong phrase the dialog's button closes only the dialog; the screen stays open
		// and no coupon for group 2 is written.
		assertFalse(a.isFinishing());
		assertTrue(State.where("coupons", "groupId", "2").isEmpty());
	}
}
