// Stand-in for the app's backend at https://api.example/ (the account endpoints): SMS codes,
// register, log in, forgotten password, log out, push id, location and feedback.
// Codes are "sent" by a log line "SMS <phone> <code>" (the SMS gateway's stand-in). The common
// code, which register also takes, stays on the server: it is logged once at start as
// "COMMON <code>" (the operator's console, which hands it out) and CommonCode does not give it.
// The users are package-visible so that other areas can look them up by id and update them.
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Accounts {

	static final class User {
		int user_id;
		String phone;
		String password;
		String user_name;
		int user_type; // 0 worker, 1 foreman
		int have_resume;
		int put_proj;
		long reg_date; // epoch seconds
		int login_cnt;
		String baidu_id = "";
		String lat = "";
		String lon = "";
	}

	record Feedback(String phone, String msg, long time) {
	}

	private record Code(String phone, long issued) {
	}

	static final List<User> users = new ArrayList<>(); // users.get(id - 1)
	static final List<Feedback> feedback = new ArrayList<>();

	private static final long CODE_LIFE = 10 * 60 * 1000;
	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Code> codes = new HashMap<>();
	private static final Set<String> matched = new HashSet<>(); // phones whose code pipeiCode matched
	private static final String universal = newCode();

	static void routes() {
		ApiServer.route("index.php/home/index/getCode", Accounts::getCode);
		ApiServer.log("COMMON " + universal);
		ApiServer.route("index.php/home/index/CommonCode", p -> ApiServer.fail(1, "通用验证码不对外提供"));
		ApiServer.route("index.php/home/index/pipeiCode", Accounts::pipeiCode);
		ApiServer.route("index.php/home/index/register", Accounts::register);
		ApiServer.route("index.php/home/index/forget_pwd", Accounts::forgetPwd);
		ApiServer.route("index.php/home/index/login", Accounts::login);
		ApiServer.route("index.php/home/index/Logout", Accounts::logout);
		ApiServer.route("admin.php/index/Movement", Accounts::movement);
		ApiServer.route("admin.php/index/LonAndLat", Accounts::lonAndLat);
		ApiServer.route("admin.php/index/Feedback", Accounts::feedback);
	}

	/** The user with this id (as sent, a decimal string), or null. */
	static User byId(String id) {
		return ApiServer.byId(users, id);
	}

	static User byPhone(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The result object of register and login. */
	static Map<String, Object> info(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", u.user_id);
		m.put("user_name", u.user_name);
		m.put("password", u.password);
		m.put("phone", u.phone);
		m.put("user_type", u.user_type);
		m.put("have_resume", u.have_resume);
		m.put("put_proj", u.put_proj);
		m.put("reg_date", u.reg_date);
		m.put("login_cnt", u.login_cnt);
		return m;
	}

	private static String newCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private static boolean expired(Code c) {
		return System.currentTimeMillis() - c.issued > CODE_LIFE;
	}

	private static User create(String phone, String password, int type) {
		User u = new User();
		u.user_id = users.size() + 1;
		u.phone = phone;
		u.password = password;
		u.user_name = phone;
		u.user_type = type;
		u.reg_date = System.currentTimeMillis() / 1000;
		users.add(u);
		return u;
	}

	private static Object getCode(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (phone.isEmpty()) {
			return ApiServer.fail(1, "请输入手机号码");
		}
		boolean registered = byPhone(phone) != null;
		if ("1".equals(p.get("from"))) {
			if (!registered) {
				return ApiServer.fail(1, "该手机号尚未注册");
			}
		} else if (registered) {
			return ApiServer.fail(0, "该手机号已注册，请直接登录");
		}
		codes.values().removeIf(c -> c.phone.equals(phone));
		String code = newCode();
		while (codes.containsKey(code) || code.equals(universal)) {
			code = newCode();
		}
		codes.put(code, new Code(phone, System.currentTimeMillis()));
		ApiServer.log("SMS " + phone + " " + code);
		return ApiServer.ok("");
	}

	private static Object pipeiCode(Map<String, String> p) {
		Code c = codes.get(p.getOrDefault("code", ""));
		if (c == null) {
			return ApiServer.fail(1, "验证码不正确");
		}
		if (expired(c)) {
			return ApiServer.fail(0, "验证码已过期，请重新获取");
		}
		matched.add(c.phone);
		return ApiServer.ok("");
	}

	private static Object register(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (phone.isEmpty()) {
			return ApiServer.fail(1, "请输入手机号码");
		}
		if (byPhone(phone) != null) {
			return ApiServer.fail(1, "该手机号已注册");
		}
		if (!p.containsKey("code") && p.containsKey("password")) {
			// SetPwdActivity's variant: the phone was verified by pipeiCode.
			if (!matched.contains(phone)) {
				return ApiServer.fail(1, "请先验证手机号");
			}
			if (p.get("password").isEmpty()) {
				return ApiServer.fail(1, "请输入密码");
			}
			matched.remove(phone);
			return ApiServer.ok(info(create(phone, p.get("password"), 0)));
		}
		String code = p.getOrDefault("code", "");
		Code c = codes.get(code);
		if (!code.equals(universal)) {
			if (c == null || !c.phone.equals(phone)) {
				return ApiServer.fail(1, "验证码不正确");
			}
			if (expired(c)) {
				return ApiServer.fail(1, "验证码已过期，请重新获取");
			}
		}
		String pass = p.getOrDefault("pass", "");
		if (pass.isEmpty()) {
			return ApiServer.fail(1, "请输入密码");
		}
		codes.remove(code);
		User u = create(phone, pass, "1".equals(p.get("usertype")) ? 1 : 0);
		return ApiServer.ok(info(u));
	}

	private static Object forgetPwd(Map<String, String> p) {
		User u = byPhone(p.getOrDefault("phone", ""));
		if (u == null) {
			return ApiServer.fail(1, "该手机号尚未注册");
		}
		String pass = p.getOrDefault("newpassword", "");
		if (pass.isEmpty()) {
			return ApiServer.fail(1, "请输入新密码");
		}
		u.password = pass;
		return ApiServer.ok("");
	}

	private static Object login(Map<String, String> p) {
		User u = byPhone(p.getOrDefault("phone", ""));
		if (u == null) {
			return ApiServer.fail(1, "该手机号尚未注册");
		}
		if (!u.password.equals(p.get("password"))) {
			return ApiServer.fail(1, "密码错误");
		}
		u.login_cnt++;
		return ApiServer.ok(info(u));
	}

	private static Object logout(Map<String, String> p) {
		User u = byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "用户不存在");
		}
		u.baidu_id = "";
		return ApiServer.ok("");
	}

	private static Object movement(Map<String, String> p) {
		User u = byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "用户不存在");
		}
		u.baidu_id = p.getOrDefault("baidu_id", "");
		return ApiServer.ok("");
	}

	private static Object lonAndLat(Map<String, String> p) {
		String lat = p.getOrDefault("lat", "");
		String lon = p.getOrDefault("lon", "");
		ApiServer.log("LONLAT " + p.get("user_id") + " " + lat + " " + lon);
		User u = byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "用户不存在");
		}
		u.lat = lat;
		u.lon = lon;
		return ApiServer.ok("");
	}

	private static Object feedback(Map<String, String> p) {
		String msg = p.getOrDefault("msg", "");
		if (msg.trim().isEmpty()) {
			return ApiServer.fail(1, "反馈内容不能为空");
		}
		String phone = p.getOrDefault("phone", "");
		feedback.add(new Feedback(phone, msg, System.currentTimeMillis() / 1000));
		ApiServer.log("FEEDBACK " + phone + " " + msg);
		return ApiServer.ok("");
	}
}
