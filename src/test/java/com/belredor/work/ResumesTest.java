/*
 * Drives the resume screens of both roles end to end under Robolectric, then checks what was saved
 * by calling the API replacement with helpers from TestSupport, WorkersTest and ProjectsTest. Each
 * test reaches a resume screen in one of three ways: by registering, through the user menu, or
 * through the settings tab. The local helpers tap fields, pick popup items and press submit, and
 * every click waits on settle so that server replies land before the next assertion. Submit is
 * pressed once per missing field, so each validation toast is checked in form order before the
 * final save succeeds.
 */
package com.belredor.work;

import static com.belredor.work.ProjectsTest.*;
import static com.belredor.work.TestSupport.*;
import static com.belredor.work.WorkersTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belredor.work.ui.FmResumeActivity;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.RegisterActivity;
import com.belredor.work.ui.WorkerResumeActivity;

import net.belmeria.app.bean.URLs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Worker and foreman resumes: create, edit, switch role. */
@RunWith(RobolectricTestRunner.class)
public class ResumesTest {

	/** Registers through RegisterActivity with the common code; returns the resume screen it opens. */
	static <T extends Activity> T registerAs(boolean foreman, Class<T> screen) throws Exception {
		// The code is read from the server's log, so the server must already have started and
		// written it; no SMS request is made for the fresh phone.
		String code = commonCode();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg.findViewById(R.id.register_et_phone), newPhone());
		type(reg.findViewById(R.id.register_et_code), code);
		type(reg.findViewById(R.id.register_et_pass1), "secret1");
		type(reg.findViewById(R.id.register_et_pass2), "secret1");
		// Only the foreman path clicks the type toggle; a worker registration relies on the form's
		// default type.
		if (foreman) click(reg.findViewById(R.id.reg_usertype_foreman));
		click(reg.findViewById(R.id.reg_btn_sub));
		// Registration starts the resume screen for the chosen role, and next fails unless exactly
		// that class was started.
		return next(reg, screen);
	}

	/**
	 * Opens the user popup on the main screen and clicks the row at position 1, which leads to the
	 * resume screen; settle waits for whatever that row triggers before next checks the started
	 * class.
	 */
	static <T extends Activity> T fromMenu(Class<T> screen) {
		MainActivity a = main();
		click(a.findViewById(R.id.btn_user));
		((ListView) popup().findViewById(R.id.popup_user_list)).performItemClick(null, 1, 1);
		settle();
		return next(a, screen);
	}

	/**
	 * The settings tab's own entry starts the resume screen that fits the stored user type, so the
	 * expected class must match the logged-in role.
	 */
	static <T extends Activity> T fromSettings(Class<T> screen) {
		MainActivity a = main();
		click(a.findViewById(R.id.setting_frame_ll_mine));
		return next(a, screen);
	}

	/**
	 * The click settles first, so the toast compared is the one this submit raised, whether it is
	 * a local validation message or the server's reply.
	 */
	static void submit(Activity a, int button, String expectedToast) {
		click(a.findViewById(button));
		assertEquals(expectedToast, toast());
	}

	/** Taps a field and picks the item with this text from the list or grid it pops up. */
	static void choose(Activity a, int field, int list, String item) {
		click(a.findViewById(field));
		AdapterView<?> v = (AdapterView<?>) popup().findViewById(list);
		Adapter ad = v.getAdapter();
		// Each row is inflated fresh from the adapter and matched by substring on its text, so the
		// first row in adapter order whose text contains the item wins.
		for (int i = 0; i < ad.getCount(); i++) {
			if (texts(ad.getView(i, null, v)).contains(item)) {
				// The freshly built view is passed as the clicked view, and i serves as both
				// position and id.
				v.performItemClick(ad.getView(i, null, v), i, i);
				settle();
				return;
			}
		}
		// The loop only ends here when no row contained the text, and the failure names the
		// missing item.
		fail("no " + item);
	}

	/** Checks work types in the multi-check popup and closes it. */
	static void checkTypes(Activity a, int field, String... names) {
		// The popup stays open while several names are picked; only the button press applies the
		// selection to the field.
		click(a.findViewById(field));
		for (String n : names) pick(popupList(R.id.popu_workcheck_list), n);
		click(popup().findViewById(R.id.fm_worklist_btn));
	}

	/** The work-age field of a row on WorkerResumeActivity, once the screen is drawn. */
	static EditText workage(WorkerResumeActivity r, int row) {
		// List rows are only laid out once the looper runs, so idling first keeps getChildAt from
		// returning null; row indexes count visible children only.
		idleFor(100);
		return ((ListView) r.findViewById(R.id.worker_resume_lv_worktype)).getChildAt(row).findViewById(R.id.workerresume_item_tv_workage);
	}

	static String workTypes(String uid) throws Exception {
		// The array is returned as a string, so one assertion compares ids, names, ages and their
		// order.
		return api(URLs.getworktype_workage, "user_id", uid).getJSONArray("result").toString();
	}

	static JSONObject loginApi(JSONObject u) throws Exception {
		// Every test user gets the same password, so this works for any user made by register.
		return api(URLs.loginUrl, "phone", u.getString("phone"), "password", "secret1").getJSONObject("result");
	}

	static JSONObject foreman(String name, String workage, String team, String types) throws Exception {
		// The resume is saved straight through the API, so UI tests start from a foreman who
		// already has one; the assertion requires the same resultcode 9 that worker() requires for
		// a saved resume.
		JSONObject f = register(1);
		assertEquals(9, api(URLs.addFmResume, "user_id", f.getString("user_id"), "name", name, "workage", workage,
				"idcard", "0", "phone", f.getString("phone"), "teamsizeId", team, "worktype", types).getInt("resultcode"));
		return f;
	}

	// ---- jobs ----

	@Test
	public void workerWritesResumeAfterRegistering() throws Exception {
		WorkerResumeActivity r = registerAs(false, WorkerResumeActivity.class);
		// The uid comes from the login that registration stored, and is kept as a string for API
		// fields.
		String uid = app().getLoginUid() + "";
		assertEquals(app().getLoginInfo().getPhone(), text(r, R.id.worker_resume_tv_phone));
		int sub = R.id.worker_resume_btn_sub;
		// Submitting an empty form, and again after each single fill, checks that validation
		// reports the first missing field in form order: name, status, age range, pay type, board,
		// location, work types, then each type's work age.
		submit(r, sub, "请填写姓名");
		type(r.findViewById(R.id.worker_resume_et_name), "王建国");
		submit(r, sub, "请选择工作状态");
		choose(r, R.id.worker_resume_tv_workstatu, R.id.popu_spinner_list, "找活干");
		submit(r, sub, "请选择年龄区域");
		choose(r, R.id.worker_resume_tv_age, R.id.popu_spinner_list, "35-39岁");
		submit(r, sub, "请选择计价方式");
		choose(r, R.id.worker_resume_tv_paytype, R.id.popu_spinner_list, "按台班");
		submit(r, sub, "请选择食宿条件");
		choose(r, R.id.worker_resume_tv_tretype, R.id.popu_spinner_list, "可商议");
		submit(r, sub, "请选择目前所在地");
		// The location popup is three chained lists, and each pick fills the next level; the field
		// then shows the three names joined by dashes.
		click(r.findViewById(R.id.worker_resume_tv_address));
		pick(popupList(R.id.popu_sel_area_list), "江苏省");
		pick(popupList(R.id.popu_sel_area_list2), "苏州市");
		pick(popupList(R.id.popu_sel_area_list3), "姑苏区");
		assertEquals("江苏省-苏州市-姑苏区", text(r, R.id.worker_resume_tv_address));
		submit(r, sub, "请选择擅长工种");
		checkTypes(r, R.id.worker_resume_tv_worktype, "泥瓦工", "塔吊司机");
		assertEquals("泥瓦工,塔吊司机", text(r, R.id.worker_resume_tv_worktype));
		// Work ages are checked row by row in the order the types were ticked, so the second
		// type's toast appears only once the first row is filled.
		submit(r, sub, "请填写泥瓦工的工龄");
		type(workage(r, 0), "8");
		submit(r, sub, "请填写塔吊司机的工龄");
		type(workage(r, 1), "2");
		// Only with every field filled does the app report success, return to MainActivity and
		// mark the local user as having a resume.
		submit(r, sub, "修改成功");
		next(r, MainActivity.class);
		assertTrue(app().isHave_resume());

		JSONObject d = api(URLs.getWorkerDetail, "worker_id", uid, "user_id", "0").getJSONObject("result");
		// The detail reply gives the picked options back as stored numbers and the district name;
		// they are joined so one assertion covers all six fields.
		assertEquals("王建国|1|4|3|2|姑苏区", d.getString("user_name") + "|" + d.getInt("work_statu") + "|" + d.getInt("age")
				+ "|" + d.getString("pay_type") + "|" + d.getString("tre_type") + "|" + d.getString("area"));
		assertEquals("[{\"selectid\":3,\"sname\":\"泥瓦工\",\"workage\":8},{\"selectid\":8,\"sname\":\"塔吊司机\",\"workage\":2}]", workTypes(uid));
		// A fresh login reply carries have_resume 1 and the typed name, which shows the server's
		// user record changed, not only the app's copy.
		JSONObject l = api(URLs.loginUrl, "phone", app().getLoginInfo().getPhone(), "password", "secret1").getJSONObject("result");
		assertEquals("1|王建国", l.getInt("have_resume") + "|" + l.getString("user_name"));
	}

	@Test
	public void workerEditsResumeFromUserMenuKeepingWorkAges() throws Exception {
		// Two work types with ages are saved through the API, so the screen has to load them from
		// the server.
		JSONObject w = worker(440305, 1, 2, "[{\"work_type_id\":1,\"work_age\":5},{\"work_type_id\":2,\"work_age\":3}]");
		login(w);
		WorkerResumeActivity r = fromMenu(WorkerResumeActivity.class);
		assertEquals(name(w), text(r, R.id.worker_resume_et_name));
		assertEquals("找活干|24-29岁|按量|包吃住|广东省-深圳市-南山区|" + w.getString("phone") + "|木工,钢筋工",
				text(r, R.id.worker_resume_tv_workstatu) + "|" + text(r, R.id.worker_resume_tv_age) + "|"
						+ text(r, R.id.worker_resume_tv_paytype) + "|" + text(r, R.id.worker_resume_tv_tretype) + "|"
						+ text(r, R.id.worker_resume_tv_address) + "|" + text(r, R.id.worker_resume_tv_phone) + "|"
						+ text(r, R.id.worker_resume_tv_worktype));
		// The age rows must come prefilled from the saved ages.
		assertEquals("5|3", workage(r, 0).getText() + "|" + workage(r, 1).getText());

		// Adding a third type keeps the existing rows' ages and appends an empty row, which blocks
		// submit until it is filled.
		checkTypes(r, R.id.worker_resume_tv_worktype, "油漆工");
		assertEquals("木工,钢筋工,油漆工", text(r, R.id.worker_resume_tv_worktype));
		assertEquals("5|3|", workage(r, 0).getText() + "|" + workage(r, 1).getText() + "|" + workage(r, 2).getText());
		submit(r, R.id.worker_resume_btn_sub, "请填写油漆工的工龄");
		type(workage(r, 2), "1");
		choose(r, R.id.worker_resume_tv_workstatu, R.id.popu_spinner_list, "有活干");
		submit(r, R.id.worker_resume_btn_sub, "修改成功");
		next(r, MainActivity.class);

		// The detail is requested with "0" as the asking user, the same as in the first test.
		JSONObject d = detailApi(w, "0");
		assertEquals("2|南山区", d.getInt("work_statu") + "|" + d.getString("area"));
		// The earlier ages survive the edit unchanged, next to the new type's age.
		assertEquals("[{\"selectid\":1,\"sname\":\"木工\",\"workage\":5},{\"selectid\":2,\"sname\":\"钢筋工\",\"workage\":3},"
				+ "{\"selectid\":4,\"sname\":\"油漆工\",\"workage\":1}]", workTypes(w.getString("user_id")));
	}

	@Test
	public void workerSwitchesToForemanFromSettings() throws Exception {
		JSONObject w = worker(440305, 1, 2, CARPENTER);
		login(w);
		WorkerResumeActivity r = fromSettings(WorkerResumeActivity.class);
		// The switch button only opens a confirmation; the change is sent when the dialog's
		// positive button is clicked.
		click(r.findViewById(R.id.worker_resume_btn_update));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("切换成功", toast());
		// After the switch, the screen finishes itself and the stored user type becomes 1, while
		// the server resets have_resume to 0.
		assertTrue(r.isFinishing());
		assertEquals(1, app().getLoginInfo().getUser_type());
		assertEquals("1|0", loginApi(w).getInt("user_type") + "|" + loginApi(w).getInt("have_resume"));
		// A worker who switched to foreman no longer shows in the first 20-row page of the worker
		// list.
		assertFalse(apiWorkers().contains(w.getInt("user_id")));
	}

	@Test
	public void foremanWritesResumeAfterRegistering() throws Exception {
		FmResumeActivity r = registerAs(true, FmResumeActivity.class);
		String uid = app().getLoginUid() + "";
		int sub = R.id.fmresume_btn_sub;
		// Foreman validation runs in this order: name, work age, work types, team size.
		submit(r, sub, "请填写姓名");
		type(r.findViewById(R.id.fm_resume_et_name), "赵工头");
		submit(r, sub, "请填写工龄");
		type(r.findViewById(R.id.fm_resume_et_workage), "12");
		submit(r, sub, "请选择擅长工种");
		checkTypes(r, R.id.fm_resume_tv_worktype, "钢筋工", "架子工");
		assertEquals("钢筋工,架子工", text(r, R.id.fm_resume_tv_worktype));
		submit(r, sub, "请选择工队规模");
		// Team size is picked from a different popup list than the worker screen's spinners.
		choose(r, R.id.fm_resume_tv_teamsize, R.id.lv_popup_list, "30-50人");
		assertEquals("30-50人", text(r, R.id.fm_resume_tv_teamsize));
		submit(r, sub, "修改成功");
		next(r, MainActivity.class);
		assertTrue(app().isHave_resume());

		// The foreman detail returns the team size as its label, while work types come from a
		// separate call with ids and names and no ages.
		JSONObject d = api(URLs.getFmDetail, "user_id", uid).getJSONObject("result");
		assertEquals("赵工头|12|30-50人", d.getString("user_name") + "|" + d.getInt("workage") + "|" + d.getString("work_team"));
		assertEquals("[{\"selectid\":2,\"sname\":\"钢筋工\"},{\"selectid\":6,\"sname\":\"架子工\"}]",
				api(URLs.getfmworktype, "user_id", uid).getJSONArray("result").toString());
	}

	@Test
	public void foremanEditsResumeFromSettingsKeepingTeamSize() throws Exception {
		// Team and types are saved through the API as raw values; the screen must show them as the
		// labels asserted below.
		JSONObject f = foreman("钱工头", "7", "2", "1,11");
		login(f);
		FmResumeActivity r = fromSettings(FmResumeActivity.class);
		assertEquals("钱工头|7|" + f.getString("phone") + "|10-30人|木工,电焊工", text(r, R.id.fm_resume_et_name) + "|"
				+ text(r, R.id.fm_resume_et_workage) + "|" + text(r, R.id.fm_resume_tv_phone) + "|"
				+ text(r, R.id.fm_resume_tv_teamsize) + "|" + text(r, R.id.fm_resume_tv_worktype));
		// Only the work age changes; the untouched team size and types must still be sent, which
		// the detail and the type count confirm.
		type(r.findViewById(R.id.fm_resume_et_workage), "9");
		submit(r, R.id.fmresume_btn_sub, "修改成功");
		next(r, MainActivity.class);
		JSONObject d = api(URLs.getFmDetail, "user_id", f.getString("user_id")).getJSONObject("result");
		assertEquals("9|10-30人", d.getInt("workage") + "|" + d.getString("work_team"));
		assertEquals(2, api(URLs.getfmworktype, "user_id", f.getString("user_id")).getJSONArray("result").length());
	}

	@Test
	public void foremanSwitchesToWorkerFromUserMenu() throws Exception {
		JSONObject f = foreman("孙工头", "3", "1", "5");
		login(f);
		FmResumeActivity r = fromMenu(FmResumeActivity.class);
		click(r.findViewById(R.id.fm_resume_btn_update));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("切换成功", toast());
		assertTrue(r.isFinishing());
		assertEquals(0, app().getLoginInfo().getUser_type());
		// Switching back to worker gives user_type 0 and again clears have_resume.
		assertEquals("0|0", loginApi(f).getInt("user_type") + "|" + loginApi(f).getInt("have_resume"));
	}

	// ---- rules ----

	@Test
	public void foremanResumeShowsTheServersRefusal() throws Exception {
		// A foreman without a resume fills in the form in the UI.
		JSONObject f = register(1);
		login(f);
		FmResumeActivity r = fromSettings(FmResumeActivity.class);
		type(r.findViewById(R.id.fm_resume_et_name), "吴工头");
		type(r.findViewById(R.id.fm_resume_et_workage), "4");
		checkTypes(r, R.id.fm_resume_tv_worktype, "木工");
		choose(r, R.id.fm_resume_tv_teamsize, R.id.lv_popup_list, "10人以下");
		// The role is switched on the server only, so the app still holds the foreman type and
		// keeps the form open while the server now refuses the save.
		api(URLs.goUpdateType, "user_id", f.getString("user_id"));
		// The server's refusal is shown as the toast, and the screen stays open.
		submit(r, R.id.fmresume_btn_sub, "只有工头可以填写工头简历");
		assertFalse(r.isFinishing());
		// The detail call still reports no foreman resume, so nothing was stored.
		assertEquals("还没有填写工头简历", api(URLs.getFmDetail, "user_id", f.getString("user_id")).getString("msg"));
	}
}
