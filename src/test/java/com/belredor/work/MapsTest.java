/*
 * Drives the nearby map and the Wi-Fi map under Robolectric against the server the tests reach
 * through api(), and compares what each screen draws with what the server answers for the same
 * query. Helpers first create server data with proj(), putProj() and worker(). They then put the
 * logged-in user's fix into the application object and build the activity. near() repeats the
 * map's own request, so marker order can be checked against result order. The tests assert a fixed
 * marker layout: index 0 is the user's own position and index i+1 is result entry i. lastSent()
 * reads the request log to check the parameter a screen actually posted.
 */
package com.belredor.work;

import static com.belredor.work.ProjectsTest.*;
import static com.belredor.work.TestSupport.*;
import static com.belredor.work.WorkersTest.CARPENTER;
import static com.belredor.work.WorkersTest.name;
import static com.belredor.work.WorkersTest.worker;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belredor.work.ui.ProjMapActivity;
import com.belredor.work.ui.ProjectDetail;
import com.belredor.work.ui.StartActivity;
import com.belredor.work.ui.WifiMapActivity;
import com.belredor.work.ui.WorkerDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belmeria.app.bean.URLs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The nearby map (ProjMapActivity) and the Wi-Fi map (WifiMapActivity), started by the host. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/** Publishes a project through the API (setup data) with the given deadline; returns its proj_id. */
	static int proj(JSONObject foreman, int area, int workType, String end) throws Exception {
		// Every call asks for two persons of one work type with fixed work dates, so only area,
		// type and publication end vary. A result object without proj_id makes getJSONObject or
		// getInt throw JSONException, which fails the test at setup.
		return api(URLs.putproj, "proj_id", "0", "user_id", foreman.getString("user_id"), "areaCount", area + "",
				"paytype", "1", "proj_type_id", "1001", "phone", foreman.getString("phone"), "address", "工地",
				"proj_pub_end_dt", end, "work_start_dt", "2030-02-01", "work_end_dt", "2030-06-30",
				"worktype", "[{\"work_type_id\":" + workType + ",\"person_cnt\":2}]").getJSONObject("result").getInt("proj_id");
	}

	/** The app's start with a fix from the location stand-in: StartActivity stores it in AppContext. */
	static void start(String prov, String city, String area, String lat, String lon) {
		// Key and value pairs, read two at a time below. The step of 2 needs an even length:
		// fix[i] becomes the property suffix and fix[i+1] its value.
		String[] fix = { "province", prov, "city", city, "district", area, "latitude", lat, "longitude", lon };
		// The properties are set before the start screen is built, so they are in place during its
		// setup and the idle that follows.
		for (int i = 0; i < fix.length; i += 2) System.setProperty("baidu.location." + fix[i], fix[i + 1]);
		try {
			// setup() drives the activity through create, start and resume; the activity itself is
			// dropped, and only what it stores in app() is used by callers.
			Robolectric.buildActivity(StartActivity.class).setup();
			// Callers assert on app().getLat() right after this returns, so the stored fix has to
			// be in place within these 6000 ms of idling.
			idleFor(6000);
		} finally {
			// Cleared in finally so that a failing setup does not leave the fix set for later
			// tests in the same JVM.
			for (int i = 0; i < fix.length; i += 2) System.clearProperty("baidu.location." + fix[i]);
		}
	}

	/** The logged-in user's fix as StartActivity stores it in AppContext, then the map the host starts. */
	static ProjMapActivity map(String lat, String lon) {
		// Writes the fix straight into app() instead of running start(), so the map reads this
		// position during its setup.
		app().setLat(lat);
		app().setLon(lon);
		return map();
	}

	static ProjMapActivity map() {
		ProjMapActivity m = Robolectric.buildActivity(ProjMapActivity.class).setup().get();
		// Callers read markers right after this, so the server answer has to be applied to the map
		// before returning.
		settle();
		return m;
	}

	/** What the map asks the server, asked directly: the result entries' ids (proj_id or user_id). */
	static List<Integer> near(String url, String key, String types) throws Exception {
		// Sends the same user, fix and type list the map takes from app(), so the ids come back in
		// the server's order, which tests compare to marker order. Tests pass an empty types
		// string for the unfiltered query.
		JSONObject r = api(url, "user_id", app().getLoginUid() + "", "lat", app().getLat(), "lon", app().getLon(), "worktype_id", types);
		List<Integer> out = new ArrayList<>();
		// optJSONArray gives null when there is no result array; the loop guard turns that into an
		// empty list rather than an exception.
		JSONArray a = r.optJSONArray("result");
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i).getInt(key));
		return out;
	}

	/** The markers on a map: its ImageView children, in the order added. */
	static List<ImageView> markers(Activity a, int id) {
		ViewGroup map = a.findViewById(id);
		List<ImageView> out = new ArrayList<>();
		// The cast assumes the map view group holds only ImageViews; any other child would throw
		// ClassCastException.
		for (int i = 0; i < map.getChildCount(); i++) out.add((ImageView) map.getChildAt(i));
		return out;
	}

	static int icon(ImageView marker) {
		// Markers are told apart by the resource id their drawable was created from, e.g.
		// R.drawable.icon_gcoding for the own-position marker.
		return shadowOf(marker.getDrawable()).getCreatedFromResId();
	}

	/** The ids of the rows the nearby list shows after taps on the markers of the given indexes. */
	static List<Integer> tapped(ProjMapActivity m, int... which) {
		ListView lv = m.findViewById(R.id.proj_map_near_lv);
		List<Integer> out = new ArrayList<>();
		// Rows are appended in tap order, so tapped(m, 1, 3) gives the ids shown after tapping
		// marker 1, followed by those shown after marker 3.
		for (int i : which) {
			click(markers(m, R.id.proj_map).get(i));
			// The title picks how rows are read: when it equals the proj_map_title string they are
			// read as worker ids, otherwise as project ids.
			out.addAll(m.getString(R.string.proj_map_title).equals(text(m, R.id.proj_map_title)) ? WorkersTest.workerIds(lv) : ids(lv));
		}
		return out;
	}

	static String lastSent(String path, String key) throws Exception {
		// Matches each logged "POST /path {...}" line and captures the key's value up to the next
		// ", name=" or the closing brace; [^\n]* keeps the match on one line. Example: "POST /p
		// {user_id=5, worktype_id=1,7}" gives "1,7", because ",7" has no space after the comma and
		// so does not end the lazy group.
		Matcher m = Pattern.compile("POST /" + path + " \\{[^\\n]*\\b" + key + "=(.*?)(, \\w+=|\\})").matcher(TestSupport.serverLog());
		String v = null;
		while (m.find()) v = m.group(1);
		return v;
	}

	// ---- jobs ----

	@Test
	public void workerSeesNearbyProjectsTapsMarkerAndOpensDetail() throws Exception {
		JSONObject f = register(1);
		int far = putProj(f, 370202, 1002, 5, 2);
		int here = putProj(f, 370211, 1001, 1, 3);
		login(register(0));
		// The fix comes from the start screen here, not from map(lat, lon), so the test also
		// covers the path from start to map.
		start("山东省", "青岛市", "黄岛区", "35.9601", "120.1981");
		assertEquals("35.9601", app().getLat());
		ProjMapActivity m = map();
		assertEquals("附近的工程", text(m, R.id.proj_map_title));
		List<Integer> near = near(URLs.getNearProj, "proj_id", "");
		// here must come first, and far may sit anywhere after it, since other projects in the
		// server data can lie between them.
		assertEquals(here, (int) near.get(0));
		assertTrue(near.indexOf(far) > 0);

		List<ImageView> marks = markers(m, R.id.proj_map);
		// One marker per result entry, plus the own-position marker at index 0.
		assertEquals(1 + near.size(), marks.size());
		assertEquals(R.drawable.icon_gcoding, icon(marks.get(0)));
		assertEquals(R.drawable.icon_marka, icon(marks.get(1)));
		// here's marker is expected at zero X offset and far's marker at a positive one, so
		// markers are placed by translation.
		assertEquals(0f, marks.get(1).getTranslationX(), 0.01f);
		assertTrue(marks.get(1 + near.indexOf(far)).getTranslationX() > 0);

		// Tapping marker 1 and then far's marker gives here's row followed by far's row.
		assertEquals(List.of(here, far), tapped(m, 1, 1 + near.indexOf(far)));
		ListView lv = m.findViewById(R.id.proj_map_near_lv);
		// The row text doubles as the failure message, so a mismatch shows the whole row.
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("|人数：2|"));
		pick(lv, far);
		// The project id reaches ProjectDetail as a String extra, hence far + "".
		assertEquals(far + "", started(m, ProjectDetail.class).getStringExtra("proj_id"));
	}

	@Test
	public void foremanSeesNearbyWorkersTapsMarkerAndOpensDetail() throws Exception {
		JSONObject w1 = worker(320115, 1, 2, CARPENTER);
		JSONObject w2 = worker(320115, 2, 3, "[{\"work_type_id\":7,\"work_age\":3}]");
		// Both workers post a position through LonAndLat: w1 is set 0.0001 degree from the
		// foreman's fix below, and w2 farther away.
		api(URLs.LonAndLat, "user_id", w1.getString("user_id"), "lat", "39.9002", "lon", "87.6002");
		api(URLs.LonAndLat, "user_id", w2.getString("user_id"), "lat", "39.9300", "lon", "87.6500");
		login(register(1));
		ProjMapActivity m = map("39.9001", "87.6001");
		assertEquals("附近的工人", text(m, R.id.proj_map_title));
		List<Integer> near = near(URLs.getNearWorker, "user_id", "");
		// w1 must come first and w2 second; later entries may come from other data.
		assertEquals(List.of(w1.getInt("user_id"), w2.getInt("user_id")), near.subList(0, 2));
		assertEquals(1 + near.size(), markers(m, R.id.proj_map).size());

		// Taps marker 2 and then marker 1, so the expected ids are reversed: near.get(1), then
		// near.get(0).
		assertEquals(List.of(near.get(1), near.get(0)), tapped(m, 2, 1));
		ListView lv = m.findViewById(R.id.proj_map_near_lv);
		// Only w1's row is left after two taps, so each tap replaces the list rather than adding
		// to it.
		assertEquals(List.of(name(w1) + ": (木工)|江苏省-南京市-江宁区|找活干|"), rows(lv));
		pick(lv, name(w1));
		assertEquals(w1.getString("user_id"), started(m, WorkerDetailActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void workTypeFilterQueriesAgainAndMarkersFollowTheNewResult() throws Exception {
		JSONObject f = register(1);
		int carpenters = putProj(f, 370104, 1001, 1, 3);
		putProj(f, 370104, 1001, 2, 3);
		int diggers = putProj(f, 370104, 1001, 7, 1);
		login(register(0));
		ProjMapActivity m = map("36.6511", "116.9009");
		int before = markers(m, R.id.proj_map).size();
		// At least the three projects made here plus the own-position marker.
		assertTrue(before >= 4);

		// The button is clicked twice before the popup is read, while the second round in
		// workTypeFilterChecksAtMostTenAndTogglesOff needs a single click.
		click(m.findViewById(R.id.proj_map_worktype));
		click(m.findViewById(R.id.proj_map_worktype));
		pick(popupList(R.id.map_workcheck_list), "木工");
		pick(popupList(R.id.map_workcheck_list), "挖掘机司机");
		click(popup().findViewById(R.id.map_worklist_btn));
		// The posted worktype_id is the checked type ids joined by commas, here 1 and 7.
		assertEquals("1,7", lastSent("admin.php/index/DistanceProj", "worktype_id"));
		List<Integer> near = near(URLs.getNearProj, "proj_id", "1,7");
		assertEquals(List.of(diggers, carpenters), near.subList(0, 2));

		// the old markers are gone: marker i is result entry i again
		List<ImageView> marks = markers(m, R.id.proj_map);
		assertEquals(1 + near.size(), marks.size());
		assertEquals(R.drawable.icon_gcoding, icon(marks.get(0)));
		int[] all = new int[near.size()];
		// all = {1, …, n}, so every result marker is tapped in order, and the ids read back must
		// equal near exactly: marker i+1 maps to entry i after the redraw.
		for (int i = 0; i < all.length; i++) all[i] = i + 1;
		assertEquals(near, tapped(m, all));
	}

	@Test
	public void wifiMapShowsPointsAndOwnPositionWhenKnown() throws Exception {
		// The point list is fetched as the screen fetches it; with no fix stored there is one
		// marker per point and no own-position marker.
		JSONArray points = api(URLs.WifiLayout).getJSONArray("result");
		assertEquals(points.length(), markers(wifiMap(), R.id.wifi_map_view).size());

		// With a fix stored, the own-position marker is added at index 0 with zero offset.
		app().setLat("22.5333");
		app().setLon("113.9304");
		List<ImageView> marks = markers(wifiMap(), R.id.wifi_map_view);
		assertEquals(1 + points.length(), marks.size());
		assertEquals(R.drawable.icon_gcoding, icon(marks.get(0)));
		assertEquals(0f, marks.get(0).getTranslationX(), 0.01f);
		// scale = 256 × 2^14 / 360 ≈ 11650.8 pixels per degree. A point 0.001 degree east of the
		// user is thus expected about 11.65 pixels to the right, within 0.5.
		double scale = 256 * Math.pow(2, 14) / 360;
		for (int i = 0; i < points.length(); i++) {
			ImageView p = marks.get(i + 1);
			assertEquals(R.drawable.icon_gcoding1, icon(p));
			assertEquals((points.getJSONObject(i).getDouble("lon") - 113.9304) * scale, p.getTranslationX(), 0.5);
			// Y is (user lat − point lat) × scale, so points north of the user get negative
			// offsets, since screen Y grows downward.
			assertEquals((22.5333 - points.getJSONObject(i).getDouble("lat")) * scale, p.getTranslationY(), 0.5);
		}
	}

	// ---- rules and branches ----

	@Test
	public void nearbyIsTheTenNearestOpenProjectsAndWorkersStandAtTheirAreaWithoutAFix() throws Exception {
		JSONObject f = register(1);
		List<Integer> open = new ArrayList<>();
		// add(0, …) prepends, so open is newest first, and subList(0, 10) leaves out the first
		// project created.
		for (int i = 0; i < 11; i++) open.add(0, proj(f, 370103, 3, "2030-01-15"));
		// A publication end already past; the server answer must not contain this project.
		int closed = proj(f, 370103, 3, "2020-01-15");
		login(register(0));
		ProjMapActivity m = map("36.6511", "116.9971");
		assertEquals(1 + 10, markers(m, R.id.proj_map).size());
		assertEquals(open.subList(0, 10), tapped(m, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		assertFalse(near(URLs.getNearProj, "proj_id", "").contains(closed));

		// This worker never posts a position through LonAndLat, yet the single marker tapped near
		// its area must be that worker.
		JSONObject w = worker(510104, 1, 2, CARPENTER);
		login(register(1));
		m = map("30.5985", "104.1175");
		assertEquals(List.of(w.getInt("user_id")), tapped(m, 1));
	}

	@Test
	public void workTypeFilterChecksAtMostTenAndTogglesOff() throws Exception {
		login(register(0));
		ProjMapActivity m = map("36.6511", "116.9009");
		click(m.findViewById(R.id.proj_map_worktype));
		click(m.findViewById(R.id.proj_map_worktype));
		ListView types = popupList(R.id.map_workcheck_list);
		// Clicks the first eleven rows; the posted list stops at 10, so the eleventh check is
		// refused once ten are checked.
		for (int i = 0; i < 11; i++) types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
		click(popup().findViewById(R.id.map_worklist_btn));
		assertEquals("1,2,3,4,5,6,7,8,9,10", lastSent("admin.php/index/DistanceProj", "worktype_id"));

		// One click opens the popup in this second round.
		click(m.findViewById(R.id.proj_map_worktype));
		types = popupList(R.id.map_workcheck_list);
		// Row 0 unchecks type 1 and frees a slot, then row 10 checks type 11, which gives 2 to 11.
		for (int i : new int[] { 0, 10 }) types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
		click(popup().findViewById(R.id.map_worklist_btn));
		assertEquals("2,3,4,5,6,7,8,9,10,11", lastSent("admin.php/index/DistanceProj", "worktype_id"));
	}

	@Test
	public void wifiButtonOpensPortalEnablesSavedNetworkOrSaysNoneAround() throws Exception {
		Context c = app();
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data disconnected, Wi-Fi off and no scan results set up the first branch of the
		// button.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		wm.setWifiEnabled(false);
		shadowOf(wm).setScanResults(List.of());

		// no scan results yet: Wi-Fi is switched on and the user asked to retry
		WifiMapActivity a = wifiMap();
		click(a.findViewById(R.id.wifi_map_btn));
		assertTrue(wm.isWifiEnabled());
		assertEquals("正在打开WiFi,稍后重试", toast());

		// One scan result and a Wi-Fi connection whose SSID is the site's, so the button goes
		// straight to the portal.
		shadowOf(wm).setScanResults(List.of(new ScanResult()));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("ZMGRYLL");
		shadowOf(wm).setConnectionInfo(info);
		a = wifiMap();
		click(a.findViewById(R.id.wifi_map_btn));
		assertPortal(a);

		// on another network without the site's saved: the toast
		shadowOf(info).setSSID("家里");
		shadowOf(wm).setConnectionInfo(info);
		a = wifiMap();
		click(a.findViewById(R.id.wifi_map_btn));
		assertEquals("您周围没有工人帮WiFi", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// with the site's network saved: it is enabled, then the portal
		WifiConfiguration site = new WifiConfiguration();
		// WifiConfiguration.SSID holds the name within double quotes, unlike the WifiInfo SSID set
		// above.
		site.SSID = "\"ZMGRYLL\"";
		int id = wm.addNetwork(site);
		a = wifiMap();
		click(a.findViewById(R.id.wifi_map_btn));
		// The network id the screen enabled must be the one addNetwork returned.
		assertEquals(id, (int) shadowOf(wm).getLastEnabledNetwork().first);
		assertPortal(a);
	}

	static NetworkInfo network(int type, NetworkInfo.State state) {
		// Robolectric's factory with no detailed state, the given type, subtype 0 and the given
		// state.
		return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}

	static WifiMapActivity wifiMap() {
		WifiMapActivity a = Robolectric.buildActivity(WifiMapActivity.class).setup().get();
		settle();
		return a;
	}

	/** The browser was asked for the site network's portal page (never contacted here). */
	static void assertPortal(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The failure message carries the latest toast, so a branch that showed a message instead
		// of starting an activity shows which message it was.
		assertNotNull("no intent, toast: " + toast(), i);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The intent must point at the portal page, and the screen must be finishing once it asks
		// for it.
		assertEquals("http://192.168.5.254/index1.php", i.getDataString());
		assertTrue(a.isFinishing());
	}
}
