package syvevo.zxbs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syvevo.zxbs.fragment.MainFragmentActivityTest.app;
import static syvevo.zxbs.fragment.MainFragmentActivityTest.check;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import syvevo.zxbs.AppTest;
import syvevo.zxbs.IApplication;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.UserInfoModel;
import syvevo.zxbs.controller.common.HelpCenterActivity;
import syvevo.zxbs.controller.common.LoginActivity;
import syvevo.zxbs.controller.common.MessageActivity;

/** The account tab. */
@RunWith(RobolectricTestRunner.class)
public class MenuLeftFragmentTest extends AppTest {

	private static MenuLeftFragment accountTab() throws Exception {
		MainFragmentActivity main = MainFragmentActivityTest.main();
		main.findViewById(R.id.id_indicator_four).performClick();
		settle();
		return MainFragmentActivityTest.tab(main, MenuLeftFragment.class);
	}

	private static String opened(View tab, int item) {
		app().clearNextStartedActivities();
		tab.findViewById(item).performClick();
		return app().getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aLoggedInUserSeesPhoneAndUnreadMessagesAndOpensThem() throws Exception {
		login();
		MenuLeftFragment f = accountTab();
		View tab = f.getView();
		await("the balance reply", () -> tab.findViewById(R.id.tv_msgs).getVisibility() == View.VISIBLE);
		assertEquals("(2)", ((TextView) tab.findViewById(R.id.tv_msgs)).getText().toString());
		assertTrue("unread badge", f.messagesBadge.isShown());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_logined).getVisibility());
		assertEquals("138****8000", ((TextView) tab.findViewById(R.id.tv_tel_num)).getText().toString());
		assertEquals(MessageActivity.class.getName(), opened(tab, R.id.ll_2));
	}

	@Test
	public void loggedOutEntriesNeedingLoginOpenLoginAndTheAlarmSwitchIsKept() throws Exception {
		View tab = accountTab().getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_not_login).getVisibility());
		app().clearNextStartedActivities();
		tab.findViewById(R.id.ll_1_1).performClick();
		Intent login = app().getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("MenuLeftFragment", login.getStringExtra("EnrollOnlineActivity"));
		assertEquals(HelpCenterActivity.class.getName(), opened(tab, R.id.ll_8));

		ToggleButton alarm = (ToggleButton) tab.findViewById(R.id.btn_alarm);
		assertTrue("the alarm is on until switched off", alarm.isChecked());
		alarm.performClick();
		assertFalse(check().getBoolean("isAlarm", true));
		alarm.performClick();
		assertTrue(check().getBoolean("isAlarm", false));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLogsOutLocally() throws Exception {
		UserInfoModel user = new UserInfoModel();
		user.setA1("0");
		user.setA6(PHONE);
		IApplication.userInfor = user;
		check().edit().putBoolean("notLogin", false).commit();
		View tab = accountTab().getView();
		await("the logout", () -> IApplication.userInfor == null);
		assertTrue(check().getBoolean("notLogin", false));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_not_login).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.ll_logined).getVisibility());
	}
}
