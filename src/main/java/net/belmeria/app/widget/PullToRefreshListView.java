/*
 * ListView with a text header row that drives a pull-to-refresh gesture. onScroll records which
 * row is at the top. onTouchEvent measures the downward drag from where the pull started and moves
 * state through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, updating the header
 * label when the state changes. A release past PULL_DISTANCE calls OnRefreshListener.onRefresh
 * once, and the caller must then call onRefreshComplete, because a list in REFRESHING ignores
 * further pulls. Every touch event is still passed on to ListView, so normal scrolling continues.
 */
package net.belmeria.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.work.R;

/**
 * 下拉刷新控件：第0行是显示刷新状态的头部
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0; // 普通状态
	private static final int PULL_TO_REFRESH = 1; // 下拉中
	private static final int RELEASE_TO_REFRESH = 2; // 松开刷新
	private static final int REFRESHING = 3; // 刷新中

	/**
	 * Raw pixels from getY, not scaled for screen density.
	 */
	private static final int PULL_DISTANCE = 60; // 下拉超过此距离(px)松开后刷新

	private TextView headView;
	private String lastUpdated; // 最后更新时间

	private int state = DONE;
	private int firstItemIndex;
	/**
	 * Set once a pull start has been captured while the first row is at the top; cleared on up or
	 * cancel.
	 */
	private boolean isRecored; // 是否记录了按下的位置
	private int startY;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, 15, 0, 15);
		// Added as a non-selectable header, so it is adapter position 0 and data rows start at 1.
		addHeaderView(headView, null, false);
		setLabel(R.string.pull_to_refresh_pull_label);
		setOnScrollListener(this);
	}

	private void setLabel(int resId) {
		String text = getContext().getString(resId);
		if (lastUpdated != null)
			text = text + "\n" + lastUpdated;
		headView.setText(text);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began lower down only starts counting once row 0 reaches the top, using
			// that move's y as the start.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// Example: start 100, move to 170 gives 70 > 60, so RELEASE_TO_REFRESH; moving
				// back to 140 gives 40, which returns to PULL_TO_REFRESH with the pull label, and
				// a release there ends in DONE without refreshing.
				if (tempY - startY > PULL_DISTANCE) {
					if (state != RELEASE_TO_REFRESH) {
						state = RELEASE_TO_REFRESH;
						setLabel(R.string.pull_to_refresh_release_label);
					}
				} else if (state == RELEASE_TO_REFRESH) {
					state = PULL_TO_REFRESH;
					setLabel(R.string.pull_to_refresh_pull_label);
				} else if (tempY - startY > 0) {
					state = PULL_TO_REFRESH;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release while in RELEASE_TO_REFRESH refreshes; a release in PULL_TO_REFRESH
			// just resets to DONE, and its label is already the pull label.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				setLabel(R.string.pull_to_refresh_refreshing_label);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
			}
			isRecored = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != REFRESHING) {
				state = DONE;
				setLabel(R.string.pull_to_refresh_pull_label);
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成,显示最后更新时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		// Kept and added on a new line under every later label until it is replaced.
		this.lastUpdated = lastUpdated;
		onRefreshComplete();
	}

	/**
	 * 刷新完成,恢复普通状态
	 */
	public void onRefreshComplete() {
		// Besides reaching DONE by a release, this is the only way out of REFRESHING, since cancel
		// leaves that state alone.
		state = DONE;
		setLabel(R.string.pull_to_refresh_pull_label);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
