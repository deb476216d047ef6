/*
 * Covers how a foreman finds workers: the paged worker list with refresh and network failures, the
 * list's four filters, and the worker detail with collecting, calling and inviting, plus the hints
 * shown for each login state and role. Setup goes through the API replacement: worker() registers
 * a user and saves a resume, ProjectsTest helpers post projects, and login stores the acting user
 * before any screen is built. List contents are compared with apiWorkers, the server's first page,
 * by reading the Worker tag on each row. ResumesTest also imports the static helpers defined here.
 */
package com.belredor.work;

import static com.belredor.work.ProjectsTest.*;
import static com.belredor.work.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.belredor.work.ui.CommentActivity;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.WorkerDetailActivity;
import com.belredor.work.ui.WorkerListActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.Worker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browsing and filtering workers, and the worker detail. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

	/**
	 * The one-entry work type list used by most setups; list rows show it as 木工.
	 */
	static final String CARPENTER = "[{\"work_type_id\":1,\"work_age\":5}]";

	/** Registers a worker and saves a resume for him through the API (setup data); returns the register result. */
	static JSONObject worker(int area, int statu, int age, String worktype) throws Exception {
		// Pay type and board are fixed, so only area, status, age and work types vary between
		// workers.
		JSONObject w = register(0);
		JSONObject r = api(URLs.addWorkerResume, "user_id", w.getString("user_id"), "name", name(w), "workstatu", statu + "",
				"age", age + "", "paytype", "2", "tretype", "1", "areaCount", area + "", "idcard", "0",
				"phone", w.getString("phone"), "worktype", worktype);
		// The reply is used as the assertion message, so a refused resume shows the server's
		// reason.
		assertEquals(r.toString(), 9, r.getInt("resultcode"));
		return w;
	}

	static String name(JSONObject w) throws Exception {
		// Names embed the user id, which makes each worker's name unique and lets rows be picked
		// by it.
		return "师傅" + w.getString("user_id");
	}

	/** The worker list, opened from the home tab's 优选 entry as a logged-in foreman does. */
	static WorkerListActivity workerList() {
		MainActivity a = main();
		click(a.findViewById(R.id.frame_refer_proj_rl));
		return next(a, WorkerListActivity.class);
	}

	static List<Integer> workerIds(ListView lv) {
		List<Integer> out = new ArrayList<>();
		Adapter a = data(lv);
		for (int i = 0; i < a.getCount(); i++)
			out.add(((Worker) a.getView(i, null, lv).findViewById(R.id.getwork_item_title).getTag()).getUser_id());
		return out;
	}

	static List<Integer> apiWorkers(String... filters) throws Exception {
		// pageIndex 1 and pageSize 20 come first, so the result is the same first page the list
		// shows; a missing result array yields an empty list rather than an error.
		List<String> f = new ArrayList<>(List.of("pageIndex", "1", "pageSize", "20"));
		f.addAll(List.of(filters));
		JSONObject r = api(URLs.getWorker, f.toArray(new String[0]));
		List<Integer> out = new ArrayList<>();
		JSONArray a = r.optJSONArray("result");
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i).getInt("user_id"));
		return out;
	}

	static WorkerDetailActivity detail(int workerId) {
		WorkerDetailActivity d = Robolectric.buildActivity(WorkerDetailActivity.class,
				new Intent().putExtra("user_id", workerId + "")).setup().get();
		settle();
		return d;
	}

	static JSONObject detailApi(JSONObject w, String asker) throws Exception {
		// The asker is sent as user_id, and the reply's iscollect is read for that asker.
		return api(URLs.getWorkerDetail, "worker_id", w.getString("user_id"), "user_id", asker).getJSONObject("result");
	}

	// ---- jobs ----

	@Test
	public void foremanBrowsesPagesAndPullsToRefresh() throws Exception {
		// Twenty-one workers more than fill the 20-row page, and the first one made is expected to
		// show once the next page has loaded.
		login(register(1));
		JSONObject first = worker(440306, 1, 2, CARPENTER);
		for (int i = 1; i < 21; i++) worker(440306, 1, 2, CARPENTER);
		WorkerListActivity l = workerList();
		ListView lv = l.findViewById(R.id.frame_listview_getwork);
		assertEquals(apiWorkers(), workerIds(lv));
		assertEquals(20, workerIds(lv).size());
		assertEquals("更多", text(l, R.id.listview_foot_more));

		scrollToEnd(lv);
		List<Integer> shown = workerIds(lv);
		assertTrue(shown.contains(first.getInt("user_id")));
		// Equal set and list sizes mean the appended page repeated no worker.
		assertEquals(shown.size(), new HashSet<>(shown).size());

		// A worker added after loading appears only after the pull refresh, at the top of the list
		// and with its own status.
		JSONObject w = worker(440306, 2, 2, CARPENTER);
		pull(lv);
		assertEquals(apiWorkers(), workerIds(lv));
		assertEquals(name(w) + ": (木工)|广东省-深圳市-宝安区|有活干|", rows(lv).get(0));
		// Adapter position 0 is the pull header, whose text shows the refresh hint and the last
		// update time.
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("下拉刷新\n最近更新："));
	}

	@Test
	public void foremanRetriesARefreshAndAPageThatFailedOnTheNetwork() throws Exception {
		login(register(1));
		JSONObject first = worker(440306, 1, 2, CARPENTER);
		for (int i = 1; i < 21; i++) worker(440306, 1, 2, CARPENTER);
		WorkerListActivity l = workerList();
		ListView lv = l.findViewById(R.id.frame_listview_getwork);
		// Both the refresh and the next page are tried while HTTPS goes to the dead proxy;
		// afterwards the header is back at rest and the footer shows the failure.
		offline(() -> {
			pull(lv);
			scrollToEnd(lv);
			return null;
		});
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("下拉刷新\n最近更新："));
		assertEquals("加载失败", text(l, R.id.listview_foot_more));
		// Scrolling again once back online retries the page and brings in the first worker.
		scrollToEnd(lv);
		assertTrue(workerIds(lv).contains(first.getInt("user_id")));
	}

	@Test
	public void foremanFiltersByPlaceWorkTypeStatusAndAge() throws Exception {
		String climber = "[{\"work_type_id\":12,\"work_age\":2}]";
		// Each of the other three workers differs from w1 in one attribute (status, age or work
		// type), so each filter step below drops exactly one of them.
		int w1 = worker(510705, 1, 3, climber).getInt("user_id");
		int busy = worker(510705, 2, 3, climber).getInt("user_id");
		int older = worker(510705, 1, 5, climber).getInt("user_id");
		int carpenter = worker(510705, 1, 3, CARPENTER).getInt("user_id");
		login(register(1));
		WorkerListActivity l = workerList();
		ListView lv = l.findViewById(R.id.frame_listview_getwork);

		click(l.findViewById(R.id.getwork_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "四川省");
		pick(popupList(R.id.popu_sel_area_list2), "绵阳市");
		pick(popupList(R.id.popu_sel_area_list3), "安州区");
		assertEquals("安州区", text(l, R.id.getwork_tv_place));
		// Workers from other tests may share the area, so only inclusion and row text are checked,
		// not the exact list.
		assertTrue(workerIds(lv).containsAll(List.of(w1, busy, older, carpenter)));
		for (String row : rows(lv)) assertTrue(row, row.contains("|四川省-绵阳市-安州区|"));

		click(l.findViewById(R.id.getwork_tv_worktype));
		pick(popupList(R.id.popu_worktype_arrlist), "特种作业");
		pick(popupList(R.id.popu_worktype_list), "高处作业工");
		assertEquals("高处作业工", text(l, R.id.getwork_tv_worktype));
		assertTrue(workerIds(lv).containsAll(List.of(w1, busy, older)));
		assertFalse(workerIds(lv).contains(carpenter));

		click(l.findViewById(R.id.getwork_tv_workstatu));
		pick(popupList(R.id.popu_spinner_list), "找活干");
		assertEquals("找活干", text(l, R.id.getwork_tv_workstatu));
		assertTrue(workerIds(lv).containsAll(List.of(w1, older)));
		for (String row : rows(lv)) assertTrue(row, row.contains("(高处作业工)|四川省-绵阳市-安州区|找活干|"));

		click(l.findViewById(R.id.getwork_tv_age));
		pick(popupList(R.id.popu_spinner_list), "30-34岁");
		// After all four filters the list must equal the API's reply for the same values, order
		// included.
		assertEquals(apiWorkers("areaCount", "510705", "workTypeCount", "12", "workstatu", "1", "age", "3"), workerIds(lv));
		assertTrue(workerIds(lv).contains(w1));
		assertFalse(workerIds(lv).contains(older));

		click(l.findViewById(R.id.getwork_tv_age));
		pick(popupList(R.id.popu_spinner_list), "45岁以上");
		// When nothing matches, the list empties, the footer changes its text and a toast appears.
		assertEquals(List.of(), workerIds(lv));
		assertEquals("暂无数据", text(l, R.id.listview_foot_more));
		assertEquals("无满足条件的工人", toast());
	}

	@Test
	public void foremanPicksAllAreasOfAnotherCity() throws Exception {
		int w = worker(510705, 1, 3, CARPENTER).getInt("user_id");
		worker(440306, 1, 3, CARPENTER);
		login(register(1));
		WorkerListActivity l = workerList();
		ListView lv = l.findViewById(R.id.frame_listview_getwork);
		click(l.findViewById(R.id.getwork_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "四川省");
		pick(popupList(R.id.popu_sel_area_list2), "绵阳市");
		// Picking 全部 at the third level filters by the whole city, and the place field then shows
		// the city's name.
		pick(popupList(R.id.popu_sel_area_list3), "全部");
		assertEquals("绵阳市", text(l, R.id.getwork_tv_place));
		assertTrue(workerIds(lv).contains(w));
		for (String row : rows(lv)) assertTrue(row, row.contains("|四川省-绵阳市-"));
	}

	@Test
	public void foremanOpensWorkerFromListCollectsAndCalls() throws Exception {
		JSONObject w = worker(440305, 1, 2, "[{\"work_type_id\":1,\"work_age\":5},{\"work_type_id\":7,\"work_age\":3}]");
		JSONObject f = register(1);
		// The foreman posts a project before logging in; the detail's phone and call button depend
		// on that, as detailHintsFollowLoginRoleAndProjects shows.
		putProj(f, 440305, 1001, 1, 3);
		login(f);
		WorkerListActivity l = workerList();
		// The trailing colon keeps 师傅12 from matching a row for 师傅123.
		pick(l.findViewById(R.id.frame_listview_getwork), name(w) + ":");
		WorkerDetailActivity d = next(l, WorkerDetailActivity.class);
		assertEquals(name(w), text(d, R.id.worker_detail_tv_name));
		assertEquals("找活干", text(d, R.id.worker_detail_tv_statu));
		assertEquals("24-29岁", text(d, R.id.worker_detail_tv_age));
		assertEquals("广东省-深圳市-南山区", text(d, R.id.worker_detail_tv_place));
		assertEquals("按量", text(d, R.id.worker_detail_tv_paytype));
		assertEquals("包吃住", text(d, R.id.worker_detail_tv_tretype));
		assertEquals(List.of("木工|5年|", "挖掘机司机|3年|"), rows(d.findViewById(R.id.worker_detail_lv_worktype)));
		assertEquals(w.getString("phone"), text(d, R.id.worker_detail_tv_phone));

		click(d.findViewById(R.id.worker_detail_v_collect));
		assertEquals("收藏成功", toast());
		// The collect button toggles, and each state is confirmed against the detail API as this
		// foreman sees it.
		assertEquals(1, detailApi(w, f.getString("user_id")).getInt("iscollect"));
		click(d.findViewById(R.id.worker_detail_v_collect));
		assertEquals("取消收藏成功", toast());
		assertEquals(0, detailApi(w, f.getString("user_id")).getInt("iscollect"));

		View call = d.findViewById(R.id.worker_detail_v_callphone);
		assertEquals(View.VISIBLE, call.getVisibility());
		// The call button only opens a confirmation; the positive button dials the worker's number
		// and makes the server log the call with both ids.
		click(call);
		assertNull(shadowOf(d).getNextStartedActivity());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + w.getString("phone"), dial.getDataString());
		assertTrue(TestSupport.serverLog().contains("FMCALL " + f.getString("user_id") + " " + w.getString("user_id") + " "));
	}

	@Test
	public void foremanInvitesToAnOpenProjectPickedFromSeveral() throws Exception {
		JSONObject w = worker(440305, 1, 2, CARPENTER);
		JSONObject f = register(1);
		int p1 = putProj(f, 440305, 1001, 1, 3);
		int p2 = putProj(f, 440304, 1002, 2, 2);
		// A third project is posted directly with the fixed schedule fields also used below, and
		// the popup must not offer it.
		api(URLs.putproj, "proj_id", "0", "user_id", f.getString("user_id"), "areaCount", "440305", "paytype", "1",
				"proj_type_id", "1001", "phone", f.getString("phone"), "address", "旧址", "proj_pub_end_dt", "2020-01-15",
				"work_start_dt", "2020-02-01", "work_end_dt", "2020-06-30", "worktype", "[{\"work_type_id\":1,\"person_cnt\":1}]");
		login(f);
		WorkerDetailActivity d = detail(w.getInt("user_id"));
		click(d.findViewById(R.id.worker_detail_btn_invite));
		ListView lv = (ListView) popup().findViewById(R.id.popu_listview_givework);
		// Only the two putProj projects are offered, in reverse order of posting.
		assertEquals(List.of(p2, p1), ids(lv));
		pick(lv, p1);
		assertEquals("邀请成功", toast());
		click(d.findViewById(R.id.worker_detail_btn_invite));
		pick((ListView) popup().findViewById(R.id.popu_listview_givework), p1);
		// A second invite to the same project is refused.
		assertEquals("您已邀请过该工人", toast());

		JSONObject f2 = register(1);
		putProj(f2, 440305, 1001, 1, 3);
		login(f2);
		d = detail(w.getInt("user_id"));
		click(d.findViewById(R.id.worker_detail_btn_invite));
		// A foreman with a single project is invited through directly, with no picker popup.
		assertEquals("邀请成功", toast());
	}

	@Test
	public void foremanInvitesWhenTheDetailFailedToLoad() throws Exception {
		JSONObject w = worker(440305, 1, 2, CARPENTER);
		JSONObject f = register(1);
		putProj(f, 440305, 1001, 1, 3);
		login(f);
		int id = w.getInt("user_id");
		// The detail is built while offline so its load fails, yet the invite button still works
		// once the connection is back.
		WorkerDetailActivity d = offline(() -> detail(id));
		assertEquals("网络有误", toast());
		click(d.findViewById(R.id.worker_detail_btn_invite));
		assertEquals("邀请成功", toast());
	}

	// ---- rules ----

	@Test
	public void detailHintsFollowLoginRoleAndProjects() throws Exception {
		// The same worker is viewed logged out, as a worker, and as a foreman without and then
		// with a project; each case gets its own phone hint and toasts.
		JSONObject w = worker(440305, 2, 6, CARPENTER);
		WorkerDetailActivity d = detail(w.getInt("user_id"));
		assertEquals("有活干", text(d, R.id.worker_detail_tv_statu));
		assertEquals("45岁以上", text(d, R.id.worker_detail_tv_age));
		assertEquals("登录,发布项目工程后可查看", text(d, R.id.worker_detail_tv_phone));
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.worker_detail_v_callphone).getVisibility());
		click(d.findViewById(R.id.worker_detail_btn_comment));
		assertEquals("登录后可评论", toast());
		click(d.findViewById(R.id.worker_detail_btn_invite));
		assertEquals("登录后可邀请", toast());

		login(register(0));
		d = detail(w.getInt("user_id"));
		assertEquals("只有工头能查看", text(d, R.id.worker_detail_tv_phone));
		click(d.findViewById(R.id.worker_detail_btn_comment));
		assertEquals("只有工头可以评论", toast());
		click(d.findViewById(R.id.worker_detail_btn_invite));
		assertEquals("只有工头可以邀请", toast());

		JSONObject f = register(1);
		login(f);
		d = detail(w.getInt("user_id"));
		assertEquals("填写简历，发布项目工程后可查看", text(d, R.id.worker_detail_tv_phone));
		click(d.findViewById(R.id.worker_detail_btn_invite));
		assertEquals("您没有工程可邀请他", toast());
		click(d.findViewById(R.id.worker_detail_btn_comment));
		Intent c = started(d, CommentActivity.class);
		// The comment screen gets type "2", the worker's id as id and the foreman's id as user_id.
		assertEquals("2", c.getStringExtra("type"));
		assertEquals(w.getString("user_id"), c.getStringExtra("id"));
		assertEquals(f.getString("user_id"), c.getStringExtra("user_id"));

		api(URLs.putproj, "proj_id", "0", "user_id", f.getString("user_id"), "areaCount", "440305", "paytype", "1",
				"proj_type_id", "1001", "phone", f.getString("phone"), "address", "旧址", "proj_pub_end_dt", "2020-01-15",
				"work_start_dt", "2020-02-01", "work_end_dt", "2020-06-30", "worktype", "[{\"work_type_id\":1,\"person_cnt\":1}]");
		// login runs again so the stored user matches the server after the direct post; the
		// project posted with these fixed fields is not offered, so the invite reports none.
		login(f);
		d = detail(w.getInt("user_id"));
		click(d.findViewById(R.id.worker_detail_btn_invite));
		assertEquals("您没有项目可申请", toast());

		// A worker registered without a resume gives a detail that loads nothing and says so in a
		// toast.
		detail(register(0).getInt("user_id"));
		assertEquals("该工人还没有填写简历", toast());
	}
}
