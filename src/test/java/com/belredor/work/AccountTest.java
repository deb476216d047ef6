/*
 * Robolectric end-to-end tests for the account flows: register, log in, reset password, log out
 * and send feedback, plus their validation and server-refusal paths. Each test starts from real
 * activities, usually the guide screen, drives views with the TestSupport helpers, follows started
 * activities with next, and checks toasts, AppContext's login state and the server's request log.
 * TestSupport supplies fresh phones, sent SMS codes and direct API calls; posted looks for one
 * POST line in that log by path and form field.
 */
package com.belredor.work;

import static com.belredor.work.TestSupport.app;
import static com.belredor.work.TestSupport.click;
import static com.belredor.work.TestSupport.next;
import static com.belredor.work.TestSupport.settle;
import static com.belredor.work.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belredor.work.ui.CodeActivity;
import com.belredor.work.ui.FeedbackActivity;
import com.belredor.work.ui.FmResumeActivity;
import com.belredor.work.ui.LoadPageActivity;
import com.belredor.work.ui.LoginDialog;
import com.belredor.work.ui.MainActivity;
import com.belredor.work.ui.RegisterActivity;
import com.belredor.work.ui.SetPwdActivity;
import com.belredor.work.ui.WorkerResumeActivity;

import java.time.Duration;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.belmeria.app.bean.URLs;

/** The account jobs through the app's screens, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	// ---- jobs ----

	@Test
	public void registersWorkerFromGuideWithSmsCode() throws Exception {
		// Each test takes its own phone from TestSupport.newPhone so registrations do not collide.
		RegisterActivity reg = fromGuide(R.id.load_v_register, RegisterActivity.class);
		String phone = TestSupport.newPhone();
		type(reg.findViewById(R.id.register_et_phone), phone);
		click(reg.findViewById(R.id.register_btn_getcode));
		// The code is read back from the server side, not from any UI, and must be five
		// characters.
		String code = TestSupport.smsCode(phone);
		assertEquals(5, code.length());
		fill(reg, code, "secret1");
		click(reg.findViewById(R.id.reg_btn_sub));
		next(reg, WorkerResumeActivity.class);
		assertTrue(app().isLogin());
		assertEquals(phone, app().getLoginInfo().getPhone());
		// No user-type button is clicked, so the default type 0 is registered; the foreman test
		// clicks it and expects 1.
		assertEquals(0, app().getLoginInfo().getUser_type());
		// The server must have received a Movement POST carrying the new user's id.
		assertTrue(posted("admin.php/index/Movement", "user_id=" + app().getLoginUid()));
	}

	@Test
	public void registersForemanWithCommonCode() throws Exception {
		// A shared code from TestSupport.commonCode is accepted in place of an SMS code, so
		// getcode is never clicked and no SMS code exists, as the last assertion checks.
		String common = TestSupport.commonCode();
		RegisterActivity reg = fromGuide(R.id.load_v_register, RegisterActivity.class);
		String phone = TestSupport.newPhone();
		type(reg.findViewById(R.id.register_et_phone), phone);
		fill(reg, common, "secret1");
		click(reg.findViewById(R.id.reg_usertype_foreman));
		click(reg.findViewById(R.id.reg_btn_sub));
		// Foreman registration leads to FmResumeActivity instead of WorkerResumeActivity.
		next(reg, FmResumeActivity.class);
		assertEquals(1, app().getLoginInfo().getUser_type());
		assertNull(TestSupport.smsCode(phone));
	}

	@Test
	public void logsInFromGuideAfterWrongPassword() throws Exception {
		// The account is made through TestSupport.register; the UI here only logs in.
		String phone = TestSupport.register(0).getString("phone");
		LoginDialog login = fromGuide(R.id.load_v_login, LoginDialog.class);
		type(login.findViewById(R.id.login_phone), phone);
		type(login.findViewById(R.id.login_password), "wrong99");
		click(login.findViewById(R.id.login_btn_login));
		assertEquals("登录失败,密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		// A refused login keeps the dialog open, so the second attempt reuses the same screen.
		assertFalse(login.isFinishing());
		type(login.findViewById(R.id.login_password), "secret1");
		click(login.findViewById(R.id.login_btn_login));
		MainActivity main = next(login, MainActivity.class);
		assertEquals(phone, app().getLoginInfo().getPhone());
		// Row 0 of the user menu reflects login state; the logout test checks that it switches
		// back.
		assertEquals("注销登录", rowText(menu(main), 0));
	}

	@Test
	public void resetsForgottenPassword() throws Exception {
		String phone = TestSupport.register(1).getString("phone");
		LoginDialog login = fromGuide(R.id.load_v_login, LoginDialog.class);
		type(login.findViewById(R.id.login_phone), phone);
		// The forget link uses the phone already typed, and CodeActivity opens for that phone.
		click(login.findViewById(R.id.login_forget));
		CodeActivity code = next(login, CodeActivity.class);
		type(code.findViewById(R.id.code_et_code), TestSupport.smsCode(phone));
		click(code.findViewById(R.id.code_btn_send));
		SetPwdActivity set = next(code, SetPwdActivity.class);
		type(set.findViewById(R.id.setpwd_et_pwd), "newpass2");
		type(set.findViewById(R.id.setpwd_et_again), "newpass2");
		click(set.findViewById(R.id.setpwd_btn_send));
		next(set, MainActivity.class);
		assertTrue(app().isLogin());
		assertEquals(phone, app().getLoginInfo().getPhone());
		assertEquals(1, app().getLoginInfo().getUser_type());
		// Only the current password yields resultcode 9, so these two calls prove the old password
		// was replaced.
		assertNotEquals(9, TestSupport.api(URLs.loginUrl, "phone", phone, "password", "secret1").getInt("resultcode"));
		assertEquals(9, TestSupport.api(URLs.loginUrl, "phone", phone, "password", "newpass2").getInt("resultcode"));
	}

	@Test
	public void logsOutFromUserMenu() throws Exception {
		// Starts already logged in through TestSupport, without passing through the login screen.
		TestSupport.login(TestSupport.register(0));
		// The id is saved first because logout resets getLoginUid to 0 through initLoginInfo.
		int id = app().getLoginUid();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets pending main-thread work finish before the menu is read.
		settle();
		ListView lv = menu(main);
		assertEquals("注销登录", rowText(lv, 0));
		lv.performItemClick(null, 0, 0);
		settle();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		// Logout leaves MainActivity open; only the state and the menu text change.
		assertFalse(main.isFinishing());
		// The server must still get a Logout POST carrying the former id.
		assertTrue(posted("index.php/home/index/Logout", "user_id=" + id));
		assertEquals("登录", rowText(menu(main), 0));
	}

	@Test
	public void sendsFeedbackFromUserMenu() throws Exception {
		String phone = TestSupport.login(TestSupport.register(0)).getPhone();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Row 2 of the user menu opens feedback.
		pick(main, 2);
		FeedbackActivity fb = next(main, FeedbackActivity.class);
		// An empty message is refused on the device: the screen stays open and nothing reaches the
		// Feedback endpoint.
		click(fb.findViewById(R.id.feed_back_btn_send));
		assertFalse(fb.isFinishing());
		assertFalse(posted("admin.php/index/Feedback", "phone=" + phone));
		String msg = "工地没有水 " + phone;
		type(fb.findViewById(R.id.feed_back_et_msg), msg);
		click(fb.findViewById(R.id.feed_back_btn_send));
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fb.isFinishing());
		// The log line shows that both the phone and the full message, including its non-ASCII
		// text, came through AjaxParams' UTF-8 encoding intact.
		assertTrue(TestSupport.serverLog().contains("FEEDBACK " + phone + " " + msg));
	}

	// ---- rules and error paths ----

	@Test
	public void registerRefusesInvalidPhoneAndWrongCode() throws Exception {
		RegisterActivity reg = fromGuide(R.id.load_v_register, RegisterActivity.class);
		// Cutting a fresh phone to 10 digits breaks the 11-digit format, so neither getCode nor
		// register is posted.
		String bad = TestSupport.newPhone().substring(0, 10);
		type(reg.findViewById(R.id.register_et_phone), bad);
		click(reg.findViewById(R.id.register_btn_getcode));
		fill(reg, "zzzzz", "secret1");
		click(reg.findViewById(R.id.reg_btn_sub));
		assertFalse(posted("index.php/home/index/getCode", "phone=" + bad));
		assertFalse(posted("index.php/home/index/register", "phone=" + bad));
		String phone = TestSupport.newPhone();
		type(reg.findViewById(R.id.register_et_phone), phone);
		click(reg.findViewById(R.id.register_btn_getcode));
		assertEquals(5, TestSupport.smsCode(phone).length());
		// The form still holds the wrong code typed earlier, so the server refuses this real phone
		// and no next screen starts.
		click(reg.findViewById(R.id.reg_btn_sub));
		assertEquals("注册失败验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registerSendsNothingAfterConfirmationIsChanged() throws Exception {
		RegisterActivity reg = fromGuide(R.id.load_v_register, RegisterActivity.class);
		String phone = TestSupport.newPhone();
		type(reg.findViewById(R.id.register_et_phone), phone);
		click(reg.findViewById(R.id.register_btn_getcode));
		fill(reg, TestSupport.smsCode(phone), "secret1");
		// Changing only the confirmation after fill makes the two passwords differ, which must
		// stop the request before it is sent.
		type(reg.findViewById(R.id.register_et_pass2), "secret2");
		click(reg.findViewById(R.id.reg_btn_sub));
		assertFalse(posted("index.php/home/index/register", "phone=" + phone));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void codeScreenReopenedWithinTheMinuteTakesTheSentCode() throws Exception {
		String phone = TestSupport.register(0).getString("phone");
		LoginDialog login = fromGuide(R.id.load_v_login, LoginDialog.class);
		type(login.findViewById(R.id.login_phone), phone);
		click(login.findViewById(R.id.login_forget));
		// Leaves the code screen through its back icon right after it opened for this phone.
		click(next(login, CodeActivity.class).findViewById(R.id.code_title_view_iv_left));
		// Five seconds pass, well inside the minute, and the reopened screen must accept the code
		// that was already sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		login = fromGuide(R.id.load_v_login, LoginDialog.class);
		type(login.findViewById(R.id.login_phone), phone);
		click(login.findViewById(R.id.login_forget));
		CodeActivity code = next(login, CodeActivity.class);
		type(code.findViewById(R.id.code_et_code), TestSupport.smsCode(phone));
		click(code.findViewById(R.id.code_btn_send));
		next(code, SetPwdActivity.class);
	}

	@Test
	public void registeredPhoneIsSentToLogin() throws Exception {
		String phone = TestSupport.register(0).getString("phone");
		RegisterActivity reg = fromGuide(R.id.load_v_register, RegisterActivity.class);
		type(reg.findViewById(R.id.register_et_phone), phone);
		click(reg.findViewById(R.id.register_btn_getcode));
		// Asking for a code for a registered phone shows an alert instead; its positive button
		// opens LoginDialog and finishes the register screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该用户已注册过,请返回登录或选择忘记密码", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		next(reg, LoginDialog.class);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void loginDialogRefusesMissingOrUnknownPhone() throws Exception {
		LoginDialog login = fromGuide(R.id.load_v_login, LoginDialog.class);
		type(login.findViewById(R.id.login_phone), TestSupport.newPhone());
		// A phone without a password is refused before any request, with a password prompt.
		click(login.findViewById(R.id.login_btn_login));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login.findViewById(R.id.login_phone), "");
		click(login.findViewById(R.id.login_forget));
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Seven digits fail the phone format check before any code request.
		type(login.findViewById(R.id.login_phone), "1234567");
		click(login.findViewById(R.id.login_forget));
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// A well-formed but unregistered phone still opens CodeActivity, which reports that no
		// code could be fetched and will not submit without one.
		type(login.findViewById(R.id.login_phone), TestSupport.newPhone());
		click(login.findViewById(R.id.login_forget));
		CodeActivity code = next(login, CodeActivity.class);
		assertEquals("获取验证码失败！", ShadowToast.getTextOfLatestToast());
		click(code.findViewById(R.id.code_btn_send));
		assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetRefusesWrongCodeAndUnequalPasswords() throws Exception {
		String phone = TestSupport.register(0).getString("phone");
		LoginDialog login = fromGuide(R.id.load_v_login, LoginDialog.class);
		type(login.findViewById(R.id.login_phone), phone);
		click(login.findViewById(R.id.login_forget));
		CodeActivity code = next(login, CodeActivity.class);
		// A wrong code keeps the user on CodeActivity and starts no new screen.
		type(code.findViewById(R.id.code_et_code), "zzzzz");
		click(code.findViewById(R.id.code_btn_send));
		assertEquals("验证码匹配失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());
		type(code.findViewById(R.id.code_et_code), TestSupport.smsCode(phone));
		click(code.findViewById(R.id.code_btn_send));
		SetPwdActivity set = next(code, SetPwdActivity.class);
		type(set.findViewById(R.id.setpwd_et_pwd), "newpass2");
		type(set.findViewById(R.id.setpwd_et_again), "newpass3");
		// Mismatched passwords are caught on the device: no forget_pwd POST is made and the old
		// password still logs in.
		click(set.findViewById(R.id.setpwd_btn_send));
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(posted("index.php/home/index/forget_pwd", "phone=" + phone));
		assertEquals(9, TestSupport.api(URLs.loginUrl, "phone", phone, "password", "secret1").getInt("resultcode"));
	}

	@Test
	public void feedbackFromSettingsShowsServerRefusal() throws Exception {
		TestSupport.login(TestSupport.register(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Opens feedback from the settings frame instead of the user menu.
		click(main.findViewById(R.id.setting_frame_ll_feedback));
		FeedbackActivity fb = next(main, FeedbackActivity.class);
		// Unlike an empty message, spaces get past the device check, so the server's refusal toast
		// shows and the screen stays open.
		type(fb.findViewById(R.id.feed_back_et_msg), "   ");
		click(fb.findViewById(R.id.feed_back_btn_send));
		assertEquals("反馈失败，您可以稍后重新提交", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
	}

	// ---- helpers ----

	private static <T extends Activity> T fromGuide(int button, Class<T> screen) {
		// Every flow begins on a newly set-up guide screen; the button id picks login or register,
		// and next returns the activity that the click started.
		LoadPageActivity guide = Robolectric.buildActivity(LoadPageActivity.class).setup().get();
		click(guide.findViewById(button));
		return next(guide, screen);
	}

	/**
	 * Writes the same password into both fields, so only a later edit can make them differ.
	 */
	private static void fill(Activity reg, String code, String pass) {
		type(reg.findViewById(R.id.register_et_code), code);
		type(reg.findViewById(R.id.register_et_pass1), pass);
		type(reg.findViewById(R.id.register_et_pass2), pass);
	}

	/** Opens MainActivity's user menu and returns its list. */
	private static ListView menu(MainActivity main) {
		click(main.findViewById(R.id.btn_user));
		// The menu is a PopupWindow, found through Robolectric's record of the latest one shown.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pw.getContentView().findViewById(R.id.popup_user_list);
	}

	private static String rowText(ListView lv, int row) {
		// Adapter items are maps, with the row label under share_key.
		return ((Map<?, ?>) lv.getAdapter().getItem(row)).get("share_key").toString();
	}

	private static void pick(MainActivity main, int row) {
		ListView lv = menu(main);
		// Clicks with a null view, passing the row as both position and id.
		lv.performItemClick(null, row, row);
		settle();
	}

	/** Whether the server's log shows a POST to the path with the form field (key=value). */
	private static boolean posted(String path, String field) throws Exception {
		// The field must open the braces or follow ", " and end at "," or "}", so "user_id=5"
		// matches "{user_id=5, x=1}" but not "{user_id=57}"; quoting keeps the path's dots and
		// slashes literal.
		return Pattern.compile("(?m)^POST /" + Pattern.quote(path) + " \\{(.*, )?" + Pattern.quote(field) + "[,}]")
				.matcher(TestSupport.serverLog()).find();
	}

}
