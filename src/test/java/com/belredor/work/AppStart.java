/*
 * Runs the app under Robolectric the way a device host would, and prints the screen it ends on.
 * start() first does any optional setup: it writes an AppId file, registers and logs in a user,
 * and resolves the manifest's launcher activity. It then hands that intent to follow(), which
 * builds each activity and takes the next one it starts until none does. Setup runs before the
 * first activity is built, so the first screen already sees the file and the login. texts() then
 * walks the final window depth-first to print its visible text.
 */
package com.belredor.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): does the host's part under Robolectric. It launches the manifest's
 * launcher activity, follows the activities each screen starts and prints the screen it ends on:
 * the activity's name and its visible texts.
 * -Dstart.again=true launches as on a later start: with the AppId file that the first one wrote.
 * -Dstart.user=0 (worker) or 1 (foreman) first registers such a user on the API replacement and
 * logs it in, as a user who registered before.
 * -Dstart.activity=X (PrizeActivity, PrizeTodayActivity, ProjMapActivity, WifiMapActivity) then
 * starts X by explicit Intent, as the host does, once the app's own start (a later one) is done.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// An empty default means no explicit screen; a non-empty name also forces the later-start
		// path below.
		String name = System.getProperty("start.activity", "");
		if (Boolean.getBoolean("start.again") || !name.isEmpty()) {
			// mkdirs is needed because Files.write does not create missing directories; an AppId
			// file left by an earlier run is overwritten.
			File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ganhoulou");
			dir.mkdirs();
			Files.write(new File(dir, "AppId.txt").toPath(), "{\"AppId\":\"start\"}".getBytes());
		}
		if (System.getProperty("start.user") != null)
			TestSupport.login(TestSupport.register(Integer.getInteger("start.user")));
		// The implicit MAIN/LAUNCHER intent is limited to this package, and the first match's
		// component is set on it because follow() loads classes by component name. With no
		// launcher in the manifest, get(0) throws.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName());
		Activity activity = follow(intent);
		if (!name.isEmpty()) {
			// A bare name such as PrizeActivity becomes com.belredor.work.ui.PrizeActivity; a
			// dotted name is used as given.
			if (!name.contains(".")) name = "com.belredor.work.ui." + name;
			activity = follow(new Intent().setComponent(new ComponentName("com.belredor.work", name)));
		}
		StringBuilder out = new StringBuilder("screen: " + activity.getClass().getName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	/** Starts an activity and the ones it starts in turn; returns the last. */
	private static Activity follow(Intent intent) throws Exception {
		Activity activity = null;
		// At most 10 activities are built, so two screens that keep starting each other stop here
		// instead of looping.
		for (int hops = 0; intent != null && hops < 10; hops++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("start: " + cls.getSimpleName());
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			Intent next = null;
			// Up to 40 rounds of 500 ms on the main looper, 20 s of simulated time in all,
			// stopping at the first started activity; getNextStartedActivity consumes the intent
			// it returns.
			for (int i = 0; i < 40 && next == null; i++) {
				TestSupport.settle();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				next = shadowOf(activity).getNextStartedActivity();
			}
			// An intent with no component cannot be loaded by class name, so it ends the chain
			// like no intent at all.
			intent = next != null && next.getComponent() != null ? next : null;
		}
		TestSupport.settle();
		return activity;
	}

	/**
	 * isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
	 * whole; empty TextViews print nothing.
	 */
	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
