/*
 * Covers the launch screens: the four-page guide, the splash screen, the main screen's bottom
 * tabs, its user menu, the double back key, and receiver cleanup. The splash screen takes its
 * location fix from system properties built from FIX. clearFix removes them after every test, so
 * later tests start without a fix. menuEntry opens the user popup and taps an entry by its adapter
 * position.
 */
package com.belredor.work;

import static com.belredor.work.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.barcode.view.AbBottomTabView;
import com.belredor.work.ui.LoadPageActivity;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.StartActivity;

import java.time.Duration;

import net.belmeria.app.fragment.GiveWorkFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The guide, the splash with its location fix, and the main screen's tabs, menu and back key. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Flat key/value pairs: keys at even indexes, their values at the next odd index, which is why
	 * the loops step by 2.
	 */
	private static final String[] FIX = { "province", "广东省", "city", "深圳市", "district", "南山区",
			"latitude", "22.53", "longitude", "113.93" };

	@After
	public void clearFix() {
		// @After runs even when the test fails, so a fix never carries over to another test.
		for (int i = 0; i < FIX.length; i += 2) System.clearProperty("baidu.location." + FIX[i]);
	}

	@Test
	public void guideLeadsToMainOnlyFromLastPage() {
		LoadPageActivity guide = Robolectric.buildActivity(LoadPageActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// On the first page the button starts nothing.
		guide.findViewById(R.id.iv1).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());

		// Jumps to the last page, index 3 of 4, where the same button opens MainActivity.
		pager.setCurrentItem(3);
		settle();
		guide.findViewById(R.id.iv1).performClick();
		TestSupport.next(guide, MainActivity.class);
	}

	@Test
	public void splashStoresAndUploadsFixAndOpensMain() throws Exception {
		int id = TestSupport.login(TestSupport.register(0)).getUser_id();
		for (int i = 0; i < FIX.length; i += 2) System.setProperty("baidu.location." + FIX[i], FIX[i + 1]);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Advances the main looper 6 s so the splash screen's delayed start of MainActivity runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		settle();
		TestSupport.next(start, MainActivity.class);
		assertEquals("广东省", TestSupport.app().getProv());
		assertEquals("深圳市", TestSupport.app().getCity());
		assertEquals("南山区", TestSupport.app().getArea());
		assertEquals("22.53", TestSupport.app().getLat());
		assertEquals("113.93", TestSupport.app().getLon());
		assertTrue(ShadowToast.showedToast("广东省/深圳市/南山区"));
		// The uploaded line carries the id of the user logged in above and the same latitude and
		// longitude.
		assertTrue(TestSupport.serverLog().contains("LONLAT " + id + " 22.53 113.93"));
	}

	@Test
	public void tappingTabShowsItsFragment() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbBottomTabView tabs = (AbBottomTabView) main.findViewById(R.id.mBottomTabView);
		// Child 1 of the tab view holds the three tab buttons.
		ViewGroup row = (ViewGroup) tabs.getChildAt(1);
		assertEquals(3, row.getChildCount());
		row.getChildAt(1).performClick();
		settle();
		assertEquals(1, tabs.getViewPager().getCurrentItem());
		// Fragments in the pager are found by the android:switcher:<pager id>:<position> tag.
		View page = main.getFragmentManager().findFragmentByTag(
				"android:switcher:" + tabs.getViewPager().getId() + ":1").getView();
		assertTrue(page.isShown());
		assertTrue(main.getFragmentManager().findFragmentByTag(
				"android:switcher:" + tabs.getViewPager().getId() + ":1") instanceof GiveWorkFragment);
	}

	@Test
	public void userMenuExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Entry 3 of the user menu finishes the main screen.
		menuEntry(main, 3);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Trace: the first back only toasts; after 3 s that press has expired, so the second back
		// again does not finish; the third back, right after it, does.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void closedMainScreenLeavesNoReceiver() {
		// Takes the screen through destroy; no receiver for the update action may stay registered
		// afterwards.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(TestSupport.app()).getReceiversForIntent(new Intent("android.intent.action.update")).isEmpty());
	}

	/** Opens the user menu and taps one of its entries. */
	static void menuEntry(Activity main, int index) {
		main.findViewById(R.id.btn_user).performClick();
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_user_list);
		// The entry's view is built from the adapter with no convertView, and the index is passed
		// as both position and id.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		settle();
	}
}
