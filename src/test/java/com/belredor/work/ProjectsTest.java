/*
 * Robolectric tests for the home tab and the project lists, plus helpers that ProjectDetailTest
 * imports. Data is created through the server API, screens are built with Robolectric, and list
 * contents are read back through the adapter beneath any header or footer wrapper. Checks then
 * compare those rows with API pages fetched with the same filters. Rows are flattened to text by
 * joining each TextView's text with '|' in view order, which is why expected strings in both files
 * end in '|'. Tap helpers call settle so replies have landed before the next assertion.
 */
package com.belredor.work;

import static com.belredor.work.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.work.ui.ChooseWorktypeActivity;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.ProjListActivity;
import com.belredor.work.ui.ReferActivity;
import com.belredor.work.ui.SafeListActivity;
import com.belredor.work.ui.SchoolListActivity;
import com.belredor.work.ui.WorkerListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.belmeria.app.bean.ProjectInfo;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home tab, project lists and filters (GiveWorkFragment, ProjListActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

	// ---- helpers shared with ProjectDetailTest ----

	/** Publishes a project through the API (setup data); returns its proj_id. */
	static int putProj(JSONObject foreman, int area, int projType, int workType, int cnt) throws Exception {
		// Every project gets the same pay type, address and dates; only area, project type, one
		// work type and its head count vary. The request sends proj_id 0 and the new id is read
		// from result.proj_id in the reply.
		return api(URLs.putproj, "proj_id", "0", "user_id", foreman.getString("user_id"), "areaCount", area + "",
				"paytype", "1", "proj_type_id", projType + "", "phone", foreman.getString("phone"),
				"address", "科技园一号", "proj_pub_end_dt", "2030-01-15", "work_start_dt", "2030-02-01",
				"work_end_dt", "2030-06-30", "worktype", "[{\"work_type_id\":" + workType + ",\"person_cnt\":" + cnt + "}]")
				.getJSONObject("result").getInt("proj_id");
	}

	/** A logged-in worker whose resume the app knows of (resumes are made on their own screens). */
	static User workerWithResume() throws Exception {
		// The resume flag is set only on the local User and stored through saveLoginInfo, so
		// screens that check it treat this worker as having a resume.
		User u = login(register(0));
		u.setHave_resume(1);
		app().saveLoginInfo(u);
		return u;
	}

	static MainActivity main() {
		// Each call builds a new MainActivity, so it picks up whatever login is current.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock by ms, running delayed posts such as the 5 s steps the
		// home tab tests rely on, then settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** All texts of a view and its children, joined. */
	static String texts(View v) {
		// A TextView ends the recursion; a ViewGroup contributes its children's texts in child
		// order; any other view contributes nothing. A row holding TextViews 'A' and 'B' gives
		// 'A|B|'.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static Adapter data(ListView lv) {
		Adapter a = lv.getAdapter();
		// Unwraps the adapter ListView builds when headers or footers exist, so counts and indexes
		// cover data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The rows a list shows, as text. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		Adapter a = data(lv);
		// Each row is built anew with getView(i, null, lv), so rows scrolled off screen are read
		// too; a list with no adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++) out.add(texts(a.getView(i, null, lv)));
		return out;
	}

	/** The proj_ids of a project list's rows (the adapters keep the ProjectInfo on the title). */
	static List<Integer> ids(ListView lv) {
		List<Integer> out = new ArrayList<>();
		Adapter a = data(lv);
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((ProjectInfo) a.getView(i, null, lv).findViewById(R.id.givework_item_title).getTag()).getProj_id());
		return out;
	}

	/** Taps the row whose text contains the given text (or the project with that id). */
	static void pick(ListView lv, Object what) {
		Adapter a = data(lv);
		// performItemClick takes a position in the full adapter, which counts headers first, so
		// the data index is shifted: with one header, data row 0 is position 1.
		int offset = lv.getAdapter() instanceof HeaderViewListAdapter ? lv.getHeaderViewsCount() : 0;
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			// An Integer is matched as a proj_id, anything else as a substring of the row text;
			// the first matching row wins.
			boolean hit = what instanceof Integer
					? ((ProjectInfo) row.findViewById(R.id.givework_item_title).getTag()).getProj_id() == (Integer) what
					: texts(row).contains((String) what);
			if (hit) {
				lv.performItemClick(row, i + offset, i);
				settle();
				return;
			}
		}
		// Reached only when no row matches; the message lists the rows that were present.
		throw new AssertionError("no row " + what + " in " + rows(lv));
	}

	/** The content of the popup shown last. */
	static View popup() {
		// Tests call this right after the tap that opens a popup, so the latest popup is the
		// picker step being driven.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static ListView popupList(int id) {
		return (ListView) popup().findViewById(id);
	}

	static List<Integer> apiPage(String... filters) throws Exception {
		// Defaults ask for page 1 of 20; filters are appended after them, and the tests pass
		// pageSize 40 later in the list and rely on it taking effect to compare with two loaded
		// pages.
		List<String> f = new ArrayList<>(List.of("pageIndex", "1", "pageSize", "20"));
		f.addAll(List.of(filters));
		JSONArray r = api(URLs.getProject, f.toArray(new String[0])).getJSONArray("result");
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < r.length(); i++) out.add(r.getJSONObject(i).getInt("proj_id"));
		return out;
	}

	static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The message carries the latest toast because these screens raise one when they refuse to
		// start something.
		assertNotNull("nothing started, toast: " + ShadowToast.getTextOfLatestToast(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String header(ListView lv) {
		// Position 0 of the full adapter is the pull-to-refresh header, not a data row.
		return texts(lv.getAdapter().getView(0, null, lv));
	}

	// ---- tests ----

	@Test
	public void homeTabShowsCountsAndRotatesTitles() throws Exception {
		// Titles from IndexNewData are grouped by type_id into three lists in server order; each 5
		// s step moves the home tab to the next title of each group and switches the count label.
		JSONObject f = register(1);
		putProj(f, 440305, 1001, 1, 3);
		JSONObject counts = api(URLs.RequestAndApply).getJSONObject("result");
		JSONArray all = api(URLs.IndexNewData).getJSONArray("result");
		List<List<String>> byType = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		for (int i = 0; i < all.length(); i++)
			byType.get(all.getJSONObject(i).getInt("type_id") - 1).add(all.getJSONObject(i).getString("title"));
		assertTrue(counts.getInt("new_proj") >= 1);

		MainActivity a = main();
		// The first 5 s shows the first state, whose count is new_proj; the next 5 s shows
		// new_worker and the second title of each group.
		idleFor(5000);
		assertEquals("找工", text(a, R.id.refer_frame_tv_type4));
		assertEquals(counts.getInt("new_proj") + "", text(a, R.id.refer_frame_tv_num));
		assertEquals(byType.get(0).get(0), text(a, R.id.refer_frame_tv_title1));
		assertEquals(byType.get(1).get(0), text(a, R.id.refer_frame_tv_title2));
		assertEquals(byType.get(2).get(0), text(a, R.id.refer_frame_tv_title3));
		assertEquals("培训", text(a, R.id.refer_frame_tv_type2));
		idleFor(5000);
		assertEquals("招工", text(a, R.id.refer_frame_tv_type4));
		assertEquals(counts.getInt("new_worker") + "", text(a, R.id.refer_frame_tv_num));
		assertEquals(byType.get(0).get(1), text(a, R.id.refer_frame_tv_title1));
		assertEquals(byType.get(2).get(1), text(a, R.id.refer_frame_tv_title3));
	}

	/**
	 * Destroying the screen must stop the rotation: the label read before destroy is unchanged
	 * after another 5 s.
	 */
	@Test
	public void homeTabStopsRotatingWhenTheScreenCloses() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(5000);
		TextView type4 = c.get().findViewById(R.id.refer_frame_tv_type4);
		String shown = type4.getText().toString();
		c.pause().stop().destroy();
		idleFor(5000);
		assertEquals(shown, type4.getText().toString());
	}

	/**
	 * No assertion: the test passes if a reply to the time-order request, arriving after destroy,
	 * throws nothing while settle runs.
	 */
	@Test
	public void aReplyAfterTheMainScreenClosesIsDropped() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		c.get().findViewById(R.id.givework_tv_time).performClick();
		c.pause().stop().destroy();
		settle();
	}

	@Test
	public void homeTabEntriesOpenTheirScreens() throws Exception {
		workerWithResume();
		MainActivity a = main();
		int[] training = {R.id.frame_refer_training_view1, R.id.frame_refer_training_view2, R.id.frame_refer_training_view3};
		for (int i = 0; i < 3; i++) {
			click(a.findViewById(training[i]));
			// i + 1 + "" is an int sum then a string, left to right: for i = 0 it is "1", so the
			// three entries pass types 1 to 3.
			assertEquals(i + 1 + "", started(a, SafeListActivity.class).getStringExtra("type"));
		}
		click(a.findViewById(R.id.frame_refer_training_view4));
		started(a, ChooseWorktypeActivity.class);
		click(a.findViewById(R.id.frame_refer_school_rl));
		started(a, SchoolListActivity.class);
		click(a.findViewById(R.id.frame_refer_refer_rl));
		started(a, ReferActivity.class);
		click(a.findViewById(R.id.frame_refer_proj_rl));
		started(a, ProjListActivity.class);
	}

	/**
	 * The quiz and recommend entries depend on login, role, resume and whether the account has
	 * published; a refusal raises a toast and starts nothing.
	 */
	@Test
	public void homeTabEntriesFollowLoginAndRole() throws Exception {
		MainActivity a = main();
		click(a.findViewById(R.id.frame_refer_training_view4));
		assertEquals("登录后答题", toast());
		click(a.findViewById(R.id.frame_refer_proj_rl));
		assertEquals("注册登录后为您优选", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		login(register(0));
		a = main();
		click(a.findViewById(R.id.frame_refer_training_view4));
		assertEquals("完善简历后答题", toast());

		JSONObject f = register(1);
		login(f);
		a = main();
		click(a.findViewById(R.id.frame_refer_training_view4));
		assertEquals("发布工程后答题", toast());
		click(a.findViewById(R.id.frame_refer_proj_rl));
		started(a, WorkerListActivity.class);
		putProj(f, 440305, 1001, 1, 3);
		// Login is repeated and main rebuilt after publishing so the app sees the account's new
		// state.
		login(f);
		a = main();
		click(a.findViewById(R.id.frame_refer_training_view4));
		started(a, ChooseWorktypeActivity.class);
	}

	/**
	 * 21 projects exceed one 20-row page, so scrolling to the end loads a second page.
	 */
	@Test
	public void projectTabPagesAndRefreshes() throws Exception {
		JSONObject f = register(1);
		for (int i = 0; i < 21; i++) putProj(f, 440306, 1002, 2, 1);
		MainActivity a = main();
		ListView lv = a.findViewById(R.id.frame_listview_givework);
		assertEquals(apiPage("byTime", "1"), ids(lv));
		assertEquals("更多", text(a, R.id.listview_foot_more));

		scrollToEnd(lv);
		List<Integer> shown = ids(lv);
		assertTrue(shown.size() > 20);
		// A set of the same size means no id appears twice after the second page is appended.
		assertEquals(shown.size(), new HashSet<>(shown).size());

		int p = putProj(f, 440306, 1002, 2, 1);
		// A refresh reloads page one, so the project just put leads the list and the header
		// returns to idle.
		pull(lv);
		assertEquals(apiPage("byTime", "1"), ids(lv));
		assertEquals(p, (int) ids(lv).get(0));
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("下拉刷新\n最近更新："));
	}

	/**
	 * The next scroll retries the failed page; the list then equals one 40-row page of the same
	 * query, so no rows were lost or doubled.
	 */
	@Test
	public void projectTabRetriesAFailedPageAndEndsAFailedRefresh() throws Exception {
		JSONObject f = register(1);
		for (int i = 0; i < 21; i++) putProj(f, 440403, 1002, 2, 1);
		MainActivity a = main();
		ListView lv = a.findViewById(R.id.frame_listview_givework);
		offline(() -> {
			scrollToEnd(lv);
			return null;
		});
		assertEquals("加载失败", text(a, R.id.listview_foot_more));
		scrollToEnd(lv);
		assertEquals(apiPage("byTime", "1", "pageSize", "40"), ids(lv));

		// An offline refresh must still end, leaving the header on its idle text.
		offline(() -> {
			pull(lv);
			return null;
		});
		assertTrue(header(lv).startsWith("下拉刷新\n最近更新："));
	}

	/**
	 * Picking only a province and dismissing the popup must still apply that province as the
	 * filter on the next refresh.
	 */
	@Test
	public void projectTabPlaceFollowsANewProvince() throws Exception {
		putProj(register(1), 320102, 1001, 1, 1);
		MainActivity a = main();
		ListView lv = a.findViewById(R.id.frame_listview_givework);
		click(a.findViewById(R.id.givework_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "广东省");
		pick(popupList(R.id.popu_sel_area_list2), "深圳市");
		pick(popupList(R.id.popu_sel_area_list3), "福田区");
		click(a.findViewById(R.id.givework_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "江苏省");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		pull(lv);
		assertEquals(apiPage("byTime", "1", "provCount", "32"), ids(lv));
	}

	/**
	 * Filters stack: place, work type and project type each narrow the list, and the time tap
	 * reverses the order of two matching projects.
	 */
	@Test
	public void projectTabFiltersByPlaceWorkTypeProjectTypeAndTime() throws Exception {
		JSONObject f = register(1);
		int a1 = putProj(f, 440304, 1003, 11, 2);
		int other = putProj(f, 440304, 1001, 1, 2);
		int a2 = putProj(f, 440304, 1003, 11, 4);
		MainActivity a = main();
		ListView lv = a.findViewById(R.id.frame_listview_givework);

		click(a.findViewById(R.id.givework_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "广东省");
		pick(popupList(R.id.popu_sel_area_list2), "深圳市");
		pick(popupList(R.id.popu_sel_area_list3), "福田区");
		assertEquals("福田区", text(a, R.id.givework_tv_place));
		assertTrue(ids(lv).containsAll(List.of(a1, other, a2)));
		for (String row : rows(lv)) assertTrue(row, row.startsWith("福田区"));

		click(a.findViewById(R.id.givework_tv_worktype));
		pick(popupList(R.id.popu_worktype_arrlist), "特种作业");
		pick(popupList(R.id.popu_worktype_list), "电焊工");
		assertEquals("电焊工", text(a, R.id.givework_tv_worktype));
		assertFalse(ids(lv).contains(other));
		for (String row : rows(lv)) assertTrue(row, row.startsWith("福田区") && row.contains("电焊工"));

		click(a.findViewById(R.id.givework_tv_proj_type));
		pick(popupList(R.id.popu_spinner_list), "装饰装修");
		List<Integer> shown = ids(lv);
		// a2 was put after a1, so it comes first in the default order; after the time tap a1 comes
		// first.
		assertTrue(shown.indexOf(a2) >= 0 && shown.indexOf(a2) < shown.indexOf(a1));
		for (String row : rows(lv)) assertTrue(row, row.startsWith("福田区装饰装修招电焊工"));

		click(a.findViewById(R.id.givework_tv_time));
		shown = ids(lv);
		assertTrue(shown.indexOf(a1) >= 0 && shown.indexOf(a1) < shown.indexOf(a2));

		click(a.findViewById(R.id.givework_tv_proj_type));
		pick(popupList(R.id.popu_spinner_list), "水利水电");
		// A filter that matches nothing empties the list and the footer shows its no-data text.
		assertEquals(List.of(), ids(lv));
		assertEquals("暂无数据", text(a, R.id.listview_foot_more));
	}

	/**
	 * Changing the order after two pages are loaded restarts from page one rather than appending:
	 * the list equals page one of byTime 0 alone.
	 */
	@Test
	public void projListTimeOrderStartsAgainFromPageOne() throws Exception {
		JSONObject f = register(1);
		for (int i = 0; i < 21; i++) putProj(f, 440402, 1004, 7, 1);
		login(register(0));
		MainActivity m = main();
		click(m.findViewById(R.id.frame_refer_proj_rl));
		ProjListActivity a = next(m, ProjListActivity.class);
		ListView lv = a.findViewById(R.id.frame_listview_givework);
		assertEquals(apiPage("byTime", "1"), ids(lv));
		scrollToEnd(lv);
		assertTrue(ids(lv).size() > 20);

		click(a.findViewById(R.id.givework_tv_time));
		assertEquals(apiPage("byTime", "0"), ids(lv));
	}

	/**
	 * After a failed and retried page, picking a city with its all-districts entry reloads the
	 * list as page one of that city's query.
	 */
	@Test
	public void projListRetriesAFailedPageAndLoadsTheCityPicked() throws Exception {
		JSONObject f = register(1);
		putProj(f, 440305, 1004, 7, 1);
		for (int i = 0; i < 21; i++) putProj(f, 440403, 1004, 7, 1);
		login(register(0));
		MainActivity m = main();
		click(m.findViewById(R.id.frame_refer_proj_rl));
		ProjListActivity a = next(m, ProjListActivity.class);
		ListView lv = a.findViewById(R.id.frame_listview_givework);
		offline(() -> {
			scrollToEnd(lv);
			return null;
		});
		scrollToEnd(lv);
		assertEquals(apiPage("byTime", "1", "pageSize", "40"), ids(lv));

		click(a.findViewById(R.id.givework_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "广东省");
		pick(popupList(R.id.popu_sel_area_list2), "珠海市");
		pick(popupList(R.id.popu_sel_area_list3), "全部");
		assertEquals(apiPage("byTime", "1", "cityCount", "4404"), ids(lv));
	}
}
