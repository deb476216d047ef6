/*
 * Shared helpers for the Robolectric tests: they drive views, wait for the app's asynchronous HTTP
 * work, follow started activities, and call the API replacement directly over HTTP for setup and
 * checks. settle is the synchronisation point, and click, next, scrollToEnd and pull all call it,
 * so a test's next line sees the outcome of any server replies. Setup data flows through api:
 * register reads the SMS code back from the server's log file, login stores the user in AppContext
 * as the app would, and every user shares one password. newPhone keeps a counter across tests so
 * that each registration uses a fresh number.
 */
package com.belredor.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.belmeria.app.AppContext;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.bean.User;

/** What the tests share: waiting for the app's requests, following screens, the API replacement. */
public class TestSupport {

	/** Runs the main looper until no request of FinalHttp is under way and nothing is left to do now. */
	public static void settle() {
		// Gives up after 20 seconds with an AssertionError rather than hanging the test on a
		// request that never ends.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// The looper is idled before the check, so callbacks posted by finished requests run
			// first; the method returns only when no request thread is alive and nothing is queued
			// for now.
			shadowOf(Looper.getMainLooper()).idle();
			if (!requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, skipping the idle check.
				return;
			}
		}
		throw new AssertionError("requests still running");
	}

	private static boolean requestRunning() {
		// Only live threads whose names start with that prefix count as requests in flight.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("FinalHttp") && t.isAlive()) return true;
		return false;
	}

	/** Clicks a view and lets the app finish what follows. */
	public static void click(View v) {
		// The click is followed by settle, so its handlers and any requests they start finish
		// before the caller continues.
		v.performClick();
		settle();
	}

	/** Types text into a field. */
	public static void type(View v, String text) {
		((TextView) v).setText(text);
	}

	/** Scrolls a paged list to its footer and ends the scroll, as a fling to the end does. */
	public static void scrollToEnd(ListView lv) {
		// Selecting the last row brings the footer into view, and idling lays the list out; the
		// idle scroll state is then sent by hand because no real fling happens, and the app's
		// listener loads the next page from it.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Scrolls a list back up to its header, pulls it down by 100 px and lets it go. */
	public static void pull(ListView lv) {
		// Scrolls up in 200 px steps, at most 100 times, until the first row sits at position 0
		// and is not cut off at the top, so the drag below starts with the header in place.
		for (int i = 0; i < 100 && (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0); i++)
			lv.scrollListBy(-200);
		settle();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move to y 110 and an up there make a 100 px downward drag over 100 ms.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 110, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 110, 0));
		settle();
	}

	/** Builds the activity that the given one started last, as the host would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Robolectric's getNextStartedActivity removes the intent from its queue, so each started
		// activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		// The activity is built from that very intent, so extras such as user_id reach it, and it
		// is set up through resume.
		T a = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return a;
	}

	/** Posts form fields to the API replacement, as the app does, and returns its reply. */
	public static JSONObject api(String url, String... fields) throws Exception {
		// Fields are name/value pairs, and an odd count throws on the last name; values are
		// URL-encoded as UTF-8 and names are left as they are.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter reads the whole body as one token; an empty body gives "", which
		// JSONObject rejects with a JSONException.
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.hasNext() ? s.next() : "");
		}
	}

	/** The last SMS code the server "sent" to a phone (its log stands in for the SMS gateway). */
	public static String smsCode(String phone) throws Exception {
		// The log may hold several codes for one phone; the loop keeps the last one, and the
		// result is null when none was logged.
		Matcher m = Pattern.compile("SMS " + phone + " (\\S+)").matcher(serverLog());
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	/** The common code, which the server logs once at its start (the operator hands it out). */
	public static String commonCode() throws Exception {
		Matcher m = Pattern.compile("COMMON (\\S+)").matcher(serverLog());
		// The first COMMON line wins, and the result is null if the server has not logged one.
		return m.find() ? m.group(1) : null;
	}

	/** Runs what the user does while the server cannot be reached (a proxy nobody listens on). */
	public static <T> T offline(Callable<T> steps) throws Exception {
		// Only the HTTPS proxy properties are set, so only HTTPS connections opened during the
		// steps go to the dead proxy; finally restores direct connections even if the steps throw.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			return steps.call();
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** The API replacement's log so far. */
	public static String serverLog() throws Exception {
		// The api.log property overrides the default path, which is relative to the working
		// directory.
		return new String(Files.readAllBytes(Paths.get(System.getProperty("api.log", "target/server.log"))), StandardCharsets.UTF_8);
	}

	/** The text of a TextView in a screen or a row. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Registers a user on the API replacement (user_type 0 worker, 1 foreman); returns the reply's result. */
	public static JSONObject register(int userType) throws Exception {
		String phone = newPhone();
		// A code is requested first so that the server logs one for this phone, and smsCode then
		// reads it back.
		api(URLs.getcodeUrl, "phone", phone, "from", "0");
		return api(URLs.register, "phone", phone, "code", smsCode(phone), "pass", "secret1",
				"recom_per", "", "usertype", userType + "").getJSONObject("result");
	}

	/** Logs a registered user in, as LoginDialog does after the server's reply. */
	public static User login(JSONObject result) throws Exception {
		// The user is built from the login reply rather than the register result, so fields the
		// server sets at login are current.
		JSONObject r = api(URLs.loginUrl, "phone", result.getString("phone"), "password", "secret1").getJSONObject("result");
		User user = new User();
		user.setUser_id(r.getInt("user_id"));
		user.setUser_name(r.getString("user_name"));
		user.setPassword(r.getString("password"));
		user.setPhone(r.getString("phone"));
		user.setUser_type(r.getInt("user_type"));
		user.setHave_resume(r.getInt("have_resume"));
		user.setPut_proj(r.getInt("put_proj"));
		// Saving into AppContext is what lets screens built afterwards treat this user as logged
		// in.
		app().saveLoginInfo(user);
		return user;
	}

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Seeded from the clock so that runs against a long-lived server rarely reuse numbers; the
	 * counter is static and shared by every test in the JVM.
	 */
	private static long phones = System.currentTimeMillis() % 100000000L;

	/** A phone number no test has used yet. */
	public static String newPhone() {
		// Eight digits follow the prefix: a counter of 12345678 gives 13912345679 next, and
		// 99999999 wraps to 13900000000.
		return String.format("139%08d", ++phones % 100000000L);
	}
}
