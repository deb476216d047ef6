/*
 * Exercises the shake-to-draw prize screen and the screens it leads to under Robolectric. Each
 * test opens one lottery activity through the server console, logs a user in when needed and
 * builds the screen. It then sends accelerometer events and reads the message, vibration, toasts
 * and started activities. The @Before method registers an accelerometer on the SensorManager held
 * in the sensors field, and shake() sends its events through that manager. draw() makes wins
 * through the API directly, so stock and daily limits can be used up without the screen.
 */
package com.belredor.work;

import static com.belredor.work.TestSupport.api;
import static com.belredor.work.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.work.ui.PrizeActivity;
import com.belredor.work.ui.PrizeMoreActivity;
import com.belredor.work.ui.PrizeMyActivity;
import com.belredor.work.ui.PrizeNewActivity;
import com.belredor.work.ui.PrizeTodayActivity;

import java.time.Duration;

import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;
import net.belmeria.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Prizes. The activities are those of stubs/server/data/lottery.txt: 1 the usual one,
 * 2 where no draw wins, 3 where every draw wins a chip of 矿泉水 (5 draws a day, 6 chips in stock),
 * 4 one whose dates are over. A test opens the one it needs through the operator's console.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

	/**
	 * Set before every test; shake() finds the accelerometer on this manager.
	 */
	private SensorManager sensors;

	@Before
	public void accelerometer() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without this, getDefaultSensor would find no accelerometer, for the screen or for
		// shake().
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void drawWithNoActivityShowsTheMessageAndIgnoresShakes() throws Exception {
		// Activity 4's dates are over, so the screen shows the closed message, and a shake neither
		// vibrates nor changes it.
		open(4);
		TestSupport.login(TestSupport.register(0));
		PrizeActivity a = prize();
		assertEquals(a.getString(R.string.prize_tv_msg5), text(a, R.id.prize_tv_msg));
		shake(20);
		assertEquals(0, vibrated());
		assertEquals(a.getString(R.string.prize_tv_msg5), text(a, R.id.prize_tv_msg));
	}

	@Test
	public void drawWithoutPrizeCountsDownThenShakesAgain() throws Exception {
		open(2);
		TestSupport.login(TestSupport.register(0));
		PrizeActivity a = prize();
		assertEquals(a.getString(R.string.prize_tv_msg), text(a, R.id.prize_tv_msg));
		// A negative z of -16 also triggers a draw, with 200 ms of vibration.
		shake(-16);
		assertEquals(200, vibrated());
		assertEquals(a.getString(R.string.prize_tv_msg3), text(a, R.id.prize_tv_msg));
		// One second in, the countdown shows 10 seconds left; after 11 more seconds the ready
		// message is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("10秒后，重新摇奖", text(a, R.id.prize_tv_msg));
		shake(20); // ignored during the countdown
		assertEquals("10秒后，重新摇奖", text(a, R.id.prize_tv_msg));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(a.getString(R.string.prize_tv_msg), text(a, R.id.prize_tv_msg));
		shake(20);
		assertEquals(a.getString(R.string.prize_tv_msg3), text(a, R.id.prize_tv_msg));
		// A losing draw opens no prize screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void drawWinOpensThatWin() throws Exception {
		open(3);
		User u = TestSupport.login(TestSupport.register(0));
		PrizeActivity a = prize();
		shake(15);
		assertEquals(a.getString(R.string.prize_tv_msg2), text(a, R.id.prize_tv_msg));
		PrizeNewActivity n = TestSupport.next(a, PrizeNewActivity.class);
		// The user's wins from the server; the first entry must be the win the screen passed on.
		JSONArray mine = api(URLs.Winning, "user_id", u.getUser_id() + "").getJSONArray("result");
		assertEquals(mine.getJSONObject(0).getInt("win_id") + "", n.getIntent().getStringExtra("win_id"));
		assertEquals("矿泉水碎片1个", text(n, R.id.prize_new_tv_prize));
		assertEquals("集齐四个碎片就可兑换矿泉水一瓶", text(n, R.id.prize_new_tv_hint));
		// With one chip of four, the redeem form stays hidden.
		assertEquals(View.INVISIBLE, n.findViewById(R.id.prize_new_rl_getprize).getVisibility());
	}

	@Test
	public void rulesOfTheRunningActivity() throws Exception {
		open(1);
		PrizeActivity a = prize();
		TestSupport.click(a.findViewById(R.id.prize_tv_more));
		PrizeMoreActivity m = TestSupport.next(a, PrizeMoreActivity.class);
		// Only the start of the rules text is compared.
		assertTrue(text(m, R.id.prize_more_rule).startsWith("活动规则：夏季工地摇奖，活动时间2015-06-01至2099-12-31，每人每天可摇3次。"));
		assertEquals("奖品种类：矿泉水（中奖率20%）、香烟（中奖率10%）、红牛（中奖率5%）", text(m, R.id.prize_more_prize_type));
		assertEquals("兑奖商店：工人帮便利店（各合作工地门口）", text(m, R.id.prize_more_shop));
	}

	@Test
	public void myWinsListThemAndOpenOne() throws Exception {
		open(3);
		User u = TestSupport.login(TestSupport.register(0));
		PrizeActivity a = prize();
		TestSupport.click(a.findViewById(R.id.prize_tv_my));
		PrizeMyActivity none = TestSupport.next(a, PrizeMyActivity.class);
		assertEquals("您没有任何中奖信息", text(none, R.id.prize_my_tv_noprize));
		// The win is made through the API after the first visit, so only the second visit finds
		// it.
		int win = draw(u.getUser_id(), 3);
		TestSupport.click(a.findViewById(R.id.prize_tv_my));
		PrizeMyActivity my = TestSupport.next(a, PrizeMyActivity.class);
		assertEquals(View.INVISIBLE, my.findViewById(R.id.prize_my_tv_noprize).getVisibility());
		ListView lv = my.findViewById(R.id.prize_my_lv);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(u.getPhone(), text(row, R.id.prize_my_item_person));
		assertEquals("矿泉水(碎片1个)", text(row, R.id.prize_my_item_prize));
		assertEquals("未兑换", text(row, R.id.prize_my_item_status));
		assertTrue(text(row, R.id.prize_my_item_time).startsWith("中奖时间："));
		lv.performItemClick(row, 0, 0);
		PrizeNewActivity n = TestSupport.next(my, PrizeNewActivity.class);
		assertEquals(win + "", n.getIntent().getStringExtra("win_id"));
		assertEquals("矿泉水碎片1个", text(n, R.id.prize_new_tv_prize));
	}

	@Test
	public void aFullWinIsRedeemedWithTheShopCodeAndShared() throws Exception {
		open(3);
		User u = TestSupport.login(TestSupport.register(0));
		// Three chips drawn through the API plus the fourth drawn by shake make a full set of
		// four, which is what shows the redeem form.
		for (int i = 0; i < 3; i++) draw(u.getUser_id(), 3);
		PrizeActivity a = prize();
		shake(20);
		PrizeNewActivity n = TestSupport.next(a, PrizeNewActivity.class);
		JSONObject news = api(URLs.WinPrizeNews, "win_id", n.getIntent().getStringExtra("win_id")).getJSONObject("result");
		assertEquals("矿泉水碎片4个", text(n, R.id.prize_new_tv_prize));
		// prizewin_time is an integer string, turned into the shown date by StringUtils.toDate1.
		assertEquals("中奖时间：" + StringUtils.toDate1(Integer.parseInt(news.getString("prizewin_time"))),
				text(n, R.id.prize_new_tv_prize_time));
		for (int id : new int[] { R.id.prize_new_v_img1, R.id.prize_new_v_img4 })
			assertTrue(n.findViewById(id).getBackground() != null);
		assertEquals(n.getString(R.string.prize_new_tv_hint), text(n, R.id.prize_new_tv_hint));
		View form = n.findViewById(R.id.prize_new_rl_getprize);
		assertEquals(View.VISIBLE, form.getVisibility());
		// Opening a full win logs a send request with a title under the WXAPI tag.
		assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.contains("sendReq") && l.msg.contains("title=工人帮")));

		// Sending with no code shows a toast and opens no confirmation dialog.
		TestSupport.click(n.findViewById(R.id.prize_new_btn_send));
		assertEquals("请填写商店编码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		redeem(n, "GRB0601"); // the code of another activity's shop
		assertEquals("商店编码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.getVisibility());
		// The right code hides the form, switches the hint and sets the win's server status to 2.
		redeem(n, "KG2015");
		assertEquals(View.INVISIBLE, form.getVisibility());
		assertEquals(n.getString(R.string.prize_new_tv_hint1), text(n, R.id.prize_new_tv_hint));
		assertEquals(2, api(URLs.WinPrizeNews, "win_id", news.getInt("win_id") + "").getJSONObject("result").getInt("status"));
	}

	@Test
	public void todaysWinnersOrTheTextWhenNone() throws Exception {
		open(2);
		// Activity 2 never wins, so today's list is empty.
		PrizeTodayActivity none = Robolectric.buildActivity(PrizeTodayActivity.class).setup().get();
		TestSupport.settle();
		assertEquals("今日还没人中奖，您还有机会", text(none, R.id.prize_today_tv_noprize));
		open(3);
		JSONObject u = TestSupport.register(0);
		draw(u.getInt("user_id"), 3);
		PrizeTodayActivity today = Robolectric.buildActivity(PrizeTodayActivity.class).setup().get();
		TestSupport.settle();
		assertEquals(View.INVISIBLE, today.findViewById(R.id.prize_today_tv_noprize).getVisibility());
		ListView lv = today.findViewById(R.id.prize_today_lv);
		View row = lv.getAdapter().getView(0, null, lv); // newest first
		assertEquals(u.getString("phone"), text(row, R.id.prize_my_item_person));
		assertEquals("矿泉水(碎片1个)", text(row, R.id.prize_my_item_prize));
	}

	@Test
	public void drawRefusalsNoDrawsLeftTodayAndPrizesAllDrawn() throws Exception {
		open(3); // 6 chips, 5 draws a day
		User first = TestSupport.login(TestSupport.register(0));
		// Five API draws use up the first user's daily allowance and five of the six chips.
		for (int i = 0; i < 5; i++) assertTrue(draw(first.getUser_id(), 3) > 0);
		ActivityController<PrizeActivity> c = Robolectric.buildActivity(PrizeActivity.class).setup();
		TestSupport.settle();
		shake(20);
		// This user's shake is refused with the no-draws-left message.
		assertEquals(c.get().getString(R.string.prize_tv_msg1), text(c.get(), R.id.prize_tv_msg));
		// The first screen is paused before a second one is built for another user, so the last
		// assertion reads only the second screen.
		c.pause();
		TestSupport.login(TestSupport.register(0));
		PrizeActivity a = prize();
		assertTrue(draw(TestSupport.register(0).getInt("user_id"), 3) > 0); // the last chip
		shake(20);
		// The second user still has draws, but no chip is left.
		assertEquals(a.getString(R.string.prize_tv_msg4), text(a, R.id.prize_tv_msg));
	}

	@Test
	public void drawWithoutLoginIsRefusedAndMayBeTriedAgain() throws Exception {
		open(3);
		PrizeActivity a = prize();
		shake(20);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Reset so that the second assertion sees a toast made by the second shake, not the first.
		ShadowToast.reset();
		shake(20);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		TestSupport.click(a.findViewById(R.id.prize_tv_my));
		PrizeMyActivity my = TestSupport.next(a, PrizeMyActivity.class);
		// The wins screen also asks for login.
		assertEquals("请先登录", text(my, R.id.prize_my_tv_noprize));
	}

	private static PrizeActivity prize() {
		PrizeActivity a = Robolectric.buildActivity(PrizeActivity.class).setup().get();
		TestSupport.settle();
		return a;
	}

	/** Opens an activity of lottery.txt through the operator's console of the API replacement. */
	private static void open(int id) throws Exception {
		// The console endpoint is HaveActive's URL with that name swapped for OpenActive; it must
		// answer resultcode 9.
		assertEquals(9, api(URLs.HaveActive.replace("HaveActive", "OpenActive"), "active_id", id + "").getInt("resultcode"));
	}

	private static int draw(int uid, int active) throws Exception {
		// The result is the new win's id; tests treat a positive value as a win.
		return api(URLs.LotteryDraw, "user_id", uid + "", "active_id", active + "").getInt("result");
	}

	private void shake(float z) {
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0.3f, 9.8f, z }).build());
		TestSupport.settle();
	}

	private static long vibrated() {
		Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The total milliseconds the vibrator was asked for; tests expect 0 when nothing vibrated.
		return shadowOf(v).getMilliseconds();
	}

	private static void redeem(Activity n, String code) {
		((TextView) n.findViewById(R.id.prize_new_et_getprize)).setText(code);
		TestSupport.click(n.findViewById(R.id.prize_new_btn_send));
		// Confirms the dialog that sending opens; if no dialog appeared, getLatestAlertDialog
		// gives null and this line throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

}
