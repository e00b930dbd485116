/*
 * Feeds replies fetched by CharterData.reply, given an action path and optional parameter
 * name/value pairs, into the parseData classes and checks the fields they pull out. One test runs
 * logged in and reads each parser's result; the other runs logged out and checks which parsers
 * give null and which an empty list.
 */
package syvevo.zxbs.controller.parseData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syvevo.zxbs.AppTest;
import syvevo.zxbs.beans.BusOnlineModel;
import syvevo.zxbs.beans.CharterCityBean;
import syvevo.zxbs.beans.CouponBean;
import syvevo.zxbs.beans.HomePageAdcolumnBean;
import syvevo.zxbs.beans.MessageModel;
import syvevo.zxbs.controller.charteredBus.CharterData;

/** The reply parsers of parseData on the stand-in's replies to the app's own HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class ParseDataTest extends AppTest {

	@Test
	public void theParsersReadTheStandInsReplies() throws Exception {
		login();
		List<CharterCityBean> cities = new GetCharterCityInfoJson(CharterData.reply("/app_chartered/getBcCityList.action")).parseCharterCityInfoJson();
		assertEquals("深圳市 440000 440300", cities.get(0).getDepartureCity() + " " + cities.get(0).getProvinceCode() + " "
				+ cities.get(0).getAreaCode());

		List<MessageModel> msgs = new GetMessageListJson(CharterData.reply("/app_loginAndRegister/msgList.action")).parseMessageListJson();
		assertEquals("新线路开通 2", msgs.get(0).getTitle() + " " + msgs.get(0).getMsgType());
		// msgId "1" selects the message whose title is checked.
		MessageModel msg = new GetMessageListJson(CharterData.reply("/app_loginAndRegister/msgInfo.action", "msgId", "1")).parseMessageInfoJson();
		assertEquals("欢迎使用定制公交", msg.getTitle());

		List<CouponBean> usable = new GetCouponListJson(CharterData.reply("/app_coupon/getUsableCoupon.action")).getMyCouponList();
		assertEquals(2, usable.size());
		// Checks the sum of the two amounts, so the test does not depend on their order.
		assertEquals(17, Integer.parseInt(usable.get(0).getAmount()) + Integer.parseInt(usable.get(1).getAmount()));
		List<CouponBean> gifts = new GetMyGifInfoJson(CharterData.reply("/app_book/getMyGif.action", "pageSize", "5")).parseMyGifInfoJson();
		// anyMatch likewise accepts the gift at any position.
		assertTrue(gifts.stream().anyMatch(c -> "1".equals(c.getCouponId()) && "5".equals(c.getAmount())));

		List<HomePageAdcolumnBean> ads = new GetHomePageAdcolumnInfoJson(CharterData.reply("/app_carpooling/getAdInfoList.action", "clientType", "1", "versionId", "23")).parseHomePageAdInfoJson();
		assertTrue(ads.get(0).getFtpRelativeAddress().endsWith("/upload/ad/1_480x1080.png"));

		GetEnrollInfoJson enroll = new GetEnrollInfoJson(CharterData.reply("/app_lineInfo/getZMLine.action", "lineBaseId", "1"));
		// The parse returns nothing checked here; it fills onlineModel and stationList, which are
		// read after.
		enroll.parseEnrollInfoJson();
		assertEquals("上下班 07:30 4", enroll.onlineModel.getType() + " " + enroll.onlineModel.getStartTime() + " "
				+ enroll.stationList.size());
		List<BusOnlineModel> lines = new GetBusLineListJson(CharterData.reply("/app_lineInfo/getUserZMline.action")).parsePersonalBusLineJson();
		// The first line's getLineNums is expected to equal the list's size as text.
		assertEquals(String.valueOf(lines.size()), lines.get(0).getLineNums());
	}

	@Test
	public void loggedOutRepliesGiveNoList() throws Exception {
		assertNull(new GetCouponListJson(CharterData.reply("/app_coupon/getUsableCoupon.action")).getMyCouponList());
		assertNull(new GetMessageListJson(CharterData.reply("/app_loginAndRegister/msgList.action")).parseMessageListJson());
		// Unlike the two parsers above, the gift parser gives an empty list, not null, when logged
		// out.
		assertTrue(new GetMyGifInfoJson(CharterData.reply("/app_book/getMyGif.action")).parseMyGifInfoJson().isEmpty());
	}
}
