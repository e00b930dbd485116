/*
 * Drives LoginActivity under Robolectric through the SMS-code login and checks what a login leaves
 * behind: the logged-in user, the "check" preferences, the started net service and the screen
 * login returns to. Every test goes through login(...), which builds the activity with an optional
 * caller tag, taps the code button, waits for UserActions to hold a code for the phone and types
 * it into the grid view. Outcomes are read from the shadowed application's started services and
 * activities, the activity's result code and the latest toast.
 */
package syvevo.zxbs.controller.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import standin.Server;
import standin.State;
import standin.UserActions;
import syvevo.zxbs.AppTest;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.controller.charteredBus.MyCharteredBusActivity;
import syvevo.zxbs.fragment.MainFragmentActivity;
import syvevo.zxbs.view.GridPasswordView;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	/**
	 * Text of the latest toast, or null when none has shown since the last ShadowToast.reset();
	 * the cast expects the toast's view to be a TextView.
	 */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Opens login tagged as the caller does, asks for the SMS code and types it (or a wrong one). */
	private LoginActivity login(String caller, boolean wrong) throws Exception {
		return login(caller, PHONE, wrong);
	}

	private LoginActivity login(String caller, final String phone, boolean wrong) throws Exception {
		// Each step asserts or waits before the next: the code button must be visible before the
		// click, the code must exist before it is read, and a reply must arrive before the
		// activity is returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// A null caller puts no extra on the intent, the case the return-path test expects to land
		// on MainFragmentActivity.
		if (caller != null) intent.putExtra("EnrollOnlineActivity", caller);
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_tele)).setText(phone);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_code).getVisibility());
		a.findViewById(R.id.btn_code).performClick();
		await("the SMS code", () -> UserActions.codeFor(phone) != null);
		// The wait only sees the code issued; settle() then runs the queued UI work so the button
		// has switched to its countdown.
		settle();
		// Digits followed by "s", for example "59s".
		assertTrue(((TextView) a.findViewById(R.id.btn_code)).getText().toString().matches("\\d+s")); // the countdown
		String code = UserActions.codeFor(phone);
		// Only the first digit changes, so a wrong code keeps its length: "123456" becomes
		// "023456" and "012345" becomes "112345".
		if (wrong) code = (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
		((GridPasswordView) a.findViewById(R.id.grid_code)).setPassword(code);
		// Either outcome ends the wait: a login that succeeds finishes the activity, a refusal
		// shows a toast.
		await("the login reply", () -> a.isFinishing() || toast() != null);
		return a;
	}

	@Test
	public void smsCodeLogsInStartsNetServiceAndReturnsOk() throws Exception {
		State.byId("users", "1").addProperty("password", "secret1");
		LoginActivity a = login("CouponActivity", false);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(PHONE, IApplication.userInfor.getA6());
		assertEquals("1", IApplication.userInfor.getA2());
		// The default passed here is true, so reading false shows the login wrote the flag.
		assertFalse(a.getSharedPreferences("check", 0).getBoolean("notLogin", true));
		assertNull("no password kept on the device", a.getSharedPreferences("check", 0).getString("password", null));
		assertEquals("syvevo.bus.net.netService", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void loginPropertiesDecidesWhereLoginReturns() throws Exception {
		// A caller tag with no return screen of its own: login finishes without setting a result,
		// which leaves RESULT_CANCELED, and starts no activity.
		LoginActivity a = login("MenuLeftFragment", false); // finish: back to the plain caller
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// getNextStartedActivity removes the intent it returns, so each assertion below reads the
		// activity started by the login just before it.
		login(null, false);
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		login("CharteredBusStep1Activity", false);
		assertEquals(MyCharteredBusActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongCodeAndDisabledAccountAreRefused() throws Exception {
		LoginActivity a = login("CouponActivity", true);
		assertEquals(a.getString(R.string.error_code), toast());
		assertFalse(a.isFinishing());
		assertNull(IApplication.userInfor);
		// A second number whose user row has state "3"; logging in with it gives the
		// account_forbidden_to_use toast and sets no user.
		State.insert("users", Server.obj("phone", "13900139000", "state", "3"));
		// Clears the wrong-code toast; otherwise the reply wait inside login would end at once on
		// the old toast.
		ShadowToast.reset();
		a = login("CouponActivity", "13900139000", false);
		assertEquals(a.getString(R.string.account_forbidden_to_use), toast());
		assertNull(IApplication.userInfor);
	}
}
