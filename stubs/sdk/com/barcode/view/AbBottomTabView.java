package com.barcode.view;

// Stand-in for the tab bar view of the andbase library: a ViewPager over android.app.Fragment
// pages above a bottom row of tabs (text plus top icon).

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AbBottomTabView extends LinearLayout {

	private ViewPager mViewPager;
	private LinearLayout mTabLayout;
	private TabPagerAdapter mAdapter;

	private List<String> tabTexts = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Drawable> tabDrawables = new ArrayList<Drawable>();
	private List<TextView> tabItems = new ArrayList<TextView>();

	private int tabTextColor = Color.GRAY;
	private int tabSelectColor = Color.BLACK;
	private int tabBackgroundResource = 0;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	public AbBottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		//页面容器，需要id才能放Fragment
		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		//底部tab行
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mAdapter = new TabPagerAdapter(((Activity) context).getFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	public void setTabBackgroundResource(int resid) {
		tabBackgroundResource = resid;
		for (int i = 0; i < tabItems.size(); i++) {
			tabItems.get(i).setBackgroundResource(resid);
		}
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		for (int i = 0; i < tabItems.size(); i++) {
			tabItems.get(i).setPadding(left, top, right, bottom);
		}
	}

	/**
	 * 添加tab：每个tab两张图，2i普通，2i+1选中
	 */
	public void addItemViews(List<String> texts, List<Fragment> fragmentList, List<Drawable> drawables) {
		tabTexts.addAll(texts);
		fragments.addAll(fragmentList);
		tabDrawables.addAll(drawables);
		for (int i = tabItems.size(); i < tabTexts.size(); i++) {
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setText(tabTexts.get(i));
			tv.setGravity(Gravity.CENTER);
			if (tabBackgroundResource != 0) {
				tv.setBackgroundResource(tabBackgroundResource);
			}
			tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mTabLayout.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabItems.add(tv);
		}
		mAdapter.notifyDataSetChanged();
		selectTab(mViewPager.getCurrentItem());
	}

	public void setCurrentItem(int index) {
		mViewPager.setCurrentItem(index, false);
		selectTab(index);
	}

	public void removeAllItemViews() {
		mTabLayout.removeAllViews();
		tabItems.clear();
		tabTexts.clear();
		fragments.clear();
		tabDrawables.clear();
		mAdapter.notifyDataSetChanged();
	}

	//选中的tab用选中图和选中色，其余用普通图和文字色
	private void selectTab(int position) {
		for (int i = 0; i < tabItems.size(); i++) {
			TextView tv = tabItems.get(i);
			int d = (i == position) ? 2 * i + 1 : 2 * i;
			Drawable top = d < tabDrawables.size() ? tabDrawables.get(d) : null;
			tv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			tv.setTextColor(i == position ? tabSelectColor : tabTextColor);
		}
	}

	/**
	 * 按FragmentPagerAdapter的方式管理android.app.Fragment：tag由页面容器id和位置组成，
	 * 已有的Fragment按tag找到后attach，不会重复add
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private final FragmentManager mFragmentManager;
		private FragmentTransaction mCurTransaction = null;

		TabPagerAdapter(FragmentManager fm) {
			mFragmentManager = fm;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			String name = "android:switcher:" + container.getId() + ":" + position;
			Fragment fragment = mFragmentManager.findFragmentByTag(name);
			if (fragment != null) {
				mCurTransaction.attach(fragment);
			} else {
				fragment = fragments.get(position);
				mCurTransaction.add(container.getId(), fragment, name);
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.detach((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mCurTransaction != null) {
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}
}
