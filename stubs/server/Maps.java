// Stand-in for the app's backend at https://api.example/ (the maps): the nearest open projects or the
// nearest workers around a position (ProjMapActivity) and the sites' Wi-Fi points (WifiMapActivity).
// A project stands at its area's position (lat and lon of the areas in data/regions.txt); a worker at
// his last position from LonAndLat (Accounts), or else at his resume area's. Wi-Fi points: data/wifi.txt.
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class Maps {

	private static final Map<Integer, String[]> places = new HashMap<>(); // area id -> {lat, lon}
	private static List<Map<String, String>> wifi;
	private static final String DEGREES = "-?\\d{1,3}(\\.\\d+)?"; // decimal degrees, as the app sends them

	static void routes() throws Exception {
		for (Map<String, String> r : ApiServer.data("regions.txt")) {
			if (!r.get("lat").isEmpty()) {
				places.put(Integer.valueOf(r.get("id")), new String[] {r.get("lat"), r.get("lon")});
			}
		}
		wifi = ApiServer.data("wifi.txt");
		ApiServer.route("admin.php/index/DistanceProj", Maps::nearProjects);
		ApiServer.route("admin.php/index/DistanceWorker", Maps::nearWorkers);
		ApiServer.route("admin.php/index/WifiLayout", Maps::wifiPoints);
	}

	/** Great-circle distance in km between two positions given as decimal text. */
	private static double km(double lat, double lon, String lat2, String lon2) {
		double a = Math.toRadians(lat), b = Math.toRadians(Double.parseDouble(lat2));
		double dLon = Math.toRadians(Double.parseDouble(lon2) - lon);
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(Math.min(1, h)));
	}

	/** The work type ids sent as "" or "3,7"; empty means any. */
	private static Set<Integer> types(Map<String, String> p) {
		Set<Integer> s = new HashSet<>();
		for (String t : p.getOrDefault("worktype_id", "").split(",")) {
			if (t.trim().matches("\\d{1,9}")) {
				s.add(Integer.valueOf(t.trim()));
			}
		}
		return s;
	}

	/**
	 * The 10 nearest of the candidates to the sent lat/lon, nearest first (newest first at equal
	 * distance), each as its list item with its lat and lon; a non-9 reply when there is none.
	 */
	private static <T> Object nearest(Map<String, String> p, List<T> found, Function<T, String[]> place,
			Function<T, Map<String, Object>> item, String none) {
		double lat, lon;
		try {
			lat = Double.parseDouble(p.getOrDefault("lat", ""));
			lon = Double.parseDouble(p.getOrDefault("lon", ""));
		} catch (NumberFormatException e) {
			return ApiServer.fail(1, "定位失败，请稍后重试");
		}
		Map<T, Double> dist = new HashMap<>();
		found.removeIf(t -> place.apply(t) == null);
		found.forEach(t -> dist.put(t, km(lat, lon, place.apply(t)[0], place.apply(t)[1])));
		found.sort(Comparator.comparingDouble(dist::get)); // stable: the newest first stay first
		List<Map<String, Object>> list = new ArrayList<>();
		for (T t : found.subList(0, Math.min(10, found.size()))) {
			Map<String, Object> m = item.apply(t);
			m.put("lat", place.apply(t)[0]);
			m.put("lon", place.apply(t)[1]);
			list.add(m);
		}
		return list.isEmpty() ? ApiServer.fail(1, none) : ApiServer.ok(list);
	}

	/** Open projects (the deadline day not past) wanting one of the work types sent. */
	private static Object nearProjects(Map<String, String> p) {
		Set<Integer> types = types(p);
		List<Projects.Project> found = new ArrayList<>();
		for (int i = Projects.projects.size() - 1; i >= 0; i--) {
			Projects.Project pr = Projects.projects.get(i);
			if (pr.pub_end + 12 * 3600 > Projects.now()
					&& (types.isEmpty() || pr.worktypes.keySet().stream().anyMatch(types::contains))) {
				found.add(pr);
			}
		}
		return nearest(p, found, pr -> places.get(pr.area), Projects::listItem, "无满足条件的项目");
	}

	/** Workers (users who are workers now) with a resume of one of the work types sent. */
	private static Object nearWorkers(Map<String, String> p) {
		Set<Integer> types = types(p);
		List<Workers.Resume> found = new ArrayList<>();
		for (Workers.Resume r : Workers.resumes.values()) {
			if (Accounts.byId(r.user_id + "").user_type == 0
					&& (types.isEmpty() || r.worktypes.keySet().stream().anyMatch(types::contains))) {
				found.add(0, r);
			}
		}
		return nearest(p, found, r -> {
			Accounts.User u = Accounts.byId(r.user_id + "");
			return u.lat.matches(DEGREES) && u.lon.matches(DEGREES) ? new String[] {u.lat, u.lon} : places.get(r.area);
		}, Workers::listItem, "无满足条件的工人");
	}

	private static Object wifiPoints(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> w : wifi) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("lat", w.get("lat"));
			m.put("lon", w.get("lon"));
			list.add(m);
		}
		return ApiServer.ok(list);
	}
}
