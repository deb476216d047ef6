// Stand-in for the app's backend at https://api.example/ (projects): the home tab's counts and titles,
// the pick lists (regions, work types, project types, team sizes), publishing and listing projects,
// project detail, collecting, applying, calling, and the comments on projects and workers.
// Reference data comes from stubs/server/data (regions.txt, worktypes.txt, options.txt, titles.txt);
// the state below is package-visible so that the other stand-ins (workers, notices, records, maps) build on it.
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Projects {

	static final class Project {
		int proj_id;
		int user_id; // the foreman who published it
		int area; // region id of the area (its city and province are its parents)
		int pay_type; // 1 按日, 2 按量, 3 按台班
		int proj_type; // 1001-1005 (options.txt)
		String phone;
		String address;
		long time; // publish time, epoch seconds (also proj_pub_start_dt)
		long pub_end, work_start, work_end; // epoch seconds (noon UTC of the day picked)
		Map<Integer, Integer> worktypes = new LinkedHashMap<>(); // work type id -> person_cnt
	}

	static final class Apply {
		int user_id; // the worker
		int proj_id;
		int apply_statu; // 0 waiting, 1 accepted, 2 refused
		long time;
	}

	static final class Comment {
		int type; // 1 project, 2 worker
		int id; // proj_id or the worker's user_id
		String phone; // the poster's
		int floor;
		String comment;
		long time;
	}

	static final List<Project> projects = new ArrayList<>(); // projects.get(proj_id - 1)
	static final Map<Integer, Set<Integer>> collects = new HashMap<>(); // worker user_id -> collected proj_ids, in order
	static final List<Apply> applies = new ArrayList<>(); // workers' applications to projects
	static final List<Comment> comments = new ArrayList<>(); // comments on projects and workers
	static final Map<Integer, String[]> regions = new LinkedHashMap<>(); // region id -> {parent id, name}
	static final Map<Integer, String[]> worktypes = new LinkedHashMap<>(); // work type id -> {work_class, name}
	static final Map<Integer, String> options = new LinkedHashMap<>(); // project types (1001-1005) and team sizes (1-5) -> name
	static final String[] PAY = {"", "按日", "按量", "按台班"};
	private static final long WEEK = 7 * 24 * 3600;
	private static List<Map<String, String>> titles;
	static final Map<Integer, List<Integer>> optionIds = new HashMap<>(); // sel_type 5/6 -> ids

	static void routes() throws Exception {
		for (Map<String, String> r : ApiServer.data("regions.txt")) {
			regions.put(Integer.valueOf(r.get("id")), new String[] {r.get("parent"), r.get("name")});
		}
		for (Map<String, String> r : ApiServer.data("worktypes.txt")) {
			worktypes.put(Integer.valueOf(r.get("id")), new String[] {r.get("work_class"), r.get("name")});
		}
		for (Map<String, String> r : ApiServer.data("options.txt")) {
			int id = Integer.parseInt(r.get("selectid"));
			options.put(id, r.get("sname"));
			optionIds.computeIfAbsent(Integer.valueOf(r.get("sel_type")), k -> new ArrayList<>()).add(id);
		}
		titles = ApiServer.data("titles.txt");
		ApiServer.route("admin.php/index/RequestAndApply", Projects::requestAndApply);
		ApiServer.route("admin.php/index/IndexNewData", Projects::indexNewData);
		ApiServer.route("admin.php/index/WorkList", Projects::workList);
		ApiServer.route("admin.php/index/indexlist", Projects::indexList);
		ApiServer.route("admin.php/index/Detailed", Projects::detailed);
		ApiServer.route("admin.php/index/ProjectsNum", Projects::projectsNum);
		ApiServer.route("admin.php/index/WorkerCollect", Projects::workerCollect);
		ApiServer.route("admin.php/index/Application", Projects::application);
		ApiServer.route("admin.php/index/WorkerCall", Projects::workerCall);
		ApiServer.route("index.php/home/index/getCommentByProjId", Projects::commentList);
		ApiServer.route("index.php/home/index/getInputDisContent", Projects::postComment);
		ApiServer.route("admin.php/index/Release", Projects::release);
		ApiServer.route("admin.php/index/ForemanProjectList", Projects::foremanProjects);
	}


	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static Project project(String id) {
		return ApiServer.byId(projects, id);
	}

	static int regionParent(int id) {
		String[] r = regions.get(id);
		return r == null ? 0 : Integer.parseInt(r[0]);
	}

	static String regionName(int id) {
		String[] r = regions.get(id);
		return r == null ? "" : r[1];
	}

	/** Level of a region: 1 province, 2 city, 3 area, 0 unknown. */
	static int regionLevel(int id) {
		int level = 0;
		for (int r = id; regions.containsKey(r); r = regionParent(r)) {
			level++;
		}
		return level;
	}

	static String workTypeName(int id) {
		String[] w = worktypes.get(id);
		return w == null ? "" : w[1];
	}

	static int workClass(int id) {
		String[] w = worktypes.get(id);
		return w == null ? 0 : Integer.parseInt(w[0]);
	}

	static int personCnt(Project pr) {
		return pr.worktypes.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** The title shown in lists: area, project type and the work types wanted. */
	static String name(Project pr) {
		List<String> types = new ArrayList<>();
		pr.worktypes.keySet().forEach(t -> types.add(workTypeName(t)));
		return regionName(pr.area) + options.get(pr.proj_type) + "招" + String.join("、", types);
	}

	/** One project as the list screens read it (ProjectInfo keys). */
	static Map<String, Object> listItem(Project pr) {
		int city = regionParent(pr.area);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("proj_id", pr.proj_id);
		m.put("proj_name", name(pr));
		m.put("person_cnt", personCnt(pr));
		m.put("proj_pub_end_dt", pr.pub_end);
		m.put("proj_type", String.valueOf(pr.proj_type));
		m.put("prov", regionName(regionParent(city)));
		m.put("city", regionName(city));
		m.put("area", regionName(pr.area));
		return m;
	}

	/** One pick-list entry (SelectBean keys). */
	static Map<String, Object> select(int id, String name) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("selectid", id);
		m.put("sname", name);
		return m;
	}

	/** New in the last week: worker resumes and published projects. */
	private static Object requestAndApply(Map<String, String> p) {
		long since = now() - WEEK;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("new_worker", Workers.resumes.values().stream().filter(r -> r.time >= since).count());
		m.put("new_proj", projects.stream().filter(pr -> pr.time >= since).count());
		return ApiServer.ok(m);
	}

	/** Type 1 titles are the newest projects first, then the data file's; types 2 and 3 come from it. */
	private static Object indexNewData(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = projects.size() - 1; i >= 0 && i >= projects.size() - 5; i--) {
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("type_id", 1);
			t.put("type_name", "工程");
			t.put("title", name(projects.get(i)));
			list.add(t);
		}
		for (Map<String, String> r : titles) {
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("type_id", Integer.parseInt(r.get("type_id")));
			t.put("type_name", r.get("type_name"));
			t.put("title", r.get("title"));
			list.add(t);
		}
		return ApiServer.ok(list);
	}

	/** sel_type 1 provinces, 2 cities of prov_id, 3 areas of city_id, 4 work types, 5 project types, 6 team sizes. */
	private static Object workList(Map<String, String> p) {
		int sel = ApiServer.num(p, "sel_type");
		List<Map<String, Object>> list = new ArrayList<>();
		if (sel >= 1 && sel <= 3) {
			int parent = sel == 1 ? 0 : ApiServer.num(p, sel == 2 ? "prov_id" : "city_id");
			regions.forEach((id, r) -> {
				if (Integer.parseInt(r[0]) == parent && (sel == 1 || parent != 0)) {
					list.add(select(id, r[1]));
				}
			});
		} else if (sel == 4) {
			int cls = p.containsKey("work_class") ? ApiServer.num(p, "work_class") : ApiServer.num(p, "work_calss");
			worktypes.forEach((id, w) -> {
				if (cls == 0 || Integer.parseInt(w[0]) == cls) {
					list.add(select(id, w[1]));
				}
			});
		} else if (sel == 5 || sel == 6) {
			optionIds.get(sel).forEach(id -> list.add(select(id, options.get(id))));
		} else {
			return ApiServer.fail(1, "参数有误");
		}
		return ApiServer.ok(list);
	}

	private static boolean matches(Project pr, Map<String, String> p) {
		int city = regionParent(pr.area);
		int prov = regionParent(city);
		int provCount = ApiServer.num(p, "provCount");
		int cityCount = ApiServer.num(p, "cityCount");
		int areaCount = ApiServer.num(p, "areaCount");
		int workType = ApiServer.num(p, "workTypeCount");
		int projType = ApiServer.num(p, "proj_typeCount");
		if (provCount != 0 && provCount != prov || cityCount != 0 && cityCount != city
				|| areaCount != 0 && areaCount != pr.area
				|| workType != 0 && !pr.worktypes.containsKey(workType)
				|| projType != 0 && projType != pr.proj_type) {
			return false;
		}
		// type 1: the place handed over from the home tab's "优选" (names of the located place)
		return ApiServer.num(p, "type") != 1 || named(p.get("prov"), prov) && named(p.get("city"), city) && named(p.get("area"), pr.area);
	}

	private static boolean named(String name, int region) {
		return name == null || name.isEmpty() || name.equals(regionName(region));
	}

	private static Object indexList(Map<String, String> p) {
		List<Project> found = new ArrayList<>();
		for (Project pr : projects) {
			if (matches(pr, p)) {
				found.add(pr);
			}
		}
		Comparator<Project> order = Comparator.comparingLong((Project pr) -> pr.time).thenComparingInt(pr -> pr.proj_id);
		found.sort("0".equals(p.get("byTime")) ? order : order.reversed());
		return page(found, Math.max(1, ApiServer.num(p, "pageIndex")), ApiServer.num(p, "pageSize") > 0 ? ApiServer.num(p, "pageSize") : 20);
	}

	/** A page of list items; an empty page is a non-9 reply (the lists show it as "no data"). */
	static Object page(List<Project> found, int index, int size) {
		if (found.isEmpty()) {
			return ApiServer.fail(1, "无满足条件的项目");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
			list.add(listItem(found.get(i)));
		}
		return list.isEmpty() ? ApiServer.fail(1, "已加载全部项目") : ApiServer.ok(list);
	}

	private static Object detailed(Map<String, String> p) {
		Project pr = project(p.get("proj_id"));
		if (pr == null) {
			return ApiServer.fail(1, "工程不存在");
		}
		Map<String, Object> m = listItem(pr);
		m.put("proj_pub_start_dt", pr.time);
		m.put("work_start_dt", pr.work_start);
		m.put("work_end_dt", pr.work_end);
		m.put("work_address", pr.address);
		m.put("contact_phone", pr.phone);
		m.put("proj_type", options.get(pr.proj_type));
		m.put("pay_type", PAY[pr.pay_type]);
		Set<Integer> mine = collects.get(ApiServer.num(p, "user_id"));
		m.put("iscollect", mine != null && mine.contains(pr.proj_id) ? 1 : 0);
		return ApiServer.ok(m);
	}

	private static Object projectsNum(Map<String, String> p) {
		Project pr = project(p.get("proj_id"));
		if (pr == null) {
			return ApiServer.fail(1, "工程不存在");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		pr.worktypes.forEach((id, cnt) -> {
			Map<String, Object> m = select(id, workTypeName(id));
			m.put("person_cnt", cnt);
			list.add(m);
		});
		return ApiServer.ok(list);
	}

	/** The worker (user_id) and the project (proj_id) of a worker's request, or a failure reply. */
	private static Object workerAndProject(Map<String, String> p, String what) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		if (u.user_type != 0) {
			return ApiServer.fail(1, "只有工人可以" + what);
		}
		Project pr = project(p.get("proj_id"));
		return pr == null ? ApiServer.fail(1, "工程不存在") : pr;
	}

	private static Object workerCollect(Map<String, String> p) {
		Object r = workerAndProject(p, "收藏");
		if (!(r instanceof Project)) {
			return r;
		}
		Set<Integer> mine = collects.computeIfAbsent(ApiServer.num(p, "user_id"), k -> new LinkedHashSet<>());
		if ("1".equals(p.get("iscollect"))) {
			mine.add(((Project) r).proj_id);
		} else {
			mine.remove(((Project) r).proj_id);
		}
		return ApiServer.ok("");
	}

	private static Object application(Map<String, String> p) {
		Object r = workerAndProject(p, "申请");
		if (!(r instanceof Project)) {
			return r;
		}
		int user = ApiServer.num(p, "user_id");
		for (Apply a : applies) {
			if (a.user_id == user && a.proj_id == ((Project) r).proj_id) {
				return ApiServer.fail(1, "您已申请过该工程");
			}
		}
		Apply a = new Apply();
		a.user_id = user;
		a.proj_id = ((Project) r).proj_id;
		a.time = now();
		applies.add(a);
		return ApiServer.ok("");
	}

	private static Object workerCall(Map<String, String> p) {
		Object r = workerAndProject(p, "联系工程");
		if (r instanceof Project) {
			ApiServer.log("CALL " + p.get("user_id") + " " + ((Project) r).proj_id + " " + ((Project) r).phone);
			return ApiServer.ok("");
		}
		return r;
	}

	/** Whether the thing commented on exists: a project (type 1) or a worker (type 2). */
	private static boolean commented(int type, String id) {
		return type == 1 ? project(id) != null : type == 2 && Accounts.byId(id) != null;
	}

	/** Comments on one project or worker, newest first, 10 a page. */
	private static Object commentList(Map<String, String> p) {
		int type = ApiServer.num(p, "type");
		if (!commented(type, p.get("id"))) {
			return ApiServer.fail(1, "评论对象不存在");
		}
		int id = ApiServer.num(p, "id");
		int from = (Math.max(1, ApiServer.num(p, "pageindex")) - 1) * 10;
		List<Map<String, Object>> list = new ArrayList<>();
		int seen = 0;
		for (int i = comments.size() - 1; i >= 0 && list.size() < 10; i--) {
			Comment c = comments.get(i);
			if (c.type == type && c.id == id && seen++ >= from) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("floor", c.floor);
				m.put("time", String.valueOf(c.time));
				m.put("comment", c.comment);
				m.put("phone", c.phone.length() == 11 ? c.phone.substring(0, 3) + "****" + c.phone.substring(7) : c.phone);
				list.add(m);
			}
		}
		return ApiServer.ok(list);
	}

	private static Object postComment(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		int type = ApiServer.num(p, "type");
		if (!commented(type, p.get("id"))) {
			return ApiServer.fail(1, "评论对象不存在");
		}
		String text = p.getOrDefault("comment", "");
		if (text.trim().isEmpty()) {
			return ApiServer.fail(1, "评论不能为空");
		}
		Comment c = new Comment();
		c.type = type;
		c.id = ApiServer.num(p, "id");
		c.phone = u.phone;
		c.comment = text;
		c.time = now();
		c.floor = 1 + (int) comments.stream().filter(o -> o.type == c.type && o.id == c.id).count();
		comments.add(c);
		return ApiServer.ok("");
	}

	/** "yyyy-MM-dd" as epoch seconds at noon UTC (the same day in the app's time zone), or -1. */
	private static long day(String s) {
		try {
			return LocalDate.parse(s.trim()).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
		} catch (Exception e) {
			return -1;
		}
	}

	private static final Pattern WORKTYPE = Pattern.compile(
			"\\{(?=[^}]*\"work_type_id\"\\s*:\\s*(-?\\d+))(?=[^}]*\"person_cnt\"\\s*:\\s*(-?\\d+))[^}]*\\}");

	/** Publishes (proj_id 0) or edits a project; in edit mode 0 and "" keep the stored value. */
	private static Object release(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		if (u.user_type != 1) {
			return ApiServer.fail(1, "只有工头能发布工程");
		}
		boolean edit = ApiServer.num(p, "proj_id") != 0;
		Project pr = edit ? project(p.get("proj_id")) : new Project();
		if (pr == null) {
			return ApiServer.fail(1, "工程不存在");
		}
		if (edit && pr.user_id != u.user_id) {
			return ApiServer.fail(1, "只能修改自己发布的工程");
		}
		int area = ApiServer.num(p, "areaCount");
		int pay = ApiServer.num(p, "paytype");
		int type = ApiServer.num(p, "proj_type_id");
		String phone = p.getOrDefault("phone", "").trim();
		String address = p.getOrDefault("address", "").trim();
		if (phone.isEmpty()) {
			return ApiServer.fail(1, "请填写电话号码");
		}
		if (!(edit && area == 0) && regionLevel(area) != 3) {
			return ApiServer.fail(1, "请选择工程所在地区");
		}
		if (!(edit && pay == 0) && (pay < 1 || pay > 3)) {
			return ApiServer.fail(1, "请选择支付方式");
		}
		if (!(edit && type == 0) && !optionIds.get(5).contains(type)) {
			return ApiServer.fail(1, "请选择工程类型");
		}
		if (address.isEmpty()) {
			return ApiServer.fail(1, "请填写详细地址");
		}
		String[] dates = {"proj_pub_end_dt", "work_start_dt", "work_end_dt"};
		String[] hints = {"请选择信息截止日期", "请选择项目开始日期", "请选择项目结束日期"};
		long[] days = {pr.pub_end, pr.work_start, pr.work_end};
		for (int i = 0; i < 3; i++) {
			String s = p.getOrDefault(dates[i], "");
			if (!s.isEmpty() || !edit) {
				days[i] = day(s);
				if (days[i] < 0) {
					return ApiServer.fail(1, hints[i]);
				}
			}
		}
		if (days[2] < days[1]) {
			return ApiServer.fail(1, "项目结束日期不能早于开始日期");
		}
		Map<Integer, Integer> wanted = new LinkedHashMap<>();
		Matcher m = WORKTYPE.matcher(p.getOrDefault("worktype", ""));
		while (m.find()) {
			int id = Integer.parseInt(m.group(1));
			int cnt = Integer.parseInt(m.group(2));
			if (!worktypes.containsKey(id)) {
				return ApiServer.fail(1, "请选择工种");
			}
			if (cnt <= 0) {
				return ApiServer.fail(1, "请填写" + workTypeName(id) + "需要的人数");
			}
			wanted.put(id, cnt);
		}
		if (wanted.isEmpty()) {
			return ApiServer.fail(1, "请选择工种");
		}
		if (!edit) {
			pr.proj_id = projects.size() + 1;
			pr.user_id = u.user_id;
			pr.time = now();
			projects.add(pr);
		}
		pr.area = area != 0 ? area : pr.area;
		pr.pay_type = pay != 0 ? pay : pr.pay_type;
		pr.proj_type = type != 0 ? type : pr.proj_type;
		pr.phone = phone;
		pr.address = address;
		pr.pub_end = days[0];
		pr.work_start = days[1];
		pr.work_end = days[2];
		pr.worktypes = wanted;
		u.put_proj = 1;
		return ApiServer.ok(Map.of("proj_id", pr.proj_id));
	}

	private static Object foremanProjects(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = projects.size() - 1; i >= 0; i--) {
			if (projects.get(i).user_id == u.user_id) {
				list.add(listItem(projects.get(i)));
			}
		}
		return ApiServer.ok(list);
	}
}
