/*
 * Checks the notices screen's system and job tabs, the collection screen and the records screen,
 * each reached by clicking an entry on a fresh main screen. Server-side setup goes through api():
 * apply() and invite() create job notices and require result code 9, and answer() changes the
 * state of the user's newest job notice. statuses() joins a status field across a user's list, so
 * one string compares several records. row() binds a row afresh through the adapter, so a test
 * sees what a re-scroll would show.
 */
package com.belredor.work;

import static com.belredor.work.ProjectsTest.*;
import static com.belredor.work.TestSupport.*;
import static com.belredor.work.WorkersTest.CARPENTER;
import static com.belredor.work.WorkersTest.worker;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.MyCollectActivity;
import com.belredor.work.ui.MyRecordActivity;
import com.belredor.work.ui.NoticeActivity;
import com.belredor.work.ui.NoticeDetailActivity;
import com.belredor.work.ui.ProjectDetail;
import com.belredor.work.ui.WorkerDetailActivity;

import java.util.List;

import net.belmeria.app.bean.URLs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices, my collection and my records, opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/** Opens a settings entry of a fresh main screen and builds the screen it starts. */
	static <T extends android.app.Activity> T fromSettings(int entry, Class<T> cls) {
		// A new MainActivity on each call, so the entry is clicked on a screen with no earlier
		// state; next() returns the activity that the click started.
		MainActivity m = main();
		click(m.findViewById(entry));
		return next(m, cls);
	}

	static NoticeActivity jobNotices() {
		NoticeActivity n = fromSettings(R.id.setting_frame_rl_noti, NoticeActivity.class);
		// Switches to the job tab, whose list holds the logged-in user's job notices.
		click(n.findViewById(R.id.noticeactivity_rl_job));
		return n;
	}

	static ListView list(NoticeActivity n) {
		return n.findViewById(R.id.noticeactivity_listview);
	}

	/** Row i of a list, bound afresh by its adapter. */
	static View row(ListView lv, int i) {
		// With no view to reuse, the adapter has to build the row from the data it holds now.
		return data(lv).getView(i, null, lv);
	}

	static void apply(JSONObject worker, int proj) throws Exception {
		// The call must answer resultcode 9; anything else fails the setup right here.
		assertEquals(9, api(URLs.goApplyProj, "user_id", worker.getString("user_id"), "proj_id", proj + "").getInt("resultcode"));
	}

	static void invite(int proj, JSONObject worker) throws Exception {
		assertEquals(9, api(URLs.goInviteWorker, "proj_id", proj + "", "user_id", worker.getString("user_id")).getInt("resultcode"));
	}

	/** The user's newest job notice as the server lists it. */
	static JSONObject newestJobNotice(JSONObject user) throws Exception {
		// The first entry of page 1 of notice_type 0 is taken as the newest.
		return api(URLs.getNoticeList, "user_id", user.getString("user_id"), "user_type", user.getString("user_type"),
				"notice_type", "0", "pageindex", "1").getJSONArray("result").getJSONObject(0);
	}

	/** Answers the user's newest job notice through the API (setup data): 1 accept, 2 refuse. */
	static void answer(JSONObject user, int isread) throws Exception {
		// user_type goes as "1" when the stored type is 1 and as "0" for any other value.
		api(URLs.getNoticeChangeStatu, "user_type", user.getInt("user_type") == 1 ? "1" : "0",
				"item_id", newestJobNotice(user).getString("id"), "isread", isread + "");
	}

	/** A status key of the list a user's records screen loads, newest first. */
	static String statuses(String url, JSONObject user, String key) throws Exception {
		JSONArray a = api(url, "user_id", user.getString("user_id")).getJSONArray("result");
		StringBuilder sb = new StringBuilder();
		// Appends each status digit with no separator, e.g. records with statuses 1 and 2 give
		// "12".
		for (int i = 0; i < a.length(); i++) sb.append(a.getJSONObject(i).getInt(key));
		return sb.toString();
	}

	// ---- notices ----

	@Test
	public void systemNoticesPageRefreshAndOpenTheirText() throws Exception {
		login(register(0));
		NoticeActivity n = fromSettings(R.id.setting_frame_rl_noti, NoticeActivity.class);
		ListView lv = list(n);
		// The first page holds 10 notices, and the footer offers more.
		assertEquals(10, data(lv).getCount());
		assertEquals("系统维护通知", text(row(lv, 0), R.id.notice_item_tv_title));
		assertEquals("2024-09-17", text(row(lv, 0), R.id.notice_item_tv_time));
		assertEquals("更多", text(n, R.id.listview_foot_more));

		// Each scroll to the end loads the next page: 20, then 21 when the last page carries one
		// notice, after which the footer says all is loaded.
		scrollToEnd(lv);
		assertEquals(20, data(lv).getCount());
		assertEquals("更多", text(n, R.id.listview_foot_more));
		assertEquals(View.GONE, n.findViewById(R.id.listview_foot_progress).getVisibility());
		scrollToEnd(lv);
		assertEquals(21, data(lv).getCount());
		assertEquals("平台上线试运行", text(row(lv, 20), R.id.notice_item_tv_title));
		assertEquals("已加载全部", text(n, R.id.listview_foot_more));

		// Pulling refreshes from page 1, so the count drops back to 10 and the header returns to
		// its resting label with a last-update time.
		pull(lv);
		assertEquals(10, data(lv).getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("下拉刷新\n最近更新："));

		// A row's title opens its detail, which shows that notice's title and content.
		click(row(lv, 1).findViewById(R.id.notice_item_rl_title));
		NoticeDetailActivity d = next(n, NoticeDetailActivity.class);
		assertEquals("版本更新说明", text(d, R.id.notice_detail_tv_title));
		assertEquals("新版本优化了工程列表和通知页面，请在“设置-版本更新”中检查更新。", text(d, R.id.notice_detail_tv_content));
	}

	@Test
	public void noticePageThatFailedToLoadLoadsOnTheNextScroll() throws Exception {
		login(register(0));
		NoticeActivity n = fromSettings(R.id.setting_frame_rl_noti, NoticeActivity.class);
		ListView lv = list(n);
		// offline() runs the scroll with the network failing; the lambda returns null because
		// nothing is needed back.
		offline(() -> {
			scrollToEnd(lv);
			return null;
		});
		assertEquals("网络有误", toast());
		// After the failure the footer is back to its idle state and the page is not counted, so
		// the next scroll still loads page 2, giving 20.
		assertEquals("更多", text(n, R.id.listview_foot_more));
		assertEquals(View.GONE, n.findViewById(R.id.listview_foot_progress).getVisibility());
		scrollToEnd(lv);
		assertEquals(20, data(lv).getCount());
	}

	@Test
	public void foremanAcceptsOneApplicationRefusesAnotherAndOpensTheWorker() throws Exception {
		JSONObject f = register(1);
		int proj = putProj(f, 440305, 1001, 1, 3);
		JSONObject w1 = register(0), w2 = register(0);
		// Two applications to one project with w2 last, so w2's notice is row 0, newest first.
		apply(w1, proj);
		apply(w2, proj);
		login(f);
		NoticeActivity n = jobNotices();
		assertEquals("申请通知", text(n, R.id.noticeactivity_tv_job));
		ListView lv = list(n);
		assertEquals(2, data(lv).getCount());
		View r = row(lv, 0);
		assertEquals("用户" + w2.getString("phone") + "申请参加您在深圳市南山区的项目，点击查看简历", text(r, R.id.notice_item_tv_title));
		// Refusing updates the state label of the same row view, without a reload.
		click(r.findViewById(R.id.notice_item_tv_no));
		assertEquals("操作提交成功", toast());
		assertEquals("已拒绝", text(r, R.id.notice_item_tv_state));
		click(row(lv, 1).findViewById(R.id.notice_item_tv_yes));
		assertEquals("操作提交成功", toast());
		// Checked on the server through each worker's apply list: w1 accepted (1) and w2 refused
		// (2).
		assertEquals("1", statuses(URLs.gofmApply, w1, "apply_statu"));
		assertEquals("2", statuses(URLs.gofmApply, w2, "apply_statu"));

		// Row 1 is w1's notice, and its title opens that worker's detail.
		click(row(lv, 1).findViewById(R.id.notice_item_rl_title));
		assertEquals(w1.getString("user_id"), started(n, WorkerDetailActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void workerAcceptsAnInvitationAndOpensTheProject() throws Exception {
		JSONObject f = register(1);
		int proj = putProj(f, 440305, 1001, 1, 3);
		JSONObject w = worker(440306, 1, 2, CARPENTER);
		invite(proj, w);
		login(w);
		NoticeActivity n = jobNotices();
		assertEquals("邀请通知", text(n, R.id.noticeactivity_tv_job));
		View r = row(list(n), 0);
		assertEquals("用户" + f.getString("phone") + "邀请您参加他在深圳市南山区的项目，点击查看项目详情", text(r, R.id.notice_item_tv_title));
		click(r.findViewById(R.id.notice_item_tv_yes));
		assertEquals("操作提交成功", toast());
		assertEquals("1", statuses(URLs.goWorkerInvite, f, "invite_statu"));

		click(r.findViewById(R.id.notice_item_rl_title));
		assertEquals(proj + "", started(n, ProjectDetail.class).getStringExtra("proj_id"));
	}

	@Test
	public void answeredNoticeStaysAnsweredWhenShownAgain() throws Exception {
		JSONObject f = register(1);
		apply(register(0), putProj(f, 440305, 1001, 1, 3));
		login(f);
		NoticeActivity n = jobNotices();
		ListView lv = list(n);
		// The answer bar starts 40 dp tall; density turns that into pixels, and one pixel of
		// rounding is allowed.
		assertEquals(40 * n.getResources().getDisplayMetrics().density,
				row(lv, 0).findViewById(R.id.notice_item_rl).getLayoutParams().height, 1);
		click(row(lv, 0).findViewById(R.id.notice_item_tv_yes));
		// bound again (scrolled back into view): the bar stays closed, so the answer cannot be sent twice
		View again = row(lv, 0);
		assertEquals(0, again.findViewById(R.id.notice_item_rl).getLayoutParams().height);
		assertEquals(View.VISIBLE, again.findViewById(R.id.notice_item_tv_state).getVisibility());
		assertEquals("已同意", text(again, R.id.notice_item_tv_state));
		// opened again: the stored answer
		View stored = row(list(jobNotices()), 0);
		assertEquals(0, stored.findViewById(R.id.notice_item_rl).getLayoutParams().height);
		assertEquals("已同意", text(stored, R.id.notice_item_tv_state));
	}

	@Test
	public void emptyJobTabAndItsRefreshEnd() throws Exception {
		login(worker(440306, 1, 2, CARPENTER));
		NoticeActivity n = jobNotices();
		// An empty job tab shows a toast and the footer's no-data text instead of the offer of
		// more.
		assertEquals("暂无内容", toast());
		assertEquals(0, data(list(n)).getCount());
		assertEquals("暂无数据", text(n, R.id.listview_foot_more));
		// Refreshing the empty list shows the toast again.
		pull(list(n));
		assertEquals("暂无内容", toast());
		// the header is back to its resting label, not left at 正在刷新…
		assertTrue(texts(list(n).getAdapter().getView(0, null, list(n))).startsWith("下拉刷新"));
	}

	// ---- my collection ----

	@Test
	public void workerCollectionListsProjectsAndOpensThem() throws Exception {
		JSONObject w = register(0);
		login(w);
		MyCollectActivity c = fromSettings(R.id.setting_frame_ll_collect, MyCollectActivity.class);
		// Before anything is collected, the screen shows its empty text.
		assertEquals("您还没有收藏任何内容", text(c, R.id.my_collect_tv_nocollect));

		JSONObject f = register(1);
		int p1 = putProj(f, 440305, 1001, 1, 3), p2 = putProj(f, 440306, 1002, 2, 4);
		// iscollect 1 adds each project to w's collection.
		for (int p : new int[] {p1, p2})
			api(URLs.goCollectProj, "user_id", w.getString("user_id"), "proj_id", p + "", "iscollect", "1");
		c = fromSettings(R.id.setting_frame_ll_collect, MyCollectActivity.class);
		ListView lv = c.findViewById(R.id.my_collect_lv);
		// Newest collected first: p2, then p1.
		assertEquals(List.of(p2, p1), ids(lv));
		pick(lv, p1);
		assertEquals(p1 + "", started(c, ProjectDetail.class).getStringExtra("proj_id"));
	}

	@Test
	public void foremanCollectionListsWorkersAndOpensThem() throws Exception {
		JSONObject f = register(1), w = worker(440306, 1, 2, CARPENTER);
		api(URLs.goCollectWorker, "user_id", f.getString("user_id"), "worker_id", w.getString("user_id"), "iscollect", "1");
		login(f);
		MyCollectActivity c = fromSettings(R.id.setting_frame_ll_collect, MyCollectActivity.class);
		ListView lv = c.findViewById(R.id.my_collect_lv);
		assertEquals(List.of(w.getInt("user_id")), WorkersTest.workerIds(lv));
		// Clicks the first row at position 0 with id 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(w.getString("user_id"), started(c, WorkerDetailActivity.class).getStringExtra("user_id"));
	}

	// ---- my records ----

	@Test
	public void workerRecordsShowTheForemansAnswers() throws Exception {
		JSONObject f = register(1), w = register(0);
		int p1 = putProj(f, 440305, 1001, 1, 3), p2 = putProj(f, 440306, 1002, 2, 4);
		login(w);
		MyRecordActivity r = fromSettings(R.id.setting_frame_rl_record, MyRecordActivity.class);
		// Before any application, the records screen shows its empty text.
		assertEquals("您还没有申请过工程", text(r, R.id.my_record_tv_norecord));

		// p1's notice is refused while it is still the newest, before p2's application exists, so
		// p2 stays unanswered.
		apply(w, p1);
		answer(f, 2);
		apply(w, p2);
		r = fromSettings(R.id.setting_frame_rl_record, MyRecordActivity.class);
		assertEquals("工作记录", text(r, R.id.my_record_title));
		ListView lv = r.findViewById(R.id.my_record_lv);
		// Newest first: p2 pending, then p1 refused.
		assertEquals(List.of("申请状态：未处理", "申请状态：被拒绝"),
				List.of(text(row(lv, 0), R.id.myapply_listitem_statu), text(row(lv, 1), R.id.myapply_listitem_statu)));
		// p2's notice is now the newest, so this accepts p2 and row 0 shows it as passed.
		answer(f, 1);
		r = fromSettings(R.id.setting_frame_rl_record, MyRecordActivity.class);
		lv = r.findViewById(R.id.my_record_lv);
		assertEquals("申请状态：被通过", text(row(lv, 0), R.id.myapply_listitem_statu));
		// Row 1 is p1, so p1's project opens.
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals(p1 + "", started(r, ProjectDetail.class).getStringExtra("proj_id"));
	}

	@Test
	public void foremanRecordsShowTheWorkersAnswers() throws Exception {
		JSONObject f = register(1);
		int proj = putProj(f, 440305, 1001, 1, 3);
		JSONObject w1 = worker(440306, 1, 2, CARPENTER), w2 = worker(440306, 2, 2, CARPENTER);
		// Each worker answers right after its own invitation, so answer() reaches the right
		// notice: w1 accepts and w2 refuses.
		invite(proj, w1);
		answer(w1, 1);
		invite(proj, w2);
		answer(w2, 2);
		login(f);
		MyRecordActivity r = fromSettings(R.id.setting_frame_rl_record, MyRecordActivity.class);
		assertEquals("面试记录", text(r, R.id.my_record_title));
		ListView lv = r.findViewById(R.id.my_record_lv);
		// The whole text of row 0, w2's refused invitation, since the list is newest first.
		assertEquals(WorkersTest.name(w2) + ": (木工)|广东省-深圳市-宝安区|有活干|邀请状态：被拒绝|", texts(row(lv, 0)));
		assertEquals("邀请状态：被通过", text(row(lv, 1), R.id.myinvite_listitem_statu));
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals(w1.getString("user_id"), started(r, WorkerDetailActivity.class).getStringExtra("user_id"));
	}
}
