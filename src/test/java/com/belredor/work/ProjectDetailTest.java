/*
 * Robolectric tests that drive the project detail, comment and publish/edit screens the way a user
 * would, then check screen text, toasts, started intents and, through api, what the server
 * recorded. Each test builds its own data first: an account from register, a project from putProj
 * and usually a logged-in worker from workerWithResume, so the screen loads exactly that setup. A
 * detail screen is opened either from the home list (fromList) or straight from an intent
 * (detail), and PutWorkActivity steps are wrapped in pickDate, submit and personCnt. Row, pick,
 * toast and list helpers come from ProjectsTest by static import.
 */
package com.belredor.work;

import static com.belredor.work.ProjectsTest.*;
import static com.belredor.work.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belredor.work.ui.CommentActivity;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.MyProjectActivity;
import com.belredor.work.ui.ProjectDetail;
import com.belredor.work.ui.PutWorkActivity;

import java.util.List;

import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Project detail, comments, publishing and editing projects. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest {

	/** Opens a project from the project tab's list, as a user does. */
	static ProjectDetail fromList(MainActivity a, int projId) {
		// pick with an Integer matches the row by the proj_id in its ProjectInfo tag rather than
		// by text, so this throws an AssertionError if the project is not among the rows already
		// loaded.
		pick((ListView) a.findViewById(R.id.frame_listview_givework), projId);
		return next(a, ProjectDetail.class);
	}

	/**
	 * Builds ProjectDetail straight from an intent carrying proj_id as a string, bypassing the
	 * list, so a test can open an id no list shows, such as 999999. settle runs after setup and
	 * before the caller reads any view.
	 */
	static ProjectDetail detail(int projId) {
		ProjectDetail d = Robolectric.buildActivity(ProjectDetail.class,
				new Intent().putExtra("proj_id", projId + "")).setup().get();
		settle();
		return d;
	}

	/**
	 * Reads the collect flag as the server reports it for this user, so the test checks what the
	 * collect tap stored rather than what the screen shows: 1 after the first tap, 0 after the
	 * second.
	 */
	static int iscollect(int projId, User u) throws Exception {
		return api(URLs.getProjDetail, "proj_id", projId + "", "user_id", u.getUser_id() + "")
				.getJSONObject("result").getInt("iscollect");
	}

	/**
	 * m is 1-based here while DatePickerDialog.updateDate takes a 0-based month, hence m - 1
	 * (March, 3, becomes 2). The dialog is taken as the latest one shown, so the field tap must
	 * open it first.
	 */
	static void pickDate(PutWorkActivity p, int id, int y, int m, int d) {
		click(p.findViewById(id));
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, m - 1, d);
		click(dlg.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Each submit tap is paired with the toast it must raise; toast returns only the latest one,
	 * so a submit that shows nothing leaves the previous message in place and fails the equality.
	 */
	static void submit(PutWorkActivity p, String expectedToast) {
		click(p.findViewById(R.id.put_work_btn_sub));
		assertEquals(expectedToast, toast());
	}

	/** The head-count field of a work-type row on PutWorkActivity, once the screen is drawn. */
	static EditText personCnt(PutWorkActivity p, int row) {
		ListView lv = p.findViewById(R.id.put_work_lv_pernum);
		// idleFor lets the looper lay out the list; before that getChildAt returns null for a row
		// that is not drawn yet and the findViewById call fails with a NullPointerException.
		idleFor(100);
		return lv.getChildAt(row).findViewById(R.id.putwork_item_tv_person_cnt);
	}

	/**
	 * Opens the logged-in publisher's own project list from the settings entry of the main screen.
	 */
	static MyProjectActivity myProjects(MainActivity a) {
		click(a.findViewById(R.id.setting_frame_ll_put_proj));
		return next(a, MyProjectActivity.class);
	}

	/**
	 * Worker path: detail fields match what putProj sent, collect toggles on the server, a second
	 * apply is refused, and calling needs a confirmation before the dial intent starts.
	 */
	@Test
	public void workerSeesDetailCollectsAppliesAndCalls() throws Exception {
		JSONObject f = register(1);
		// Asks for 3 people of one work type, which the detail's work-type list renders as a
		// single row with that count.
		int id = putProj(f, 440305, 1001, 1, 3);
		User w = workerWithResume();
		// workerWithResume runs before main so both the home list and the detail screen are built
		// with that worker logged in.
		ProjectDetail d = fromList(main(), id);
		assertEquals("广东省-深圳市-南山区", text(d, R.id.project_detail_tv_city));
		assertEquals("按日", text(d, R.id.project_detail_tv_paytype));
		assertEquals("房屋建筑", text(d, R.id.project_detail_tv_projtype));
		assertEquals("2030-01-15", text(d, R.id.project_detail_proj_end_dt));
		assertEquals("2030-02-01", text(d, R.id.project_detail_work_start_dt));
		assertEquals("2030-06-30", text(d, R.id.project_detail_work_end_dt));
		assertEquals("科技园一号", text(d, R.id.project_detail_tv_address));
		assertEquals(f.getString("phone"), text(d, R.id.project_detail_tv_phone));
		assertEquals(List.of("木工|3人|"), rows(d.findViewById(R.id.project_detail_lv_worktype)));

		click(d.findViewById(R.id.project_detail_v_collect));
		assertEquals("收藏成功", toast());
		assertEquals(1, iscollect(id, w));
		click(d.findViewById(R.id.project_detail_v_collect));
		assertEquals("取消收藏成功", toast());
		assertEquals(0, iscollect(id, w));

		click(d.findViewById(R.id.proj_detail_btn_apply));
		assertEquals("申请成功", toast());
		click(d.findViewById(R.id.proj_detail_btn_apply));
		assertEquals("您已申请过该工程", toast());

		View call = d.findViewById(R.id.project_detail_v_callphone);
		assertEquals(View.VISIBLE, call.getVisibility());
		click(call);
		// The first tap only shows a confirm dialog; no activity starts until its positive button
		// is pressed.
		assertNull(shadowOf(d).getNextStartedActivity());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + f.getString("phone"), dial.getDataString());
	}

	/**
	 * The same project viewed logged out, as the publishing account, as a worker without a resume,
	 * and by an unknown id; each state is checked through its hint text and toast.
	 */
	@Test
	public void detailHintsFollowLoginRoleAndResume() throws Exception {
		JSONObject f = register(1);
		int id = putProj(f, 440305, 1001, 1, 3);
		// detail is rebuilt after every login so the new screen reads the current user.
		ProjectDetail d = detail(id);
		assertEquals("登录,完善简历后可查看", text(d, R.id.project_detail_tv_phone));
		assertEquals("登录,完善简历后可查看", text(d, R.id.project_detail_tv_address));
		// assertNotEquals accepts both INVISIBLE and GONE for the call button.
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.project_detail_v_callphone).getVisibility());
		click(d.findViewById(R.id.proj_detail_btn_apply));
		assertEquals("登录后可申请", toast());
		click(d.findViewById(R.id.proj_detail_btn_comment));
		assertEquals("登录后可评论", toast());

		login(f);
		d = detail(id);
		assertEquals("只有工人能查看", text(d, R.id.project_detail_tv_phone));
		click(d.findViewById(R.id.proj_detail_btn_apply));
		assertEquals("只有工人可以申请", toast());
		click(d.findViewById(R.id.proj_detail_btn_comment));
		assertEquals("只有工人可以评论", toast());
		// The server refuses this apply on its own, so the role rule holds even without the
		// screen's check.
		assertEquals("只有工人可以申请", api(URLs.goApplyProj, "proj_id", id + "", "user_id", f.getString("user_id")).getString("msg"));

		// A register(0) account has no resume flag set, so the hint changes but apply is still
		// refused.
		login(register(0));
		d = detail(id);
		assertEquals("完善简历后可查看", text(d, R.id.project_detail_tv_address));
		click(d.findViewById(R.id.proj_detail_btn_apply));
		assertEquals("填写简历后可申请", toast());

		// 999999 is taken as an id that no test creates.
		d = detail(999999);
		assertEquals("工程不存在", toast());
	}

	/**
	 * Eleven comments are posted through the API first, so the first page holds ten, newest first,
	 * and the oldest needs one more load.
	 */
	@Test
	public void commentsPageByTenAndANewOneAppears() throws Exception {
		JSONObject f = register(1);
		int id = putProj(f, 440305, 1001, 1, 3);
		JSONObject other = register(0);
		for (int i = 1; i <= 11; i++)
			api(URLs.postdataurl, "type", "1", "id", id + "", "comment", "评论" + i, "user_id", other.getString("user_id"));
		User w = workerWithResume();
		ProjectDetail d = fromList(main(), id);
		click(d.findViewById(R.id.proj_detail_btn_comment));
		CommentActivity c = next(d, CommentActivity.class);
		ListView lv = c.findViewById(R.id.activity_comment_listview);
		assertEquals(10, rows(lv).size());
		// Newest first: comment 11 is floor 11 at index 0.
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("|11楼|评论11|"));
		assertEquals("更多", text(c, R.id.listview_foot_more));
		// Scrolling while offline makes the page load fail and the footer shows the failure text;
		// the next scroll, online, retries that page and appends the missing row.
		offline(() -> {
			scrollToEnd(lv);
			return null;
		});
		assertEquals("加载失败", text(c, R.id.listview_foot_more));
		scrollToEnd(lv);
		assertEquals(11, rows(lv).size());
		assertTrue(rows(lv).get(10).contains("|1楼|评论1|"));

		// Empty and blank comments are both refused, and the dialog keeps the blank text when
		// reopened, as checked next.
		click(c.findViewById(R.id.activity_comment__btn_comment));
		Dialog dlg = ShadowDialog.getLatestDialog();
		click(dlg.findViewById(R.id.comment_dialog_tv_ok));
		assertEquals("评论不能为空", toast());
		type(dlg.findViewById(R.id.comment_dialog_et_comment), " ");
		click(dlg.findViewById(R.id.comment_dialog_tv_ok));
		assertEquals("评论不能为空", toast());
		click(c.findViewById(R.id.activity_comment__btn_comment));
		dlg = ShadowDialog.getLatestDialog();
		// text takes a parent and an id, so the dialog's content view serves as the parent.
		assertEquals(" ", text(dlg.findViewById(android.R.id.content), R.id.comment_dialog_et_comment));
		type(dlg.findViewById(R.id.comment_dialog_et_comment), "工地管理很规范");
		click(dlg.findViewById(R.id.comment_dialog_tv_ok));
		assertEquals("发表评论成功", toast());
		// The new comment's author is the worker's phone with its 4th to 7th digits masked, so
		// 13812345678 becomes 138****5678; it is floor 12 and sits at the top.
		String p = w.getPhone();
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("用户"
				+ p.substring(0, 3) + "****" + p.substring(7) + "|12楼|工地管理很规范|"));
	}

	/**
	 * With no comments at all, a pull to refresh must still end, leaving the header on its idle
	 * text.
	 */
	@Test
	public void anEmptyCommentListEndsItsRefresh() throws Exception {
		int id = putProj(register(1), 440305, 1001, 1, 3);
		workerWithResume();
		ProjectDetail d = detail(id);
		click(d.findViewById(R.id.proj_detail_btn_comment));
		CommentActivity c = next(d, CommentActivity.class);
		ListView lv = c.findViewById(R.id.activity_comment_listview);
		pull(lv);
		assertTrue(header(lv).startsWith("下拉刷新\n最近更新："));
	}

	/**
	 * Walks the publish form field by field; each submit raises the toast for the first field
	 * still missing, so these steps follow the order of the form's checks.
	 */
	@Test
	public void foremanPublishesAProject() throws Exception {
		JSONObject f = register(1);
		login(f);
		MainActivity a = main();
		MyProjectActivity mp = myProjects(a);
		click(mp.findViewById(R.id.my_proj_btn_add));
		PutWorkActivity p = next(mp, PutWorkActivity.class);

		// The phone field is prefilled with the account's phone; it is cleared to reach the first
		// check.
		assertEquals(f.getString("phone"), text(p, R.id.put_work_et_phone));
		type(p.findViewById(R.id.put_work_et_phone), "");
		submit(p, "请填写电话号码");
		type(p.findViewById(R.id.put_work_et_phone), "13700000001");
		submit(p, "请选择工程所在地区");
		click(p.findViewById(R.id.put_work_tv_place));
		pick(popupList(R.id.popu_sel_area_list), "广东省");
		pick(popupList(R.id.popu_sel_area_list2), "深圳市");
		pick(popupList(R.id.popu_sel_area_list3), "南山区");
		assertEquals("广东省-深圳市-南山区", text(p, R.id.put_work_tv_place));
		submit(p, "请选择支付方式");
		click(p.findViewById(R.id.put_work_tv_paytype));
		pick(popupList(R.id.popu_spinner_list), "按台班");
		submit(p, "请选择工程类型");
		click(p.findViewById(R.id.put_work_tv_proj_type));
		pick(popupList(R.id.popu_spinner_list), "市政道路");
		submit(p, "请填写详细地址");
		type(p.findViewById(R.id.put_work_et_address), "滨海大道8号");
		submit(p, "请选择信息截止日期");
		// Only the first date is checked by a toast here; the other two are picked before the next
		// submit.
		pickDate(p, R.id.put_work_tv_proj_end_dt, 2030, 3, 1);
		pickDate(p, R.id.put_work_tv_work_start_dt, 2030, 3, 10);
		pickDate(p, R.id.put_work_tv_work_end_dt, 2030, 9, 30);
		submit(p, "请选择擅长工种");
		click(p.findViewById(R.id.put_work_tv_worktype));
		pick(popupList(R.id.popu_workcheck_list), "木工");
		pick(popupList(R.id.popu_workcheck_list), "塔吊司机");
		click(popup().findViewById(R.id.fm_worklist_btn));
		assertEquals("木工,塔吊司机", text(p, R.id.put_work_tv_worktype));
		// Picking two work types adds one head-count row each, and row 0 belongs to the first
		// pick.
		submit(p, "请填写木工需要的人数");
		personCnt(p, 0).setText("4");
		personCnt(p, 1).setText("1");
		// Head counts 4 and 1 add up to the total of 5 shown on the my-projects row.
		click(p.findViewById(R.id.put_work_btn_sub));

		// A successful submit opens MyProjectActivity and finishes the form.
		mp = next(p, MyProjectActivity.class);
		assertTrue(p.isFinishing());
		assertEquals(List.of("南山区市政道路招木工、塔吊司机|人数：5|截止：2030-03-01|"),
				rows(mp.findViewById(R.id.my_proj_lv)));
		// The new project's id comes from the row tag and is then found first on a fresh home
		// list, both unfiltered and after work-type and project-type filters.
		int id = ids(mp.findViewById(R.id.my_proj_lv)).get(0);

		a = main();
		ListView lv = a.findViewById(R.id.frame_listview_givework);
		assertEquals(id, (int) ids(lv).get(0));
		click(a.findViewById(R.id.givework_tv_worktype));
		pick(popupList(R.id.popu_worktype_arrlist), "机械作业");
		pick(popupList(R.id.popu_worktype_list), "塔吊司机");
		click(a.findViewById(R.id.givework_tv_proj_type));
		pick(popupList(R.id.popu_spinner_list), "市政道路");
		assertEquals(id, (int) ids(lv).get(0));
		assertEquals("按台班", text(fromList(a, id), R.id.project_detail_tv_paytype));
	}

	/**
	 * Editing reuses PutWorkActivity with the saved values filled in; new head count and pay type
	 * must reach both the my-projects row and the detail screen.
	 */
	@Test
	public void foremanEditsAProjectFromMyProjects() throws Exception {
		JSONObject f = register(1);
		int id = putProj(f, 440305, 1001, 1, 3);
		login(f);
		MainActivity a = main();
		MyProjectActivity mp = myProjects(a);
		pick(mp.findViewById(R.id.my_proj_lv), id);
		PutWorkActivity p = next(mp, PutWorkActivity.class);
		assertEquals("修改工程", text(p, R.id.put_work_titile));
		assertEquals("广东省-深圳市-南山区", text(p, R.id.put_work_tv_place));
		assertEquals("按日", text(p, R.id.put_work_tv_paytype));
		assertEquals("房屋建筑", text(p, R.id.put_work_tv_proj_type));
		assertEquals("2030-01-15", text(p, R.id.put_work_tv_proj_end_dt));
		assertEquals("2030-06-30", text(p, R.id.put_work_tv_work_end_dt));
		assertEquals("科技园一号", text(p, R.id.put_work_et_address));
		assertEquals("木工", text(p, R.id.put_work_tv_worktype));
		// work_start_dt is not asserted on the form; the server log check below shows it is still
		// sent on submit.
		assertEquals("3", personCnt(p, 0).getText().toString());

		personCnt(p, 0).setText("6");
		click(p.findViewById(R.id.put_work_tv_paytype));
		pick(popupList(R.id.popu_spinner_list), "按量");
		submit(p, "修改成功");
		// The last Release request in the server log must carry the unchanged start date, so an
		// edit that leaves a field alone still sends it.
		String log = serverLog();
		assertTrue(log.substring(log.lastIndexOf("/admin.php/index/Release")).contains("work_start_dt=2030-02-01"));

		mp = myProjects(a);
		assertEquals(List.of("南山区房屋建筑招木工|人数：6|截止：2030-01-15|"), rows(mp.findViewById(R.id.my_proj_lv)));
		ProjectDetail d = fromList(main(), id);
		assertEquals("按量", text(d, R.id.project_detail_tv_paytype));
		assertEquals("2030-06-30", text(d, R.id.project_detail_work_end_dt));
		assertEquals(List.of("木工|6人|"), rows(d.findViewById(R.id.project_detail_lv_worktype)));
	}
}
