// Stand-in for the app's backend at https://api.example/ (the lottery): the running activity, the
// draw, its rules, the wins (chips of a prize) and their redemption with the shop's code.
// The activities and their prizes are in data/lottery.txt (one row a prize; chance in percent,
// stock in chips). The activity running is the one the operator opened (at start the first in
// the file) while today is within its dates. The operator's console is admin.php/index/OpenActive
// (active_id): it (re)opens an activity from the file with its stock refilled; the app never
// calls it. A winning draw gives one chip of the prize; four chips of a prize make a set that the
// shop redeems (status 1 not redeemed, 2 redeemed).
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

class Prizes {

	private static final class Win {
		int win_id;
		int set; // win_id of the set's first chip
		int chip_cnt; // the user's chips of this prize in the set, this one included (1..4)
		int status = 1;
		long time = System.currentTimeMillis() / 1000;
		Accounts.User user;
		Map<String, String> prize; // its row in lottery.txt
	}

	private static final Random RANDOM = new Random();
	private static final List<Win> wins = new ArrayList<>(); // wins.get(win_id - 1)
	private static final Map<String, Integer> draws = new HashMap<>(); // "user active day" → draws
	private static List<Map<String, String>> current = new ArrayList<>(); // the opened activity's rows
	private static Map<String, Integer> stock = new HashMap<>(); // prize_id → chips left

	static void routes() {
		ApiServer.route("admin.php/index/OpenActive", p -> open(p.getOrDefault("active_id", "")));
		ApiServer.route("admin.php/index/HaveActive", p -> ApiServer.ok(running() ? Integer.parseInt(id(current)) : 0));
		ApiServer.route("admin.php/index/LotteryDraw", Prizes::draw);
		ApiServer.route("admin.php/index/LotteryRules", Prizes::rules);
		ApiServer.route("admin.php/index/Winning", Prizes::winning);
		ApiServer.route("admin.php/index/todayWin", p -> ApiServer.ok(list(
				w -> id(current).equals(w.prize.get("active_id")) && day(w.time).equals(LocalDate.now()))));
		ApiServer.route("admin.php/index/WinPrizeNews", Prizes::news);
		ApiServer.route("admin.php/index/DuiJiangList", Prizes::redeem);
		try {
			open(ApiServer.data("lottery.txt").get(0).get("active_id"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows of one activity in lottery.txt (empty when there is none of that id). */
	private static List<Map<String, String>> activity(String id) throws Exception {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : ApiServer.data("lottery.txt")) {
			if (r.get("active_id").equals(id)) {
				rows.add(r);
			}
		}
		return rows;
	}

	private static String id(List<Map<String, String>> act) {
		return act.isEmpty() ? "0" : act.get(0).get("active_id");
	}

	private static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static boolean running() {
		if (current.isEmpty()) {
			return false;
		}
		LocalDate today = LocalDate.now();
		return !today.isBefore(LocalDate.parse(current.get(0).get("begin")))
				&& !today.isAfter(LocalDate.parse(current.get(0).get("end")));
	}

	private static Object open(String id) throws Exception {
		List<Map<String, String>> act = activity(id);
		if (act.isEmpty()) {
			return ApiServer.fail(1, "没有该活动");
		}
		current = act;
		stock = new HashMap<>();
		for (Map<String, String> r : act) {
			stock.put(r.get("prize_id"), Integer.parseInt(r.get("stock")));
		}
		ApiServer.log("LOTTERY open " + id);
		return ApiServer.ok(Integer.parseInt(id));
	}

	private static Object draw(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		int left = stock.values().stream().mapToInt(Integer::intValue).sum();
		if (!running() || !id(current).equals(p.get("active_id")) || left == 0) {
			return ApiServer.ok(-2); // the activity is over, or its prizes are all drawn
		}
		String key = u.user_id + " " + id(current) + " " + LocalDate.now();
		int n = draws.getOrDefault(key, 0);
		if (n >= Integer.parseInt(current.get(0).get("draws"))) {
			return ApiServer.ok(-1); // no draws left today
		}
		draws.put(key, n + 1);
		int r = RANDOM.nextInt(100);
		int sum = 0;
		for (Map<String, String> prize : current) {
			String pid = prize.get("prize_id");
			if (stock.get(pid) == 0) {
				continue;
			}
			sum += Integer.parseInt(prize.get("chance"));
			if (r < sum) {
				stock.put(pid, stock.get(pid) - 1);
				Win w = new Win();
				w.win_id = wins.size() + 1;
				w.user = u;
				w.prize = prize;
				Win last = null;
				for (Win x : wins) {
					if (x.user == u && x.prize.get("active_id").equals(prize.get("active_id"))
							&& x.prize.get("prize_id").equals(pid)) {
						last = x;
					}
				}
				w.chip_cnt = last == null || last.chip_cnt == 4 ? 1 : last.chip_cnt + 1;
				w.set = w.chip_cnt == 1 ? w.win_id : last.set;
				wins.add(w);
				ApiServer.log("LOTTERY win " + w.win_id + " user " + u.user_id + " " + prize.get("prize_name"));
				return ApiServer.ok(w.win_id);
			}
		}
		return ApiServer.ok(0);
	}

	private static Object rules(Map<String, String> p) throws Exception {
		String id = p.getOrDefault("active_id", "0");
		List<Map<String, String>> act = "0".equals(id) ? current : activity(id);
		if (act.isEmpty()) {
			return ApiServer.fail(1, "当前没有抽奖活动");
		}
		Map<String, String> a = act.get(0);
		StringBuilder types = new StringBuilder();
		for (Map<String, String> prize : act) {
			types.append(types.length() == 0 ? "" : "、").append(prize.get("prize_name"))
					.append("（中奖率").append(prize.get("chance")).append("%）");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("prize_rule", a.get("active_name") + "，活动时间" + a.get("begin") + "至" + a.get("end")
				+ "，每人每天可摇" + a.get("draws") + "次。摇中得奖品碎片一个，集齐同一奖品的四个碎片即可到兑奖商店兑换。"
				+ a.get("remark") + "。");
		m.put("prize_type", types.toString());
		m.put("shop", a.get("shop"));
		return ApiServer.ok(m);
	}

	private static Map<String, Object> info(Win w) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("win_id", w.win_id);
		m.put("user_name", w.user.user_name);
		m.put("prize_id", Integer.parseInt(w.prize.get("prize_id")));
		m.put("prize_name", w.prize.get("prize_name"));
		m.put("chip_cnt", w.chip_cnt);
		m.put("status", w.status);
		m.put("prizewin_time", String.valueOf(w.time));
		return m;
	}

	/** The wins that pass, newest first. */
	private static List<Object> list(Predicate<Win> which) {
		List<Object> l = new ArrayList<>();
		for (int i = wins.size() - 1; i >= 0; i--) {
			if (which.test(wins.get(i))) {
				l.add(info(wins.get(i)));
			}
		}
		return l;
	}

	private static Object winning(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		return ApiServer.ok(list(w -> w.user == u));
	}

	private static Win win(String id) {
		return ApiServer.byId(wins, id);
	}

	private static Object news(Map<String, String> p) {
		Win w = win(p.get("win_id"));
		return w == null ? ApiServer.fail(1, "没有该中奖信息") : ApiServer.ok(info(w));
	}

	private static Object redeem(Map<String, String> p) {
		Win w = win(p.get("win_id"));
		if (w == null) {
			return ApiServer.fail(1, "没有该中奖信息");
		}
		if (w.status == 2) {
			return ApiServer.fail(1, "该奖品已兑换");
		}
		if (w.chip_cnt < 4) {
			return ApiServer.fail(1, "集齐四个碎片才能兑换");
		}
		if (!w.prize.get("shop_code").equals(p.getOrDefault("seller_code", "").trim())) {
			return ApiServer.fail(1, "商店编码不正确");
		}
		for (Win x : wins) {
			if (x.set == w.set) {
				x.status = 2;
			}
		}
		ApiServer.log("LOTTERY redeemed " + w.win_id);
		return ApiServer.ok("");
	}
}
