/*
 * Exercises the settings tab of the main screen: how each entry reacts to login state and role,
 * the update check, the Wi-Fi row's network check, and the unread badges together with the tab
 * icon. Tests set up the login through TestSupport and build MainActivity, then click entries and
 * read toasts or the next started activity. Robolectric shadows stand in for connectivity, Wi-Fi
 * and toast state. The badge test depends on broadcasts and background work, so it polls with
 * until instead of relying on a single settle.
 */
package com.belredor.work;

import static com.belredor.work.ProjectsTest.*;
import static com.belredor.work.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belredor.work.ui.FmResumeActivity;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.MyCollectActivity;
import com.belredor.work.ui.MyProjectActivity;
import com.belredor.work.ui.MyRecordActivity;
import com.belredor.work.ui.NoticeActivity;
import com.belredor.work.ui.OurselvesActivity;
import com.belredor.work.ui.WorkerResumeActivity;

import java.util.function.BooleanSupplier;

import net.belmeria.app.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The settings tab of the main screen: its entries, update check, Wi-Fi row, badges and tab icons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The toast expected whenever the device is not on the site's Wi-Fi, whether on mobile data or
	 * on another SSID.
	 */
	static final String SWITCH_WIFI = "请切换到咱们‘工人有力量’WIFI";

	/** The resource the settings tab's icon (tab 3, not selected) was loaded from. */
	static int tabIcon(MainActivity m) {
		// The bottom tab view's second child holds the tab buttons; its third child is the
		// settings tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) m.findViewById(R.id.mBottomTabView)).getChildAt(1);
		// Index 1 of the compound drawables is the top one, meaning the icon; the shadow reports
		// the resource it was built from, so tests compare resource ids rather than images.
		return shadowOf(((TextView) tabs.getChildAt(2)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** A badge's text, or "" while it is hidden. */
	static String badge(MainActivity m, int id) {
		TextView t = m.findViewById(id);
		// A hidden badge reads as empty, so it compares the same as one with no count.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Runs the main looper until the condition holds (the screens broadcast from a thread of their own). */
	static void until(BooleanSupplier c) throws Exception {
		// Polls up to 2000 times with 5 ms sleeps, about ten seconds, idling the looper each round
		// so that posted broadcast handling runs; the final assert fails if the condition never
		// held.
		for (int i = 0; i < 2000 && !c.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void loggedOutEntriesGiveHintsAndAboutOpens() {
		MainActivity m = main();
		int[] entries = {R.id.setting_frame_ll_put_proj, R.id.setting_frame_ll_mine, R.id.setting_frame_ll_collect,
				R.id.setting_frame_rl_noti, R.id.setting_frame_rl_record, R.id.setting_frame_ll_wifi};
		String[] hints = {"登录后查看", "注册登录后可查看", "登录后查看收藏", "登录后查看通知", "注册登录后可查看", "登录后查看"};
		// The two arrays pair by index, so they must stay the same length; each entry must toast
		// its hint and start nothing.
		for (int i = 0; i < entries.length; i++) {
			click(m.findViewById(entries[i]));
			assertEquals(hints[i], toast());
			assertNull(shadowOf(m).getNextStartedActivity());
		}
		// About is the one entry that opens without a login.
		click(m.findViewById(R.id.setting_frame_ll_aboutourselves));
		started(m, OurselvesActivity.class);
	}

	@Test
	public void workerAndForemanEntriesOpenTheirScreens() throws Exception {
		User w = workerWithResume();
		MainActivity m = main();
		// The record entry's label depends on the role, as the foreman label checked further down
		// shows.
		assertEquals("工作记录", text(m, R.id.setting_frame_tv_record));
		// A worker may not post projects, so the click gives a toast and starts nothing.
		click(m.findViewById(R.id.setting_frame_ll_put_proj));
		assertEquals("只有工头能发布工程信息", toast());
		assertNull(shadowOf(m).getNextStartedActivity());
		click(m.findViewById(R.id.setting_frame_ll_mine));
		// The resume screen receives the user id as a string extra.
		assertEquals(w.getUser_id() + "", started(m, WorkerResumeActivity.class).getStringExtra("user_id"));
		click(m.findViewById(R.id.setting_frame_ll_collect));
		started(m, MyCollectActivity.class);
		click(m.findViewById(R.id.setting_frame_rl_noti));
		started(m, NoticeActivity.class);
		click(m.findViewById(R.id.setting_frame_rl_record));
		started(m, MyRecordActivity.class);

		// MainActivity is built again after the new foreman logs in, so the tab reflects that
		// login.
		login(register(1));
		m = main();
		assertEquals("面试记录", text(m, R.id.setting_frame_tv_record));
		click(m.findViewById(R.id.setting_frame_ll_put_proj));
		started(m, MyProjectActivity.class);
		click(m.findViewById(R.id.setting_frame_ll_mine));
		started(m, FmResumeActivity.class);
	}

	@Test
	public void updateCheckToastsOnlyWhenNoNewerVersion() throws Exception {
		MainActivity m = main();
		// Toasts raised while the screen was built are cleared, so only the update check's toast
		// is counted.
		ShadowToast.reset();
		click(m.findViewById(R.id.setting_frame_ll_update));
		assertEquals("没有版本更新", toast());

		ShadowToast.reset();
		int installed = m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionCode;
		// Setting the property one above the installed versionCode is expected to make the check
		// find a newer version, in which case no toast may show; the finally block clears it so
		// later tests see no newer version.
		System.setProperty("umeng.latest.versionCode", installed + 1 + "");
		try {
			click(m.findViewById(R.id.setting_frame_ll_update));
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			System.clearProperty("umeng.latest.versionCode");
		}
	}

	@Test
	public void wifiRowOpensTheSitePortalOnlyOnTheSiteNetwork() throws Exception {
		login(register(0));
		MainActivity m = main();
		View wifi = m.findViewById(R.id.setting_frame_ll_wifi);
		click(wifi); // Robolectric's default: mobile data connected
		assertEquals(SWITCH_WIFI, toast());

		// Mobile is marked disconnected and Wi-Fi connected so the row goes on to check the SSID.
		ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Being connected to a Wi-Fi network with any other SSID still gives the switch toast and
		// opens nothing.
		shadowOf(info).setSSID("HomeNet");
		shadowOf((WifiManager) m.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ShadowToast.reset();
		click(wifi);
		assertEquals(SWITCH_WIFI, toast());
		assertNull(shadowOf(m).getNextStartedActivity());

		// Only the site's SSID opens the portal page, through a VIEW intent and with no toast.
		shadowOf(info).setSSID("ZMGRYLL");
		ShadowToast.reset();
		click(wifi);
		assertEquals(0, ShadowToast.shownToastCount());
		Intent browser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://192.168.5.254/index1.php", browser.getDataString());
	}

	@Test
	public void badgesAndTabIconFollowUnreadCounts() throws Exception {
		login(register(0));
		MainActivity m = main();
		// A new worker starts with both badges hidden and the plain tab icon.
		assertEquals("", badge(m, R.id.setting_frame_noti_tv_msg) + badge(m, R.id.setting_frame_record_tv_msg));
		assertEquals(R.drawable.main_icon3_n, tabIcon(m));

		// what the missing push receiver would do on new notices and records
		app().setMsgCount1(3);
		// The counts are set on the application object; the update broadcast makes the tab read
		// them again.
		app().setMsgCount2(1);
		m.sendBroadcast(new Intent("android.intent.action.update"));
		settle();
		assertEquals("3", badge(m, R.id.setting_frame_noti_tv_msg));
		assertEquals("1", badge(m, R.id.setting_frame_record_tv_msg));
		// Any unread count switches the tab icon to its message variant.
		assertEquals(R.drawable.main_icon3_msg_n, tabIcon(m));

		click(m.findViewById(R.id.setting_frame_rl_noti));
		// Opening notices clears their count, but the badge hides asynchronously, so until polls;
		// the icon keeps the message variant while records remain unread.
		next(m, NoticeActivity.class);
		until(() -> badge(m, R.id.setting_frame_noti_tv_msg).isEmpty());
		assertEquals("1", badge(m, R.id.setting_frame_record_tv_msg));
		assertEquals(R.drawable.main_icon3_msg_n, tabIcon(m));

		click(m.findViewById(R.id.setting_frame_rl_record));
		next(m, MyRecordActivity.class);
		until(() -> badge(m, R.id.setting_frame_record_tv_msg).isEmpty());
		// The icon goes back to the plain one only after both counts are cleared.
		until(() -> tabIcon(m) == R.drawable.main_icon3_n);
	}
}
