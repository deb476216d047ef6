// Stand-in for the app's backend at https://api.example/ (workers): worker and foreman resumes, the worker
// list and detail, foremen collecting, inviting and calling workers, and switching a user's role.
// Regions, work types and team sizes are the projects' reference data (Projects.java); the state below is
// package-visible so that the other stand-ins (notices, collections and records, the nearby map) build on it.
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Workers {

	static final class Resume {
		int user_id;
		String name;
		int age; // band 1-6: 18-24, 24-29, 30-34, 35-39, 40-44, 45 and over
		int work_statu; // 1 找活干, 2 有活干
		int area; // region id of the area (its city and province are its parents)
		int pay_type; // 1 按日, 2 按量, 3 按台班
		int tre_type; // 1 包吃住, 2 可商议
		String id_card;
		String phone;
		Map<Integer, Integer> worktypes = new LinkedHashMap<>(); // work type id -> workage (years)
		long time; // first saved, epoch seconds
	}

	static final class FmResume {
		int user_id;
		String name;
		int workage;
		int teamsize; // team size id (sel_type 6, options.txt)
		String id_card;
		String phone;
		List<Integer> worktypes = new ArrayList<>(); // good work type ids
		long time; // first saved, epoch seconds
	}

	static final class Invite {
		int foreman; // user_id of the project's foreman
		int worker; // user_id of the invited worker
		int proj_id;
		int invite_statu; // 0 waiting, 1 accepted, 2 refused
		long time;
	}

	static final Map<Integer, Resume> resumes = new LinkedHashMap<>(); // worker user_id -> resume, in order of first save
	static final Map<Integer, FmResume> fmResumes = new LinkedHashMap<>(); // foreman user_id -> resume, in order of first save
	static final Map<Integer, Set<Integer>> collects = new HashMap<>(); // foreman user_id -> collected worker user_ids, in order
	static final List<Invite> invites = new ArrayList<>(); // foremen's invitations of workers to projects

	static void routes() {
		ApiServer.route("admin.php/index/workers", Workers::list);
		ApiServer.route("admin.php/index/DetailedResume", Workers::detail);
		ApiServer.route("admin.php/index/WorktypeAge", Workers::worktypeAge);
		ApiServer.route("admin.php/index/ForemanCollect", Workers::collect);
		ApiServer.route("admin.php/index/Invite", Workers::invite);
		ApiServer.route("admin.php/index/ForemanCall", Workers::call);
		ApiServer.route("admin.php/index/WorkerResume", Workers::saveResume);
		ApiServer.route("admin.php/index/ForemanResumeDetailed", Workers::fmDetail);
		ApiServer.route("admin.php/index/GoodWork", Workers::goodWork);
		ApiServer.route("admin.php/index/ForemanResume", Workers::saveFmResume);
		ApiServer.route("admin.php/index/ChangeStatus", Workers::changeStatus);
	}


	/** The resume of a worker (id as sent), or null. */
	static Resume resume(String id) {
		try {
			return resumes.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** One worker as the lists read it (Worker keys): name, work types, place, status and class. */
	static Map<String, Object> listItem(Resume r) {
		int city = Projects.regionParent(r.area);
		List<String> types = new ArrayList<>();
		r.worktypes.keySet().forEach(t -> types.add(Projects.workTypeName(t)));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", r.user_id);
		m.put("user_name", r.name);
		m.put("worktype", String.join("、", types));
		m.put("prov", Projects.regionName(Projects.regionParent(city)));
		m.put("city", Projects.regionName(city));
		m.put("area", Projects.regionName(r.area));
		m.put("work_statu", r.work_statu);
		m.put("work_class", Projects.workClass(r.worktypes.keySet().iterator().next()));
		return m;
	}

	private static boolean named(String name, int region) {
		return name == null || name.isEmpty() || name.equals(Projects.regionName(region));
	}

	/** Workers (users who are workers now) with a resume, newest first, filtered as sent. */
	private static Object list(Map<String, String> p) {
		int provCount = ApiServer.num(p, "provCount"), cityCount = ApiServer.num(p, "cityCount"), areaCount = ApiServer.num(p, "areaCount");
		int type = ApiServer.num(p, "workTypeCount"), statu = ApiServer.num(p, "workstatu"), age = ApiServer.num(p, "age");
		List<Resume> found = new ArrayList<>();
		for (Resume r : resumes.values()) {
			int city = Projects.regionParent(r.area);
			int prov = Projects.regionParent(city);
			if (Accounts.byId(r.user_id + "").user_type != 0 || provCount != 0 && provCount != prov || cityCount != 0 && cityCount != city
					|| areaCount != 0 && areaCount != r.area || type != 0 && !r.worktypes.containsKey(type)
					|| statu != 0 && statu != r.work_statu || age != 0 && age != r.age) {
				continue;
			}
			// type 1: the place handed over from the home tab's "优选" (names of the located place)
			if (ApiServer.num(p, "type") != 1 || named(p.get("prov"), prov) && named(p.get("city"), city) && named(p.get("area"), r.area)) {
				found.add(0, r);
			}
		}
		if (found.isEmpty()) {
			return ApiServer.fail(1, "无满足条件的工人");
		}
		int size = ApiServer.num(p, "pageSize") > 0 ? ApiServer.num(p, "pageSize") : 20;
		int index = Math.max(1, ApiServer.num(p, "pageIndex"));
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
			page.add(listItem(found.get(i)));
		}
		return page.isEmpty() ? ApiServer.fail(1, "已加载全部工人") : ApiServer.ok(page);
	}

	private static Object detail(Map<String, String> p) {
		Resume r = resume(p.get("worker_id"));
		if (r == null) {
			return ApiServer.fail(1, "该工人还没有填写简历");
		}
		Map<String, Object> m = listItem(r);
		m.put("age", r.age);
		m.put("pay_type", String.valueOf(r.pay_type));
		m.put("tre_type", String.valueOf(r.tre_type));
		m.put("id_card", r.id_card);
		m.put("phone", r.phone);
		Set<Integer> mine = collects.get(ApiServer.num(p, "user_id"));
		m.put("iscollect", mine != null && mine.contains(r.user_id) ? 1 : 0);
		return ApiServer.ok(m);
	}

	private static Object worktypeAge(Map<String, String> p) {
		Resume r = resume(p.get("user_id"));
		if (r == null) {
			return ApiServer.fail(1, "该工人还没有填写简历");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		r.worktypes.forEach((id, years) -> {
			Map<String, Object> m = Projects.select(id, Projects.workTypeName(id));
			m.put("workage", years);
			list.add(m);
		});
		return ApiServer.ok(list);
	}

	/** The foreman (user_id) and the worker's resume (worker_id) of a foreman's request, or a failure reply. */
	private static Object foremanAndWorker(Map<String, String> p, String what) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		if (u.user_type != 1) {
			return ApiServer.fail(1, "只有工头可以" + what);
		}
		Resume r = resume(p.get("worker_id"));
		return r == null ? ApiServer.fail(1, "该工人还没有填写简历") : r;
	}

	private static Object collect(Map<String, String> p) {
		Object r = foremanAndWorker(p, "收藏");
		if (!(r instanceof Resume)) {
			return r;
		}
		Set<Integer> mine = collects.computeIfAbsent(ApiServer.num(p, "user_id"), k -> new LinkedHashSet<>());
		if ("1".equals(p.get("iscollect"))) {
			mine.add(((Resume) r).user_id);
		} else {
			mine.remove(((Resume) r).user_id);
		}
		return ApiServer.ok("");
	}

	private static Object call(Map<String, String> p) {
		Object r = foremanAndWorker(p, "联系工人");
		if (r instanceof Resume) {
			ApiServer.log("FMCALL " + p.get("user_id") + " " + ((Resume) r).user_id + " " + ((Resume) r).phone);
			return ApiServer.ok("");
		}
		return r;
	}

	/** The project's foreman invites the worker (user_id) to it, once per project. */
	private static Object invite(Map<String, String> p) {
		Projects.Project pr = Projects.project(p.get("proj_id"));
		if (pr == null) {
			return ApiServer.fail(1, "工程不存在");
		}
		Resume r = resume(p.get("user_id"));
		if (r == null) {
			return ApiServer.fail(1, "该工人还没有填写简历");
		}
		for (Invite i : invites) {
			if (i.proj_id == pr.proj_id && i.worker == r.user_id) {
				return ApiServer.fail(1, "您已邀请过该工人");
			}
		}
		Invite i = new Invite();
		i.foreman = pr.user_id;
		i.worker = r.user_id;
		i.proj_id = pr.proj_id;
		i.time = Projects.now();
		invites.add(i);
		return ApiServer.ok("");
	}

	/** The user of a resume request, or a failure reply when missing or of the other role. */
	private static Object user(Map<String, String> p, int type) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		return u.user_type == type ? u : ApiServer.fail(1, type == 0 ? "只有工人可以填写工人简历" : "只有工头可以填写工头简历");
	}

	private static final Pattern WORKTYPE = Pattern.compile(
			"\\{(?=[^}]*\"work_type_id\"\\s*:\\s*(-?\\d+))(?=[^}]*\"work_age\"\\s*:\\s*(-?\\d+))[^}]*\\}");

	/** A value sent, or in edit mode the stored one when 0 was sent; -1 when out of range. */
	private static int pick(Map<String, String> p, String key, int stored, boolean edit, int max) {
		int v = ApiServer.num(p, key);
		return edit && v == 0 ? stored : v >= 1 && v <= max ? v : -1;
	}

	/** Saves a worker's resume; in edit mode (a resume exists) 0 and "" keep the stored values. */
	private static Object saveResume(Map<String, String> p) {
		Object o = user(p, 0);
		if (!(o instanceof Accounts.User)) {
			return o;
		}
		Accounts.User u = (Accounts.User) o;
		Resume old = resumes.get(u.user_id);
		boolean edit = old != null;
		Resume r = edit ? old : new Resume();
		String name = p.getOrDefault("name", "").trim();
		if (name.isEmpty() && !edit) {
			return ApiServer.fail(1, "请填写姓名");
		}
		int statu = pick(p, "workstatu", r.work_statu, edit, 2);
		int age = pick(p, "age", r.age, edit, 6);
		int pay = pick(p, "paytype", r.pay_type, edit, 3);
		int tre = pick(p, "tretype", r.tre_type, edit, 2);
		int area = ApiServer.num(p, "areaCount");
		String[] hints = {"请选择工作状态", "请选择年龄区域", "请选择计价方式", "请选择食宿条件"};
		int[] values = {statu, age, pay, tre};
		for (int i = 0; i < 4; i++) {
			if (values[i] < 0) {
				return ApiServer.fail(1, hints[i]);
			}
		}
		if (!(edit && area == 0) && Projects.regionLevel(area) != 3) {
			return ApiServer.fail(1, "请选择目前所在地");
		}
		Map<Integer, Integer> types = new LinkedHashMap<>();
		Matcher m = WORKTYPE.matcher(p.getOrDefault("worktype", ""));
		while (m.find()) {
			int id = Integer.parseInt(m.group(1));
			int years = Integer.parseInt(m.group(2));
			if (!Projects.worktypes.containsKey(id)) {
				return ApiServer.fail(1, "请选择擅长工种");
			}
			if (years < 0) {
				return ApiServer.fail(1, "请填写" + Projects.workTypeName(id) + "的工龄");
			}
			types.put(id, years);
		}
		if (types.isEmpty() && !edit) {
			return ApiServer.fail(1, "请选择擅长工种");
		}
		if (!edit) {
			r.user_id = u.user_id;
			r.time = Projects.now();
			resumes.put(u.user_id, r);
		}
		r.name = name.isEmpty() ? r.name : name;
		r.work_statu = statu;
		r.age = age;
		r.pay_type = pay;
		r.tre_type = tre;
		r.area = area != 0 ? area : r.area;
		r.id_card = p.getOrDefault("idcard", "").isEmpty() ? r.id_card : p.get("idcard");
		r.phone = p.getOrDefault("phone", "").isEmpty() ? (edit ? r.phone : u.phone) : p.get("phone");
		r.worktypes = types.isEmpty() ? r.worktypes : types;
		u.user_name = r.name;
		u.have_resume = 1;
		return ApiServer.ok("");
	}

	private static Object fmDetail(Map<String, String> p) {
		FmResume r = fmResumes.get(ApiServer.num(p, "user_id"));
		if (r == null) {
			return ApiServer.fail(1, "还没有填写工头简历");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", r.user_id);
		m.put("user_name", r.name);
		m.put("workage", r.workage);
		m.put("phone", r.phone);
		m.put("work_team", Projects.options.get(r.teamsize));
		m.put("id_card", r.id_card);
		return ApiServer.ok(m);
	}

	private static Object goodWork(Map<String, String> p) {
		FmResume r = fmResumes.get(ApiServer.num(p, "user_id"));
		if (r == null) {
			return ApiServer.fail(1, "还没有填写工头简历");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int id : r.worktypes) {
			list.add(Projects.select(id, Projects.workTypeName(id)));
		}
		return ApiServer.ok(list);
	}

	/** Saves a foreman's resume; in edit mode (a resume exists) 0 and "" keep the stored values. */
	private static Object saveFmResume(Map<String, String> p) {
		Object o = user(p, 1);
		if (!(o instanceof Accounts.User)) {
			return o;
		}
		Accounts.User u = (Accounts.User) o;
		FmResume old = fmResumes.get(u.user_id);
		boolean edit = old != null;
		FmResume r = edit ? old : new FmResume();
		String name = p.getOrDefault("name", "").trim();
		String workage = p.getOrDefault("workage", "").trim();
		int team = ApiServer.num(p, "teamsizeId");
		if (name.isEmpty() && !edit) {
			return ApiServer.fail(1, "请填写姓名");
		}
		if (!workage.matches("\\d{1,2}") && !(edit && workage.isEmpty())) {
			return ApiServer.fail(1, "请填写工龄");
		}
		List<Integer> types = new ArrayList<>();
		for (String s : p.getOrDefault("worktype", "").split(",")) {
			if (!s.trim().isEmpty()) {
				int id = s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
				if (!Projects.worktypes.containsKey(id)) {
					return ApiServer.fail(1, "请选择擅长工种");
				}
				if (!types.contains(id)) {
					types.add(id);
				}
			}
		}
		if (types.isEmpty() && !edit) {
			return ApiServer.fail(1, "请选择擅长工种");
		}
		if (!(edit && team == 0) && !Projects.optionIds.get(6).contains(team)) {
			return ApiServer.fail(1, "请选择工队规模");
		}
		if (!edit) {
			r.user_id = u.user_id;
			r.time = Projects.now();
			fmResumes.put(u.user_id, r);
		}
		r.name = name.isEmpty() ? r.name : name;
		r.workage = workage.isEmpty() ? r.workage : Integer.parseInt(workage);
		r.teamsize = team != 0 ? team : r.teamsize;
		r.id_card = p.getOrDefault("idcard", "").isEmpty() ? r.id_card : p.get("idcard");
		r.phone = p.getOrDefault("phone", "").isEmpty() ? (edit ? r.phone : u.phone) : p.get("phone");
		r.worktypes = types.isEmpty() ? r.worktypes : types;
		u.user_name = r.name;
		u.have_resume = 1;
		return ApiServer.ok("");
	}

	/** Switches the user between worker and foreman; have_resume then tells of the new role's resume. */
	private static Object changeStatus(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		u.user_type = 1 - u.user_type;
		u.have_resume = (u.user_type == 0 ? resumes : fmResumes).containsKey(u.user_id) ? 1 : 0;
		return ApiServer.ok("");
	}
}
