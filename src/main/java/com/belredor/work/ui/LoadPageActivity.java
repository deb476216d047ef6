/*
 * Shows a four-page intro pager on first launch, or forwards to StartActivity when AppId.txt
 * exists and parses as JSON with an "AppId" key. Dots under the pager follow the selected page,
 * and dot taps and swipes both end in setCurDot, the only writer of currentIndex and isGo.
 * Reaching the last page gives the three buttons images and lets iv1 open MainActivity. The login
 * and register buttons navigate on any page and pass "from"="load" to their screens.
 */
package com.belredor.work.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belredor.work.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.adapter.LoadPageAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPageActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private List<View> views;
	private View iv1;
	private View to_login;
	private View to_register;
	private ViewPager vp;
	private LoadPageAdapter vpAdapter;
	private View[] dots;
	private int currentIndex;
	/**
	 * Set true only while the last page is selected; until then a tap on iv1 does nothing.
	 */
	boolean isGo = false;
	/**
	 * Each drawable becomes one page and one dot, so loadpage_ll must have at least this many
	 * children; the length also bounds setCurView and setCurDot.
	 */
	private static final int[] pics = { R.drawable.loadpage1, R.drawable.loadpage2,
			R.drawable.loadpage3, R.drawable.loadpage4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_page);

		views = new ArrayList<View>();
		iv1 = findViewById(R.id.iv1);
		to_login = findViewById(R.id.load_v_login);
		to_register = findViewById(R.id.load_v_register);
		// Listeners are attached before the branch, so they are also set when the activity
		// forwards and finishes at once.
		iv1.setOnClickListener(this);
		to_login.setOnClickListener(this);
		to_register.setOnClickListener(this);
		if (!isHaveAppId()) {
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// The one params object fills the parent for every page.
			for (int i = 0; i < pics.length; i++) {
				View iv = new View(this);
				iv.setLayoutParams(mParams);
				iv.setBackgroundResource(pics[i]);
				views.add(iv);
			}
			vp = (ViewPager) findViewById(R.id.viewpager);
			vpAdapter = new LoadPageAdapter(views);
			vp.setAdapter(vpAdapter);
			// Swipes reach setCurDot through onPageSelected, the same path a dot tap ends in.
			vp.setOnPageChangeListener(this);
			initDots();
		} else {
			Intent in = new Intent(this, StartActivity.class);
			startActivity(in);
			finish();
		}
	}

	/** 判断应用是否第一次启动 */
	private boolean isHaveAppId() {
		// True only when AppId.txt is a file whose whole content parses as a JSON object with an
		// "AppId" key; getString throws when the key is missing. Any read or parse error is
		// printed and gives false, so the intro pager is shown.
		boolean b = false;
		File f = new File(getFilesDir(), "ganhoulou");
		if (!f.exists()) {
			// Creates the folder under the app's files directory if absent; the mkdirs result is
			// not checked.
			f.mkdirs();
		}
		File file = new File(f.getAbsolutePath() + "/AppId.txt");
		if (file.isFile()) {
			FileInputStream in = null;

			try {
				in = new FileInputStream(file);
				int i;
				String str = "";
				byte[] b1 = new byte[2024];
				while ((i = in.read(b1)) != -1) {
					// Reads in 2024-byte chunks, decoding each chunk with the platform default
					// charset and appending it.
					str += new String(b1, 0, i);
				}
				in.close();
				JSONObject obj = new JSONObject(str);
				String appID = obj.getString("AppId");
				if (appID != null) {
					b = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 初始化dot视图
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.loadpage_ll);
		dots = new View[pics.length];
		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			// Dots are existing children of loadpage_ll, not created here; the index tag is what
			// onClick reads back for a dot tap.
			dots[i] = ll.getChildAt(i);
			dots[i].setBackgroundResource(R.drawable.loadpage_sel_n); // 都设为灰色
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}
		// Page 0 starts selected, matching the pager's first item.
		currentIndex = 0;
		dots[currentIndex].setBackgroundResource(R.drawable.loadpage_sel_p); // 设置为白色，即选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position) {
		// Positions outside 0..3 are ignored.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前引导小点的选中
	 */
	private void setCurDot(int positon) {
		// Returns early when the dot is already current; if setCurrentItem has already reported
		// the page through onPageSelected, the second call in onClick stops here.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		// The last index is 3 with four pictures. Moving back to any earlier page repaints the
		// buttons with the loadgo color and clears isGo again.
		if (positon == dots.length - 1) {
			iv1.setBackgroundResource(R.drawable.see);
			to_login.setBackgroundResource(R.drawable.go_login);
			to_register.setBackgroundResource(R.drawable.go_register);
			isGo = true;
		} else {
			iv1.setBackgroundResource(R.color.loadgo);
			to_login.setBackgroundResource(R.color.loadgo);
			to_register.setBackgroundResource(R.color.loadgo);
			isGo = false;
		}
		// The new dot is lit before the old one is cleared; currentIndex must still hold the old
		// value on the next line, so it is updated last.
		dots[positon].setBackgroundResource(R.drawable.loadpage_sel_p);
		dots[currentIndex].setBackgroundResource(R.drawable.loadpage_sel_n);

		currentIndex = positon;
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 当当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	// 实现OnClickListener接口的方法
	@Override
	public void onClick(View v) {

		// Views are matched by identity; anything that is not one of the three buttons is treated
		// as a dot.
		if (v == iv1) {
			if (isGo) {
				Intent intent = new Intent();
				intent.setClass(LoadPageActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (v == to_login) {
			Intent intent = new Intent();
			intent.setClass(LoadPageActivity.this, LoginDialog.class);
			intent.putExtra("from", "load");			
			startActivity(intent);
			finish();
		} else if (v == to_register) {
			Intent intent = new Intent();
			intent.setClass(LoadPageActivity.this, RegisterActivity.class);
			intent.putExtra("from", "load");
			startActivity(intent);
			finish();
		} else {
			// Only dots reach here, each tagged with its Integer index in initDots.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}

	}
}
