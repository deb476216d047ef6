/*
 * Tests the list and reading screens opened from the home tab: article categories with paging and
 * pull-to-refresh, the four school lists, the training lists, and the switch to NoNetActivity when
 * the server cannot be reached. home() and open() build MainActivity and follow one entry to its
 * screen. row(), rows() and footer() read list adapters that hold a refresh header at position 0
 * and a load-more footer at the end, so data row n sits at position n. get() and utf8() fetch the
 * URL a WebView loaded and decode its body.
 */
package com.belredor.work;

import static com.belredor.work.TestSupport.offline;
import static com.belredor.work.TestSupport.pull;
import static com.belredor.work.TestSupport.scrollToEnd;
import static com.belredor.work.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.NoNetActivity;
import com.belredor.work.ui.ReferActivity;
import com.belredor.work.ui.ReferDetailActivity;
import com.belredor.work.ui.SafeListActivity;
import com.belredor.work.ui.SchoolListActivity;
import com.belredor.work.ui.TrainDetailActivity;

import net.belmeria.app.bean.Train;
import net.belmeria.app.bean.URLs;

/** Articles, school and training lists, lessons, and the lists without a network. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

	static MainActivity home() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		return m;
	}

	/** Opens the screen that a home tab entry starts. */
	static <T extends Activity> T open(int entry, Class<T> cls) {
		MainActivity m = home();
		TestSupport.click(m.findViewById(entry));
		return TestSupport.next(m, cls);
	}

	static View row(ListView lv, int pos) {
		// A null convertView builds a fresh row on each call, so reading a row does not depend on
		// which rows are laid out.
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Data rows of a list with the pull-to-refresh header and the footer. */
	static int rows(ListView lv) {
		// Example: 12 adapter items mean 10 data rows at positions 1 to 10.
		return lv.getAdapter().getCount() - 2;
	}

	static String footer(ListView lv) {
		// The footer is always the last adapter position.
		return text(row(lv, lv.getAdapter().getCount() - 1), R.id.listview_foot_more);
	}

	static void clickRow(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, 0);
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// ISO-8859-1 maps each byte to one char with nothing lost, so binary bodies can be
			// checked byte by byte and text can be re-decoded.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	static String utf8(String s) {
		// Turns the chars back into the exact bytes and decodes those as UTF-8.
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	@Test
	public void articlesByCategoryPagedRefreshedAndOpened() throws Exception {
		ReferActivity a = open(R.id.frame_refer_refer_rl, ReferActivity.class);
		ListView lv = a.findViewById(R.id.frame_listview_refer);
		// The first page holds 10 articles; one scroll to the end adds the last 3, and the footer
		// then reports that everything is loaded.
		assertEquals(10, rows(lv));
		assertEquals("住建部发布建筑工人实名制管理新规", text(row(lv, 1), R.id.refer_item_title));
		assertEquals("2024-06-01", text(row(lv, 1), R.id.refer_item_time));
		assertEquals("更多", footer(lv));

		scrollToEnd(lv);
		assertEquals(13, rows(lv));
		assertEquals("优秀班组长评选结果公布", text(row(lv, 13), R.id.refer_item_title));
		assertEquals("已加载全部", footer(lv));

		// Pull-to-refresh drops back to the first page of 10.
		pull(lv);
		assertEquals(10, rows(lv));
		assertTrue(((TextView) row(lv, 0)).getText().toString().contains("最近更新："));

		// Switching category reloads the list and marks the chosen tab in base_blue.
		TestSupport.click(a.findViewById(R.id.refer_ll_safe));
		assertEquals(3, rows(lv));
		assertEquals(a.getResources().getColor(R.color.base_blue), ((TextView) a.findViewById(R.id.refer_tv_safe)).getCurrentTextColor());
		assertEquals("高处作业安全带使用要点", text(row(lv, 2), R.id.refer_item_title));

		clickRow(lv, 2);
		ReferDetailActivity d = TestSupport.next(a, ReferDetailActivity.class);
		assertEquals("安全卫士", text(d.getWindow().getDecorView(), R.id.refer_detail_title));
		String url = shadowOf((WebView) d.findViewById(R.id.refer_detail)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.example/"));
		// The article body is fetched from the same URL the WebView loaded.
		assertTrue(utf8(get(url)).contains("<h1>高处作业安全带使用要点</h1>"));
	}

	@Test
	public void articlePageThatFailedToLoadLoadsOnTheNextScroll() throws Exception {
		ReferActivity a = open(R.id.frame_refer_refer_rl, ReferActivity.class);
		ListView lv = a.findViewById(R.id.frame_listview_refer);
		// The failed load leaves the footer at more, so the next scroll retries and still reaches
		// 13 rows.
		offline(() -> {
			scrollToEnd(lv);
			return null;
		});
		assertEquals("网络有误", ShadowToast.getTextOfLatestToast());
		assertEquals("更多", footer(lv));
		scrollToEnd(lv);
		assertEquals(13, rows(lv));
	}

	@Test
	public void schoolListsOpenTheirTypeAndLessons() throws Exception {
		SchoolListActivity s = open(R.id.frame_refer_school_rl, SchoolListActivity.class);
		int[] lists = { R.id.train_school_lv1, R.id.train_school_lv2, R.id.train_school_lv3, R.id.train_school_lv4 };
		String[] newest = { "第一次进工地", "砌体施工质量", "班组长的职责", "焊工证怎么考" };
		for (int i = 0; i < 4; i++) {
			ListView lv = s.findViewById(lists[i]);
			// School lists have no header or footer: all 3 items are data and row 0 is the newest.
			assertEquals(3, lv.getAdapter().getCount());
			assertEquals(newest[i], text(row(lv, 0), R.id.train_item_title));
		}

		ListView lv3 = s.findViewById(R.id.train_school_lv3);
		View r = row(lv3, 1);
		lv3.performItemClick(r, 1, 0);
		TrainDetailActivity t = TestSupport.next(s, TrainDetailActivity.class);
		assertEquals("班组管理", text(t.getWindow().getDecorView(), R.id.train_detail_tv_titile));
		String url = shadowOf((WebView) t.findViewById(R.id.train_detail_wv)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(URLs.TrainDetail + "?train_id="));
		assertTrue(utf8(get(url)).contains("<h1>班前讲话怎么讲</h1>"));
		// the row's picture, as Universal Image Loader asks for it
		Train train = (Train) r.findViewById(R.id.train_item_title).getTag();
		// A PNG file begins with byte 0x89 followed by PNG.
		assertTrue(get(URLs.pic_file + train.getFm_img()).startsWith("\u0089PNG"));

		TestSupport.click(s.findViewById(R.id.train_school_tv4));
		SafeListActivity l = TestSupport.next(s, SafeListActivity.class);
		assertEquals("证书考试", text(l.getWindow().getDecorView(), R.id.safe_list_tv_titile));
		ListView lv = l.findViewById(R.id.safe_list_lv);
		assertEquals(3, rows(lv));
		// Here the list does have a header, so row 3 is the last of 3 data rows.
		assertEquals("塔吊司机证书", text(row(lv, 3), R.id.train_item_title));
	}

	@Test
	public void trainingListPagedRefreshedAndOpened() throws Exception {
		SafeListActivity l = open(R.id.frame_refer_training_view1, SafeListActivity.class);
		assertEquals("安全培训", text(l.getWindow().getDecorView(), R.id.safe_list_tv_titile));
		ListView lv = l.findViewById(R.id.safe_list_lv);
		assertEquals(20, rows(lv));
		assertEquals("更多", footer(lv));

		scrollToEnd(lv);
		assertEquals(23, rows(lv));
		assertEquals("安全技术交底", text(row(lv, 23), R.id.train_item_title));
		assertEquals("已加载全部", footer(lv));

		pull(lv);
		assertEquals(20, rows(lv));
		assertEquals("更多", footer(lv));
		assertTrue(((TextView) row(lv, 0)).getText().toString().contains("最近更新："));

		clickRow(lv, 2);
		TrainDetailActivity t = TestSupport.next(l, TrainDetailActivity.class);
		assertEquals("安全培训", text(t.getWindow().getDecorView(), R.id.train_detail_tv_titile));
		String url = shadowOf((WebView) t.findViewById(R.id.train_detail_wv)).getLastLoadedUrl();
		assertTrue(utf8(get(url)).contains("<h1>安全带的检查与使用</h1>"));

		String[] titles = { "技能培训", "法规培训" };
		int[] entries = { R.id.frame_refer_training_view2, R.id.frame_refer_training_view3 };
		for (int i = 0; i < 2; i++) {
			l = open(entries[i], SafeListActivity.class);
			assertEquals(titles[i], text(l.getWindow().getDecorView(), R.id.safe_list_tv_titile));
			// Skill training has 3 rows and law training 2, hence 3 - i.
			assertEquals(3 - i, rows((ListView) l.findViewById(R.id.safe_list_lv)));
		}
	}

	@Test
	public void unreachableServerOpensNoNet() {
		MainActivity m = home();
		// The proxy is set only after home() has loaded, and points at local port 9, so later
		// HTTPS connections fail; finally clears it so other tests are unaffected.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			for (int entry : new int[] { R.id.frame_refer_school_rl, R.id.frame_refer_training_view2 }) {
				TestSupport.click(m.findViewById(entry));
				// Only the school entry opens SchoolListActivity; the training entry opens
				// SafeListActivity.
				Class<? extends Activity> cls = entry == R.id.frame_refer_school_rl ? SchoolListActivity.class : SafeListActivity.class;
				Activity list = TestSupport.next(m, cls);
				assertEquals("网络有误", ShadowToast.getTextOfLatestToast());
				// On a network error the list finishes itself and starts NoNetActivity, whose back
				// button finishes that in turn.
				assertTrue(list.isFinishing());
				NoNetActivity n = TestSupport.next(list, NoNetActivity.class);
				TestSupport.click(n.findViewById(R.id.no_net_goback));
				assertTrue(n.isFinishing());
			}
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
