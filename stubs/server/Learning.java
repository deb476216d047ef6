// Stand-in for the app's backend at https://api.example/ (learning): articles and their pages, school
// and training lessons with their pages and pictures, exams (work types, rules, questions, results).
// Content from data/articles.txt, data/lessons.txt, data/questions.txt (work types: Projects.worktypes);
// exam results and lesson clicks are kept in memory.
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

class Learning {

	record Result(int user_id, String type, String level, int score) {
	}

	static final String HOST = "https://api.example/";
	static final String ARTICLE = "uploadfile/article/";

	static List<Map<String, String>> articles, lessons, questions;
	static final List<Result> results = new ArrayList<>();
	static byte[] picture;

	static void routes() {
		try {
			articles = ApiServer.data("articles.txt");
			lessons = ApiServer.data("lessons.txt");
			questions = ApiServer.data("questions.txt");
			BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 80; x++) {
				for (int y = 0; y < 60; y++) {
					img.setRGB(x, y, 0xC8D2DC);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			picture = png.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		lessons.sort(Comparator.comparing((Map<String, String> l) -> l.get("train_time")).reversed());
		ApiServer.route("index.php/home/index/getInfoListByClassId", Learning::articleList);
		ApiServer.route("index.php/home/index/getUrlById", Learning::articleUrl);
		for (Map<String, String> a : articles) {
			ApiServer.route(ARTICLE + a.get("id") + ".html", p -> page(a.get("title"),
					"<p>" + a.get("content") + "</p>"));
		}
		ApiServer.route("admin.php/index/TrainNew", Learning::trainNew);
		ApiServer.route("admin.php/index/Train", Learning::trainList);
		ApiServer.route("admin.php/TrainWebIndex/TrainDetail", Learning::trainDetail);
		for (Map<String, String> l : lessons) {
			ApiServer.route("ThinkPHP/" + l.get("fm_img"), p -> ApiServer.raw(picture, "image/png"));
		}
		ApiServer.route("admin.php/index/AnswerOfWork", Learning::answerOfWork);
		ApiServer.route("admin.php/index/AnswerRule", Learning::answerRule);
		ApiServer.route("admin.php/index/SingleChoice", p -> ApiServer.ok(subjects(p, "1")));
		ApiServer.route("admin.php/index/MultipleChoice", p -> ApiServer.ok(subjects(p, "2")));
		ApiServer.route("admin.php/index/panduanChoice", p -> ApiServer.ok(subjects(p, "3")));
		ApiServer.route("admin.php/index/AnswersResults", Learning::answersResults);
	}


	static Object page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
		return ApiServer.raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** 10 articles a page of one category, newest first. */
	private static Object articleList(Map<String, String> p) {
		String category = p.getOrDefault("category", "");
		int from = (Math.max(ApiServer.num(p, "pageindex", 1), 1) - 1) * 10;
		List<Map<String, Object>> list = new ArrayList<>();
		articles.stream().filter(a -> a.get("category").equals(category))
				.sorted(Comparator.comparing((Map<String, String> a) -> Long.parseLong(a.get("time"))).reversed())
				.skip(from).limit(10).forEach(a -> {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", a.get("id"));
					m.put("title", a.get("title"));
					m.put("time", Long.parseLong(a.get("time")));
					list.add(m);
				});
		return ApiServer.ok(list);
	}

	private static Object articleUrl(Map<String, String> p) {
		for (Map<String, String> a : articles) {
			if (a.get("id").equals(p.get("id"))) {
				return ApiServer.ok(HOST + ARTICLE + a.get("id") + ".html");
			}
		}
		return ApiServer.fail(1, "该文章不存在");
	}

	static Map<String, Object> train(Map<String, String> l) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("train_id", Integer.parseInt(l.get("train_id")));
		m.put("train_title", l.get("train_title"));
		m.put("train_outline", l.get("train_outline"));
		m.put("fm_img", l.get("fm_img"));
		m.put("train_category", l.get("train_type"));
		m.put("train_time", l.get("train_time"));
		m.put("click_cnt", Integer.parseInt(l.get("click_cnt")));
		m.put("train_type", Integer.parseInt(l.get("train_type")));
		return m;
	}

	/** The 3 newest lessons of each school type (4-7). */
	private static Object trainNew(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int type = 4; type <= 7; type++) {
			String t = type + "";
			lessons.stream().filter(l -> l.get("train_type").equals(t)).limit(3).forEach(l -> list.add(train(l)));
		}
		return ApiServer.ok(list);
	}

	/** One page of one type's lessons, newest first. */
	private static Object trainList(Map<String, String> p) {
		String type = ApiServer.num(p, "train_category", 0) + "";
		int size = Math.max(ApiServer.num(p, "pageSize", 20), 1);
		int from = (Math.max(ApiServer.num(p, "pageIndex", 1), 1) - 1) * size;
		List<Map<String, Object>> list = new ArrayList<>();
		lessons.stream().filter(l -> l.get("train_type").equals(type)).skip(from).limit(size)
				.forEach(l -> list.add(train(l)));
		return ApiServer.ok(list);
	}

	/** The lesson as a page (GET ?train_id=); each view is counted in click_cnt. */
	private static Object trainDetail(Map<String, String> p) {
		for (Map<String, String> l : lessons) {
			if (l.get("train_id").equals(p.get("train_id"))) {
				l.put("click_cnt", Integer.parseInt(l.get("click_cnt")) + 1 + "");
				return page(l.get("train_title"), "<p>" + l.get("train_time") + " 浏览" + l.get("click_cnt")
						+ "次</p><img src=\"" + HOST + "ThinkPHP/" + l.get("fm_img") + "\"><p>"
						+ l.get("content") + "</p>");
			}
		}
		return page("课程不存在", "<p>该课程已下架</p>");
	}

	static List<Map<String, String>> bank(String type, String level, String kind) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> q : questions) {
			if (q.get("type_of_work").equals(type) && q.get("subject_level").equals(level)
					&& (kind == null || q.get("kind").equals(kind))) {
				list.add(q);
			}
		}
		return list;
	}

	private static Object answerOfWork(Map<String, String> p) {
		String cls = p.getOrDefault("work_class", "");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<Integer, String[]> w : Projects.worktypes.entrySet()) {
			if (w.getValue()[0].equals(cls)) {
				String id = w.getKey() + "";
				Map<String, Object> m = Projects.select(w.getKey(), w.getValue()[1]);
				m.put("have_a", bank(id, "1", null).isEmpty() ? 0 : 1);
				m.put("have_b", bank(id, "2", null).isEmpty() ? 0 : 1);
				m.put("have_c", bank(id, "3", null).isEmpty() ? 0 : 1);
				list.add(m);
			}
		}
		return list.isEmpty() ? ApiServer.fail(1, "没有该类工种") : ApiServer.ok(list);
	}

	private static Object answerRule(Map<String, String> p) {
		String type = ApiServer.num(p, "type_of_work", 0) + "";
		String level = ApiServer.num(p, "subject_level", 0) + "";
		int uid = ApiServer.num(p, "user_id", 0);
		int train = 0;
		int max = 0;
		Set<Integer> persons = new HashSet<>();
		for (Result r : results) {
			if (r.type.equals(type) && r.level.equals(level)) {
				persons.add(r.user_id);
				if (r.user_id == uid) {
					train++;
					max = Math.max(max, r.score);
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("a_cnt", bank(type, level, "1").size());
		m.put("b_cnt", bank(type, level, "2").size());
		m.put("c_cnt", bank(type, level, "3").size());
		m.put("train_cnt", train);
		m.put("max_score", max);
		m.put("person_cnt", persons.size());
		return ApiServer.ok(m);
	}

	private static List<Map<String, Object>> subjects(Map<String, String> p, String kind) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> q : bank(ApiServer.num(p, "type_of_work", 0) + "", ApiServer.num(p, "subject_level", 0) + "", kind)) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[] {"subject_name", "item_a", "item_b", "item_c", "item_d", "right_answers"}) {
				m.put(k, q.get(k));
			}
			m.put("score", Integer.parseInt(q.get("score")));
			list.add(m);
		}
		return list;
	}

	private static Object answersResults(Map<String, String> p) {
		Accounts.User u = Accounts.byId(p.get("user_id"));
		if (u == null) {
			return ApiServer.fail(1, "请先登录");
		}
		String type = ApiServer.num(p, "type_of_work", 0) + "";
		String level = ApiServer.num(p, "subject_level", 0) + "";
		List<Map<String, String>> bank = bank(type, level, null);
		int full = bank.stream().mapToInt(q -> Integer.parseInt(q.get("score"))).sum();
		int score = ApiServer.num(p, "score", -1);
		if (bank.isEmpty() || score < 0 || score > full) {
			return ApiServer.fail(1, "成绩无效");
		}
		results.add(new Result(u.user_id, type, level, score));
		ApiServer.log("EXAM " + u.user_id + " " + type + " " + level + " " + score);
		return ApiServer.ok("");
	}
}
