// Stand-in for the app's backend at https://api.example/ (notices, collections, records): system notices
// (data/notices.txt) and their text, job notices made from the applications (Projects.applies, to the
// foreman who owns the project, type "1") and invitations (Workers.invites, to the invited worker, type
// "2") with the answer to them, a user's collected projects or workers, and a worker's applications or a
// foreman's invitations with their status. A job notice's id is its place in applies or invites, plus 1.
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Notices {

	private static List<Map<String, String>> system; // newest first

	static void routes() throws Exception {
		system = ApiServer.data("notices.txt");
		system.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
		ApiServer.route("index.php/home/index/getNotice", Notices::list);
		ApiServer.route("index.php/home/index/getsysNoticeDetail", Notices::detail);
		ApiServer.route("index.php/home/index/getNoticeChangeStatu", Notices::answer);
		ApiServer.route("admin.php/index/WorkerCollectList", Notices::collectedProjects);
		ApiServer.route("admin.php/index/ForemanCollectList", Notices::collectedWorkers);
		ApiServer.route("admin.php/index/ApplicationList", Notices::applications);
		ApiServer.route("admin.php/index/InviteList", Notices::invitations);
	}


	/** One job notice (MyNotice keys): the other side's phone and id, the project's place and id. */
	private static Map<String, Object> jobNotice(int id, String type, int statu, long time, int other, int projId) {
		Projects.Project pr = Projects.project(projId + "");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id + "");
		m.put("type", type);
		m.put("isRead", statu + "");
		m.put("time", time + "");
		m.put("applyPhone", Accounts.byId(other + "").phone);
		m.put("projectArea", Projects.regionName(Projects.regionParent(pr.area)) + Projects.regionName(pr.area));
		m.put("applyId", other);
		m.put("projectId", projId);
		return m;
	}

	/** notice_type 1: system notices; 0: the user's job notices (user_type 1 applications, else invitations); 10 a page. */
	private static Object list(Map<String, String> p) {
		List<Map<String, Object>> all = new ArrayList<>();
		if ("1".equals(p.get("notice_type"))) {
			for (Map<String, String> n : system) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", n.get("id"));
				m.put("type", "0");
				m.put("title", n.get("title"));
				m.put("time", n.get("time"));
				all.add(m);
			}
		} else if ("0".equals(p.get("notice_type"))) {
			int user = ApiServer.num(p, "user_id");
			if (Accounts.byId(user + "") == null) {
				return ApiServer.fail(1, "请先登录");
			}
			if (ApiServer.num(p, "user_type") == 1) {
				for (int i = Projects.applies.size() - 1; i >= 0; i--) {
					Projects.Apply a = Projects.applies.get(i);
					if (Projects.project(a.proj_id + "").user_id == user) {
						all.add(jobNotice(i + 1, "1", a.apply_statu, a.time, a.user_id, a.proj_id));
					}
				}
			} else {
				for (int i = Workers.invites.size() - 1; i >= 0; i--) {
					Workers.Invite v = Workers.invites.get(i);
					if (v.worker == user) {
						all.add(jobNotice(i + 1, "2", v.invite_statu, v.time, v.foreman, v.proj_id));
					}
				}
			}
		} else {
			return ApiServer.fail(1, "参数有误");
		}
		int from = (Math.max(1, ApiServer.num(p, "pageindex")) - 1) * 10;
		return ApiServer.ok(all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size())));
	}

	private static Object detail(Map<String, String> p) {
		for (Map<String, String> n : system) {
			if (n.get("id").equals(p.get("item_id"))) {
				return ApiServer.ok(n.get("text"));
			}
		}
		return ApiServer.fail(1, "通知不存在");
	}

	/** Stores the answer (isread 1 accept, 2 refuse) on an application (user_type 1) or an invitation (0), once. */
	private static Object answer(Map<String, String> p) {
		int statu = ApiServer.num(p, "isread");
		int i = ApiServer.num(p, "item_id") - 1;
		if (statu != 1 && statu != 2) {
			return ApiServer.fail(1, "参数有误");
		}
		if ("1".equals(p.get("user_type"))) {
			if (i < 0 || i >= Projects.applies.size()) {
				return ApiServer.fail(1, "通知不存在");
			}
			if (Projects.applies.get(i).apply_statu != 0) {
				return ApiServer.fail(1, "该申请已处理过了");
			}
			Projects.applies.get(i).apply_statu = statu;
		} else {
			if (i < 0 || i >= Workers.invites.size()) {
				return ApiServer.fail(1, "通知不存在");
			}
			if (Workers.invites.get(i).invite_statu != 0) {
				return ApiServer.fail(1, "该邀请已处理过了");
			}
			Workers.invites.get(i).invite_statu = statu;
		}
		return ApiServer.ok("");
	}

	/** The ids a user collected, newest first, or null for an unknown user. */
	private static List<Integer> collected(Map<String, String> p, Map<Integer, Set<Integer>> collects) {
		if (Accounts.byId(p.get("user_id")) == null) {
			return null;
		}
		List<Integer> ids = new ArrayList<>(collects.getOrDefault(ApiServer.num(p, "user_id"), Set.of()));
		Collections.reverse(ids);
		return ids;
	}

	private static Object collectedProjects(Map<String, String> p) {
		List<Integer> ids = collected(p, Projects.collects);
		if (ids == null) {
			return ApiServer.fail(1, "请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		ids.forEach(id -> list.add(Projects.listItem(Projects.project(id + ""))));
		return ApiServer.ok(list);
	}

	private static Object collectedWorkers(Map<String, String> p) {
		List<Integer> ids = collected(p, Workers.collects);
		if (ids == null) {
			return ApiServer.fail(1, "请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		ids.forEach(id -> list.add(Workers.listItem(Workers.resumes.get(id))));
		return ApiServer.ok(list);
	}

	/** A worker's applications, newest first, with apply_statu; none is a non-9 reply (the screen shows msg). */
	private static Object applications(Map<String, String> p) {
		if (Accounts.byId(p.get("user_id")) == null) {
			return ApiServer.fail(1, "请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = Projects.applies.size() - 1; i >= 0; i--) {
			Projects.Apply a = Projects.applies.get(i);
			if (a.user_id == ApiServer.num(p, "user_id")) {
				Map<String, Object> m = Projects.listItem(Projects.project(a.proj_id + ""));
				m.put("apply_statu", a.apply_statu);
				list.add(m);
			}
		}
		return list.isEmpty() ? ApiServer.fail(1, "您还没有申请过工程") : ApiServer.ok(list);
	}

	/** A foreman's invitations, newest first, each the invited worker with invite_statu; none is a non-9 reply. */
	private static Object invitations(Map<String, String> p) {
		if (Accounts.byId(p.get("user_id")) == null) {
			return ApiServer.fail(1, "请先登录");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = Workers.invites.size() - 1; i >= 0; i--) {
			Workers.Invite v = Workers.invites.get(i);
			if (v.foreman == ApiServer.num(p, "user_id")) {
				Map<String, Object> m = Workers.listItem(Workers.resumes.get(v.worker));
				m.put("invite_statu", v.invite_statu);
				list.add(m);
			}
		}
		return list.isEmpty() ? ApiServer.fail(1, "您还没有邀请过工人") : ApiServer.ok(list);
	}
}
