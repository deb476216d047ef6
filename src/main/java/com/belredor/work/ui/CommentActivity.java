/*
 * Shows the comments for the item named by the intent's type and id, ten per page, and lets the
 * user post a new one from a dialog at the bottom. loadLvCommentData posts a page request and
 * reports to a Handler from myHandler. In that message, what is the page requested, arg1 is the
 * item count or -1 for failure, and obj is the parsed list. The list view's tag holds the load
 * state the scroll listener reads: 1 means another page may be fetched, 2 a fetch is running, 3
 * the last page is shown. Pull-to-refresh and a successful post both reset to page 1 and reload.
 */
package com.belredor.work.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belmeria.app.adapter.ListViewCommentAdapter;
import net.belmeria.app.bean.Comment;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.StringUtils;
import net.belmeria.app.common.UIHelper;
import net.belmeria.app.widget.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论界面
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView lvComment;
	private ListViewCommentAdapter apcomment;
	private List<Comment> myComment = new ArrayList<Comment>(); // 评论
	/**
	 * Raised by the scroll listener before each further page and set back to 1 by refresh or a
	 * posted comment.
	 */
	private int pageindex = 1; // 页数
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private String type; // 请求参数
	private String id;// 请求参数
	private View btn_comment;
	/**
	 * Draft kept between dialog openings: cancel saves it and an accepted post clears it.
	 */
	private String comment;
	private Dialog mDialog;
	private String user_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		Intent in=getIntent();
		type = in.getStringExtra("type");
		id = in.getStringExtra("id");
		user_id=in.getStringExtra("user_id");
		// Both id and user_id extras must be present, since Log.d throws on a null message.
		Log.d("AAAWADADAD", id);
		Log.d("ADADADAFGGTRH", user_id);
		// The load may start before the list is built because its results go through a Handler
		// created on the main thread. That Handler's messages run only after onCreate returns.
		loadLvCommentData(type, id, pageindex, myHandler());
		initCommentListView();
		findViewById(R.id.activity_comment_goback).setOnClickListener(this);
		btn_comment = findViewById(R.id.activity_comment__btn_comment);
		btn_comment.setOnClickListener(this);
		// Hidden until the first reply parses as JSON.
		btn_comment.setVisibility(View.INVISIBLE);
		// Shown as the footer's empty state until the first page reply is handled.
		foot_more.setText(R.string.load_empty);

	}

	// 评论的在这里
	private void loadLvCommentData(String type, String id, int pageindex,
			final Handler handler) {
		// The pageindex parameter shadows the field, so the callbacks report the page that was
		// actually requested.
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		params.put("id", id);
		params.put("pageindex", pageindex + "");
		FinalHttp.fp.post(URLs.getdataurl, params,
				new AjaxCallBack<HttpResult>() {
					// This Message is filled only for a resultcode of 9; the failure paths build
					// their own with obtainMessage.
					Message msg = Message.obtain();

					@Override
					public void onSuccess(HttpResult t) {
						JSONObject obj;
						try {
							obj = new JSONObject(t.baseJson);
							btn_comment.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.ToastMessage(CommentActivity.this, "数据解析有误");
							handler.obtainMessage(pageindex, -1, 0).sendToTarget();
							return;
						}

						if (obj.optInt("resultcode") == 9) {
							Gson gson = new Gson();
							List<Comment> myList = gson.fromJson(obj
									.optString("result"),
									new TypeToken<List<Comment>>() {
									}.getType());
							// A null list leaves what at 0 with arg1 0, so the handler sets the
							// "full" footer without clearing the rows.
							if (myList != null) {
								if (myList.size() == 0) {
									msg.arg1 = 0;
								}
								msg.what = pageindex;
								msg.obj = myList;
								// The count chooses the handler branch. For example, 7 items mean
								// a last page and 10 mean more may follow.
								msg.arg1 = myList.size();
							} else {
								msg.arg1 = 0;
							}
							handler.sendMessage(msg);
						} else {
							UIHelper.ToastMessage(CommentActivity.this,
									obj.optString("msg"));
							// A resultcode other than 9 shows the server's msg and is reported
							// like a network failure, with arg1 -1.
							handler.obtainMessage(pageindex, -1, 0).sendToTarget();
						}
					}

					@Override
					public void onFailure(int which, Throwable throwable) {
						UIHelper.ToastMessage(CommentActivity.this, "网络有误");
						handler.obtainMessage(pageindex, -1, 0).sendToTarget();
					}
				}, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// 0 items means nothing more to show. 1 to 9 items is treated as the last page.
				// Exactly 10 is treated as a full page with possibly more to come. Page 1 replaces
				// the list and the other pages append. -1 is a failed load: the rows stay and the
				// page index goes back to the last full page shown, so the failed page is asked for
				// again.
				if (msg.arg1 == 0) {
					if (msg.what == 1) {
						myComment.clear();
						apcomment.notifyDataSetChanged();
						lvComment.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
					}
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.load_full);
				} else if (msg.arg1 == -1) {
					// Example: if page 3 fails after pages 1 and 2 showed 20 rows, pageindex
					// becomes 2, and the next scroll raises it back to 3.
					pageindex = myComment.size() / 10;
					if (msg.what == 1)
						lvComment.onRefreshComplete();
					else
						lvComment.setTag(1);
					foot_more.setText(R.string.load_error);
					foot_progress.setVisibility(View.GONE);
				} else if (msg.arg1 < 10 && msg.arg1 > 0) {
					if (msg.what == 1) {
						myComment.clear();
						lvComment.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
					}
					List<Comment> mlist = (List<Comment>) msg.obj;
					myComment.addAll(mlist);
					apcomment.notifyDataSetChanged();
					// Tag 3 stops the scroll listener from asking for more pages.
					lvComment.setTag(3);
					footer.setVisibility(View.GONE);
					foot_more.setText(R.string.load_full);
					foot_progress.setVisibility(View.GONE);
				} else if (msg.arg1 == 10) {
					if (msg.what == 1) {
						myComment.clear();
						lvComment.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
					}
					List<Comment> mlist = (List<Comment>) msg.obj;
					myComment.addAll(mlist);
					apcomment.notifyDataSetChanged();
					// Tag 1 lets the next scroll to the footer load the following page.
					lvComment.setTag(1);
					foot_more.setText(R.string.load_more);
				}
			}
		};
	}

	@SuppressLint("InflateParams")
	private void initCommentListView() {
		apcomment = new ListViewCommentAdapter(this, myComment,
				R.layout.comment_item);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		lvComment = (PullToRefreshListView) findViewById(R.id.activity_comment_listview);
		lvComment.addFooterView(footer);
		lvComment.setAdapter(apcomment);
		lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards each event so the pull-to-refresh view still tracks its own scrolling,
				// since this listener takes the place of its own.
				lvComment.onScrollStateChanged(view, scrollState);
				if (myComment.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// Loading more needs the footer to be the last visible row. Any exception here
					// leaves scrollEnd false.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				int lvDataState = StringUtils.toInt(lvComment.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Setting tag 2 before the request makes later scroll events do nothing until
					// the handler sets 1 or 3.
					lvComment.setTag(2);
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					pageindex++;
					loadLvCommentData(type, id, pageindex, myHandler());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvComment.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvComment
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Page 1 makes the handler clear the current rows before adding the reply.
						pageindex = 1;
						loadLvCommentData(type, id, pageindex, myHandler());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_comment_goback:
			finish();
			break;
		case R.id.activity_comment__btn_comment:
			// A new dialog is built on each click. It is pinned to the bottom edge at full display
			// width.
			mDialog = new Dialog(this, R.style.customDialog);
			mDialog.setContentView(R.layout.comment_dialog);
			WindowManager.LayoutParams params = mDialog.getWindow()
					.getAttributes();
			params.gravity = Gravity.BOTTOM;
			mDialog.setCanceledOnTouchOutside(true);//触摸窗口之外的地方，Diallog窗口消失
			WindowManager manager = getWindowManager();
			Display d = manager.getDefaultDisplay();
			params.width = d.getWidth();
			final EditText editText = (EditText) mDialog
					.findViewById(R.id.comment_dialog_et_comment);
			// Restores any draft left by an earlier cancel or a failed post.
			editText.setText(comment);
			editText.setSelection(editText.getText().length());//输入光标定位到输入框末端
			mDialog.findViewById(R.id.comment_dialog_tv_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancel keeps the typed text as the draft for the next opening.
							comment = editText.getText().toString();
							mDialog.dismiss();
						}
					});
			mDialog.findViewById(R.id.comment_dialog_tv_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							comment = editText.getText().toString();
							// Only an empty string is refused; text of spaces alone is still
							// posted.
							if (comment.equals("")) {
								UIHelper.ToastMessage(CommentActivity.this,
										"评论不能为空");
							} else {
								AjaxParams params = new AjaxParams();
								params.put("type", type);
								params.put("id", id);
								params.put("comment", comment);
								params.put("user_id",user_id);
								FinalHttp.fp.post(URLs.postdataurl, params,
										new AjaxCallBack<HttpResult>() {

											@Override
											public void onSuccess(HttpResult t) {
												JSONObject obj;
												try {
													obj = new JSONObject(
															t.baseJson);
													// A rejected post keeps the draft and shows the
													// server's msg.
													if (obj.optInt("resultcode") != 9) {
														UIHelper.ToastMessage(CommentActivity.this, obj.optString("msg"));
														return;
													}
													// The draft is cleared only when the server accepts
													// the post.
													comment = "";
													UIHelper.ToastMessage(CommentActivity.this,
															"发表评论成功");
													pageindex = 1;
													loadLvCommentData(type, id, pageindex, myHandler());
												} catch (JSONException e) {
													e.printStackTrace();
													UIHelper.ToastMessage(CommentActivity.this, "数据解析有误");
													return;
												}
											}

											@Override
											public void onFailure(int which,
													Throwable throwable) {
												UIHelper.ToastMessage(
														CommentActivity.this,
														"网络有误");
											}
										}, 0);
								// Closes the dialog. The list reloads from page 1 once the post's
								// reply has come, so the new comment shows at the top.
								mDialog.dismiss();
							}
						}
					});
			mDialog.show();
			// Waits 200 ms after show so the dialog is on screen before focus and the soft
			// keyboard are requested. The task runs on the UI thread.
			editText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (editText != null) {
						editText.setFocusable(true);
						editText.setFocusableInTouchMode(true);
						editText.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) editText
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(editText, 0);
					}
				}
			}, 200);
			break;
		default:
			break;
		}
	}
}
