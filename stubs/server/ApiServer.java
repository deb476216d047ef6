// Stand-in for the app's backend at https://api.example/ (URLs.java): the server itself.
// An HTTPS server on ${api.bind:-127.0.0.1}:443 with a self-signed certificate for api.example
// (stubs/server/api.p12, made with keytool when missing). Form fields in, JSON objects out
// ({"resultcode":9,"msg":...,"result":...}); state in memory. Each area registers its endpoints
// from its own class (see main). Run from the repository root (stubs/server/start.sh does).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

	/** One endpoint: the form fields in, a reply out (from ok/fail, or a Raw). */
	interface Endpoint {
		Object handle(Map<String, String> p) throws Exception;
	}

	/** A reply that is not JSON: a page or a picture. */
	static final class Raw {
		final byte[] body;
		final String type;

		Raw(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	static final String KEYSTORE = "stubs/server/api.p12";
	static final String PASSWORD = "changeit";
	static final String DATA = "stubs/server/data/";

	private static final Map<String, Endpoint> ROUTES = new HashMap<>();
	private static final PrintStream OUT =
			new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	/** A form field as a number; def when it is missing or not one. */
	static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static int num(Map<String, String> p, String key) {
		return num(p, key, 0);
	}

	/** The item whose id (as sent, a decimal string) is its 1-based place in the list, or null. */
	static <T> T byId(List<T> list, String id) {
		try {
			int i = Integer.parseInt(id);
			return i >= 1 && i <= list.size() ? list.get(i - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
		Accounts.routes();
		Projects.routes();
		Prizes.routes();
		Learning.routes();
		Workers.routes();
		Notices.routes();
		Maps.routes();

		if (!new File(KEYSTORE).exists()) {
			makeKeystore();
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		String bind = System.getProperty("api.bind", "127.0.0.1");
		HttpsServer server = HttpsServer.create(new InetSocketAddress(bind, 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ApiServer::serve);
		// One thread handles every request, so the areas' state needs no locking.
		server.setExecutor(Executors.newSingleThreadExecutor());
		server.start();
		log("ready");
	}

	/** Registers an endpoint under its path after the host, e.g. "index.php/home/index/login". */
	static void route(String path, Endpoint e) {
		ROUTES.put(path, e);
	}

	static Map<String, Object> ok(Object result) {
		return reply(9, "操作成功", result);
	}

	static Map<String, Object> fail(int code, String msg) {
		return reply(code, msg, "");
	}

	static Map<String, Object> reply(int code, String msg, Object result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultcode", code);
		m.put("msg", msg);
		m.put("result", result);
		return m;
	}

	static Raw raw(byte[] body, String type) {
		return new Raw(body, type);
	}

	/** One line in the server's log (its stdout). */
	static void log(String line) {
		OUT.println(line);
		OUT.flush();
	}

	/** Reads stubs/server/data/NAME: tab-separated, first line the column names, UTF-8. */
	static List<Map<String, String>> data(String name) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(DATA + name), StandardCharsets.UTF_8);
		String[] cols = lines.get(0).split("\t", -1);
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < cols.length; i++) {
				row.put(cols[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** JSON text of a Map (object), List (array), String, Number, Boolean or null. */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, v);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			writeString(sb, (String) v);
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, o);
			}
			sb.append(']');
		} else {
			throw new IllegalArgumentException("no JSON for " + v.getClass());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}

	private static void serve(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			try (InputStream in = ex.getRequestBody()) {
				parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
			}
			log(ex.getRequestMethod() + " /" + path + " " + p);
			Endpoint e = ROUTES.get(path);
			if (e == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object r;
			try {
				r = e.handle(p);
			} catch (Exception err) {
				err.printStackTrace(OUT);
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (r instanceof Raw) {
				send(ex, 200, ((Raw) r).type, ((Raw) r).body);
			} else {
				send(ex, 200, "application/json; charset=utf-8", json(r).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception err) {
			err.printStackTrace(OUT);
		}
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void makeKeystore() throws Exception {
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example",
				"-validity", "3650", "-keystore", KEYSTORE, "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
	}
}
