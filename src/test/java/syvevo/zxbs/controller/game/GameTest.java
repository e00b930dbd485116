/*
 * Tests the points offer wall and the H5 game screen. wall(...) builds YoumiOfferWallActivity with
 * the isYoumiFinish extra and lets its queued work run, so tests read the loaded points and
 * voucher count; the State tables hold the user's points and the coupons a conversion creates. One
 * test checks the logged-out path, where converting sends the user to login; the others log in
 * through AppTest.login() first.
 */
package syvevo.zxbs.controller.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static syvevo.zxbs.controller.bus.BookingTest.text;
import static syvevo.zxbs.controller.bus.BookingTest.toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import standin.State;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.view.WebViewWithProgress;

/** The offer wall (points to vouchers) and the H5 game. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

	/**
	 * The flag is passed as given; with true, a convert click gives the youmi_activity_end toast.
	 */
	private static YoumiOfferWallActivity wall(boolean ended) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoumiOfferWallActivity.class).putExtra("isYoumiFinish", ended);
		YoumiOfferWallActivity a = Robolectric.buildActivity(YoumiOfferWallActivity.class, intent).setup().get();
		// Lets the points request finish so the returned screen already shows the phone, points
		// and convertible count.
		settle();
		return a;
	}

	@Test
	public void pointsConvertToVouchers() throws Exception {
		login(); // the seeded user holds 1200 points; 500 make a 3-yuan voucher
		YoumiOfferWallActivity a = wall(false);
		assertTrue(text(a, R.id.tv_tele).endsWith("138****8000"));
		assertEquals("1200", text(a, R.id.tv_mark));
		assertEquals("2", text(a, R.id.tv_convertible_coupon));
		a.findViewById(R.id.tv_convert_coupon).performClick();
		// 1200 points at 500 each make 2 vouchers with 200 left, so the wait ends once tv_mark
		// reads 200.
		await("the points left", () -> "200".equals(text(a, R.id.tv_mark)));
		Dialog result = null;
		// Several dialogs may have been shown, so every one is scanned and the last holding the
		// coupon-count view is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.tv_coupon_num) != null) result = d;
		assertEquals("2", ((TextView) result.findViewById(R.id.tv_coupon_num)).getText().toString());
		assertEquals(2, State.where("coupons", "name", "积分代金券").size());
		// Tapping the book-ticket button in the result dialog finishes the wall.
		result.findViewById(R.id.tv_book_ticket).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void conversionRefusals() throws Exception {
		// Not logged in here: the convert click starts LoginActivity tagged with this screen's
		// name instead of converting.
		YoumiOfferWallActivity out = wall(false);
		out.findViewById(R.id.tv_convert_coupon).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("YoumiOfferWallActivity", login.getStringExtra("EnrollOnlineActivity"));

		login();
		wall(true).findViewById(R.id.tv_convert_coupon).performClick();
		settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.youmi_activity_end), toast());
		// User 1's points drop to 100, below the 500 one voucher needs, so the next conversion is
		// refused and no coupon is created.
		State.find("youmiPoints", "userId", "1").addProperty("points", 100);
		wall(false).findViewById(R.id.tv_convert_coupon).performClick();
		await("the refusal", () -> RuntimeEnvironment.getApplication().getString(R.string.youmi_offer_wall_convert_result2).equals(toast()));
		assertEquals(0, State.where("coupons", "name", "积分代金券").size());
	}

	@Test
	public void h5GameOpensForTheUserAndBackCloses() throws Exception {
		syvevo.zxbs.beans.UserInfoModel user = login();
		GameH5Activity a = Robolectric.buildActivity(GameH5Activity.class).setup().get();
		assertEquals(a.getString(R.string.game), text(a, R.id.tv_middle_title));
		WebView web = ((WebViewWithProgress) a.findViewById(R.id.viewWithProgress)).getWebView();
		// The loaded address carries the user's A2 as userid and A4, URI-encoded, as username.
		assertEquals("http://h5.iwangame.net/channel/YOUR_CHANNEL_ID/index.html?userid=" + user.getA2() + "&username="
				+ android.net.Uri.encode(user.getA4()), shadowOf(web).getLastLoadedUrl());
		// A back key press finishes the game screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
