/*
 * Runs a question-by-question quiz screen in three sections (single-choice, multiple-choice and
 * two-option items), numbered as one 1-based sequence of a_cnt + b_cnt + c_cnt questions. onCreate
 * reads the counts and two level values from the Intent. getSub and setUrl then fetch each
 * non-empty section in turn: each handler message stores one list and starts the next request, and
 * the last one shows question 1. setSub draws the question now_index points at, onTouch records
 * choices in the isa to isd flags, and SetAnswer writes them into that Subject. onClick moves
 * between questions and unlocks one more only once the frontier question is answered, and the
 * final submit totals the score in getScore and opens ExamResultActivity.
 */
package com.belredor.work.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.work.R;
import com.belredor.work.http.AjaxCallBack;
import com.belredor.work.http.AjaxParams;
import com.belredor.work.http.FinalHttp;
import com.belredor.work.http.entryhandler.HttpResult;

import java.util.ArrayList;
import java.util.List;

import net.belmeria.app.bean.Subject;
import net.belmeria.app.bean.URLs;
import net.belmeria.app.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the navigation, reveal and back views and as touch listener for the
 * four option views.
 */
public class ExamingActivity extends BaseActivity implements OnClickListener,
		OnTouchListener {
	/**
	 * Confirmation popup, rebuilt by initHint each time it is shown.
	 */
	private PopupWindow pwhint;
	private TextView tv_title, tv_name, tv_item1, tv_item2, tv_item3, tv_item4,
			tv_right, tv_see, tv_last, tv_next, tv_cnt;
	private Button btn_yes, btn_no, btn_close;
	private TextView tv_dialog;

	/**
	 * First section, filled by handler message 1; position i (0-based) is global question i + 1.
	 */
	private List<Subject> list_sub1 = new ArrayList<Subject>();
	/**
	 * Second section; global question n maps to position n - (a_cnt + 1).
	 */
	private List<Subject> list_sub2 = new ArrayList<Subject>();
	/**
	 * Third section; global question n maps to position n - (a_cnt + b_cnt + 1).
	 */
	private List<Subject> list_sub3 = new ArrayList<Subject>();

	/**
	 * Furthest question unlocked, 1-based; now_index may go below it to review earlier questions,
	 * but onClick never moves now_index past it. It stays 0 until every needed list has loaded.
	 */
	private int index = 0;
	private int now_index = 0;// 当前游标
	/**
	 * Sent as type_of_work on every fetch and passed on to the result screen.
	 */
	private int work_type = 110;
	/**
	 * Sent as subject_level on every fetch and passed on to the result screen.
	 */
	private int exam_type = 1;
	/**
	 * Section sizes from the Intent; they fix the global numbering and the total, and a zero count
	 * skips that section's fetch.
	 */
	private int a_cnt = 0;
	private int b_cnt = 0;
	private int c_cnt = 0;

	/**
	 * Choices made on the shown question for options A to D; setSub clears them on every redraw,
	 * and SetAnswer turns them into a letter string.
	 */
	private boolean isa = false;
	private boolean isb = false;
	private boolean isc = false;
	private boolean isd = false;
	/**
	 * True only on the frontier question while its Subject is still unlocked (getCanSel() == 0);
	 * onTouch ignores option taps otherwise.
	 */
	private boolean canSel = false;
	/**
	 * Guard flag read by onClick and onTouch; set just before the submit popup opens and cleared
	 * by its dismiss listener and its close and no buttons.
	 */
	private boolean isSend = false;

	/**
	 * Option views in A to D order, so entry i matches icons1[i] and icons2[i].
	 */
	private TextView items[];
	/**
	 * Unselected option icons.
	 */
	private int icons1[] = { R.drawable.item_a_n, R.drawable.item_b_n,
			R.drawable.item_c_n, R.drawable.item_d_n };
	/**
	 * Selected option icons.
	 */
	private int icons2[] = { R.drawable.item_a_p, R.drawable.item_b_p,
			R.drawable.item_c_p, R.drawable.item_d_p };

	/**
	 * Subject currently drawn by setSub; onClick reads its lock flag so that a question already
	 * answered can be revealed or passed without a new choice.
	 */
	private Subject sub = new Subject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examing);
		tv_title = (TextView) findViewById(R.id.exam_in_title);
		tv_cnt = (TextView) findViewById(R.id.exam_in_cnt);
		tv_name = (TextView) findViewById(R.id.exam_in_tv_subject);
		tv_item1 = (TextView) findViewById(R.id.exam_in_tv_item1);
		tv_item2 = (TextView) findViewById(R.id.exam_in_tv_item2);
		tv_item3 = (TextView) findViewById(R.id.exam_in_tv_item3);
		tv_item4 = (TextView) findViewById(R.id.exam_in_tv_item4);
		tv_right = (TextView) findViewById(R.id.exam_in_tv_right);
		tv_see = (TextView) findViewById(R.id.exam_in_see);
		tv_last = (TextView) findViewById(R.id.exam_in_last);
		tv_next = (TextView) findViewById(R.id.exam_in_next);
		items = new TextView[] { tv_item1, tv_item2, tv_item3, tv_item4 };
		Intent intent = getIntent();
		// Each of these extras must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException on null or other text.
		work_type = Integer.parseInt(intent.getStringExtra("work_type"));
		exam_type = Integer.parseInt(intent.getStringExtra("exam_type"));
		a_cnt = Integer.parseInt(intent.getStringExtra("a_cnt"));
		b_cnt = Integer.parseInt(intent.getStringExtra("b_cnt"));
		c_cnt = Integer.parseInt(intent.getStringExtra("c_cnt"));
		System.out.println("=================" + a_cnt + "===============" + b_cnt
				+ "==============" + c_cnt);

		findViewById(R.id.exam_in_goback).setOnClickListener(this);
		tv_item1.setOnTouchListener(this);
		tv_item2.setOnTouchListener(this);
		tv_item3.setOnTouchListener(this);
		tv_item4.setOnTouchListener(this);
		tv_right.setOnClickListener(this);
		tv_see.setOnClickListener(this);
		tv_last.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		// Starts the fetch chain at section 1; nothing is drawn until the chain reaches setSub.
		getSub(1);
	}

	/**
	 * Redraws the question at now_index. The choice flags are reset first, so an earlier choice
	 * shows only through the Subject's stored answers, which are highlighted again letter by
	 * letter. Options take taps only on the unlocked frontier question; otherwise the right answer
	 * is shown. With counts 5, 3 and 2, question 7 is list_sub2 position 1 and question 9 is
	 * list_sub3 position 0.
	 */
	private void setSub() {
		canSel = false;
		isa = false;
		isb = false;
		isc = false;
		isd = false;
		tv_last.setVisibility(View.VISIBLE);
		tv_next.setText(R.string.exam_in_next);
		tv_next.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.list_item_setting, 0);
		// 答案
		tv_right.setVisibility(View.INVISIBLE);
		// The first question has no previous one; the last swaps the next button's text and drops
		// its icon, as onClick submits from there.
		if (now_index == 1) {
			tv_last.setVisibility(View.INVISIBLE);
		} else if (now_index == a_cnt + b_cnt + c_cnt) {
			tv_next.setText(R.string.exam_in_next1);
			tv_next.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		tv_cnt.setText(now_index + "/" + (a_cnt + b_cnt + c_cnt));
		if (now_index <= a_cnt) {
			sub = list_sub1.get(now_index - 1);
			// Clears highlights left from the previous question before the stored answer is
			// applied again.
			setAllItem();
			tv_title.setText(R.string.exam_in_title1);
			tv_name.setText(now_index + "."
					+ list_sub1.get(now_index - 1).getSubject_name());
			tv_item1.setText(list_sub1.get(now_index - 1).getItem_a());
			tv_item2.setText(list_sub1.get(now_index - 1).getItem_b());
			tv_item3.setText(list_sub1.get(now_index - 1).getItem_c());
			tv_item4.setText(list_sub1.get(now_index - 1).getItem_d());
			tv_right.setText(getResources().getText(R.string.exam_in_tv_right)
					.toString() + list_sub1.get(now_index - 1).getRight_answers());
			// Stored answers are a letter string such as "AC"; each letter found is highlighted,
			// so a multi-letter string lights several options.
			if (list_sub1.get(now_index - 1).getAnswers() != null
					&& list_sub1.get(now_index - 1).getAnswers().trim().length() > 0) {
				if (list_sub1.get(now_index - 1).getAnswers().trim().indexOf("A") != -1) {
					setItem(0);
				}
				if (list_sub1.get(now_index - 1).getAnswers().trim().indexOf("B") != -1) {
					setItem(1);
				}
				if (list_sub1.get(now_index - 1).getAnswers().trim().indexOf("C") != -1) {
					setItem(2);
				}
				if (list_sub1.get(now_index - 1).getAnswers().trim().indexOf("D") != -1) {
					setItem(3);
				}
			}
			// Questions behind the frontier, or already locked, are review-only: their answer is
			// shown and taps stay off.
			if (index == now_index
					&& list_sub1.get(now_index - 1).getCanSel() == 0) {
				canSel = true;
			} else {
				tv_right.setVisibility(View.VISIBLE);
			}
		} else if (now_index > a_cnt && now_index <= a_cnt + b_cnt) {
			sub = list_sub2.get(now_index - (a_cnt + 1));
			setAllItem();
			tv_title.setText(R.string.exam_in_title2);
			tv_name.setText(now_index + "."
					+ list_sub2.get(now_index - (a_cnt + 1)).getSubject_name());
			tv_item1.setText(list_sub2.get(now_index - (a_cnt + 1))
					.getItem_a());
			tv_item2.setText(list_sub2.get(now_index - (a_cnt + 1))
					.getItem_b());
			tv_item3.setText(list_sub2.get(now_index - (a_cnt + 1))
					.getItem_c());
			tv_item4.setText(list_sub2.get(now_index - (a_cnt + 1))
					.getItem_d());
			tv_right.setText(getResources().getText(R.string.exam_in_tv_right)
					.toString()
					+ list_sub2.get(now_index - (a_cnt + 1)).getRight_answers());
			if (list_sub2.get(now_index - (a_cnt + 1)).getAnswers() != null
					&& list_sub2.get(now_index - (a_cnt + 1)).getAnswers()
							.trim().length() > 0) {
				if (list_sub2.get(now_index - (a_cnt + 1)).getAnswers().trim()
						.indexOf("A") != -1) {
					setItem(0);
				}
				if (list_sub2.get(now_index - (a_cnt + 1)).getAnswers().trim()
						.indexOf("B") != -1) {
					setItem(1);
				}
				if (list_sub2.get(now_index - (a_cnt + 1)).getAnswers().trim()
						.indexOf("C") != -1) {
					setItem(2);
				}
				if (list_sub2.get(now_index - (a_cnt + 1)).getAnswers().trim()
						.indexOf("D") != -1) {
					setItem(3);
				}
			}
			if (index == now_index
					&& list_sub2.get(now_index - (a_cnt + 1)).getCanSel() == 0) {
				canSel = true;
			} else {
				tv_right.setVisibility(View.VISIBLE);
			}
		} else if (now_index > a_cnt + b_cnt
				&& now_index <= a_cnt + b_cnt + c_cnt) {
			sub = list_sub3.get(now_index - (a_cnt + b_cnt + 1));
			tv_title.setText(R.string.exam_in_title3);
			tv_name.setText(now_index
					+ "."
					+ list_sub3.get(now_index - (a_cnt + b_cnt + 1))
							.getSubject_name());
			// Turns the option row into two fixed labels and blanks options 3 and 4, so only A and
			// B are checked below.
			setAllItem1();
			tv_right.setText(getResources().getText(R.string.exam_in_tv_right)
					.toString()
					+ list_sub3.get(now_index - (a_cnt + b_cnt + 1))
							.getRight_answers());
			if (list_sub3.get(now_index - (a_cnt + b_cnt + 1)).getAnswers() != null
					&& list_sub3.get(now_index - (a_cnt + b_cnt + 1))
							.getAnswers().trim().length() > 0) {
				if (list_sub3.get(now_index - (a_cnt + b_cnt + 1)).getAnswers()
						.trim().indexOf("A") != -1) {
					setItem(0);
				}
				if (list_sub3.get(now_index - (a_cnt + b_cnt + 1)).getAnswers()
						.trim().indexOf("B") != -1) {
					setItem(1);
				}
			}
			if (index == now_index
					&& list_sub3.get(now_index - (a_cnt + b_cnt + 1))
							.getCanSel() == 0) {
				canSel = true;
			} else {
				tv_right.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns all four options to the unselected colour and icon; their text is left unchanged.
	 */
	private void setAllItem() {
		for (int i = 0; i < 4; i++) {
			items[i].setTextColor(getResources().getColor(R.color.color_999999));
			items[i].setCompoundDrawablesWithIntrinsicBounds(icons1[i], 0, 0, 0);
		}
	}

	/**
	 * Two-option layout for the third section: options 1 and 2 get fixed labels and unselected
	 * styling, options 3 and 4 lose text and icon.
	 */
	private void setAllItem1() {
		items[0].setTextColor(getResources().getColor(R.color.color_999999));
		items[0].setText("对");
		items[0].setCompoundDrawablesWithIntrinsicBounds(icons1[0], 0, 0, 0);
		items[1].setTextColor(getResources().getColor(R.color.color_999999));
		items[1].setText("错");
		items[1].setCompoundDrawablesWithIntrinsicBounds(icons1[1], 0, 0, 0);
		items[2].setTextColor(getResources().getColor(R.color.color_999999));
		items[2].setText("");
		items[2].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		items[3].setTextColor(getResources().getColor(R.color.color_999999));
		items[3].setText("");
		items[3].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Highlights one option, 0 for A to 3 for D, with the blue colour and the selected icon.
	 */
	private void setItem(int item_cnt) {
		items[item_cnt].setTextColor(getResources().getColor(
				R.color.base_blue));
		items[item_cnt].setCompoundDrawablesWithIntrinsicBounds(
				icons2[item_cnt], 0, 0, 0);
	}

	/**
	 * Reverses setItem for one option, used when a multiple-choice option is toggled off.
	 */
	private void setItem1(int item_cnt) {
		items[item_cnt].setTextColor(getResources().getColor(
				R.color.color_999999));
		items[item_cnt].setCompoundDrawablesWithIntrinsicBounds(
				icons1[item_cnt], 0, 0, 0);
	}

	/**
	 * Starts or continues the load chain at section num. A zero count skips to the next section
	 * without a request, and once the third section is skipped or loaded the session begins at
	 * question 1. With counts 0, 4 and 0, only the second section is fetched, and its handler
	 * message leads to getSub(3), which starts the session directly.
	 */
	private void getSub(int num) {
		if (num == 1) {
			if (a_cnt == 0) {
				getSub(2);
			} else {
				setUrl(num, URLs.SingleChoice);
			}
		} else if (num == 2) {
			if (b_cnt == 0) {
				getSub(3);
			} else {
				setUrl(num, URLs.MultipleChoice);
			}
		} else if (num == 3) {
			if (c_cnt == 0) {
				index = 1;
				now_index = 1;
				setSub();
			} else {
				setUrl(num, URLs.panduanChoice);
			}
		}
	}

	/**
	 * Posts the two level values to url and, on a usable reply, sends message num to a Handler
	 * created here. It is created on the main thread, from onCreate or from a previous
	 * handleMessage, so list updates and setSub run there.
	 */
	private void setUrl(final int num, String url) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Each message saves one section's list and requests the next, keeping the three
				// fetches strictly one after another.
				if (msg.what == 1) {
					list_sub1 = (List<Subject>) msg.obj;
					getSub(2);
				} else if (msg.what == 2) {
					list_sub2 = (List<Subject>) msg.obj;
					getSub(3);
				} else if (msg.what == 3) {
					list_sub3 = (List<Subject>) msg.obj;
					// Every list is in place, so both cursors start at the first question.
					index = 1;
					now_index = 1;
					setSub();
				}
			};
		};
		AjaxParams params = new AjaxParams();
		params.put("type_of_work", work_type + "");
		params.put("subject_level", exam_type + "");
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			// One Message per request callback, filled and sent at most once.
			Message msg = new Message();

			@Override
			public void onSuccess(HttpResult t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ExamingActivity.this, "数据解析有误");
					return;
				}
				// Only resultcode 9 with a non-empty list parsed from result posts the message
				// that stores the list and moves the chain on; any other code shows the server's
				// msg text.
				if (obj.optInt("resultcode") == 9) {
					Gson gson = new Gson();
					List<Subject> list = gson.fromJson(
							obj.optString("result"),
							new TypeToken<List<Subject>>() {
							}.getType());
					if (list != null && list.size() != 0) {
						msg.what = num;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} else {
					UIHelper.ToastMessage(ExamingActivity.this,
							obj.optString("msg"));
				}
			}

			@Override
			public void onFailure(int which, Throwable arg1) {
				// A failed request shows a toast and posts no message.
				UIHelper.ToastMessage(ExamingActivity.this, "网络有误");
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		// This also covers the back arrow, so no second popup opens over the submit one.
		if (isSend) {
			return;
		}
		switch (v.getId()) {
		case R.id.exam_in_goback:
			// The back arrow asks for confirmation before leaving, like the hardware back key.
			initHint(1);
			break;
		case R.id.exam_in_last:
			// Stepping back never changes index, so earlier questions open in review mode.
			if (now_index > 1) {
				now_index--;
				setSub();
			}
			break;
		case R.id.exam_in_see:
			System.out.println(sub.getCanSel());
			// 可以点击
			if (now_index == index) {
				// A fresh choice is saved, which locks the question, and then its right answer is
				// shown; without a choice, only a question already locked may be revealed.
				if (isa || isb || isc || isd) {
					canSel = false;
					tv_right.setVisibility(View.VISIBLE);
					SetAnswer();
				} else {
					if (sub.getCanSel() == 1) {
						canSel = false;
						tv_right.setVisibility(View.VISIBLE);
					} else {
						UIHelper.ToastMessage(this, "请先选择答案");
					}
				}
			}
			break;
		case R.id.exam_in_next:
			System.out.println(sub.getCanSel());
			// While questions remain unlocked, leaving the frontier needs a choice or an earlier
			// lock and raises index by one; from an earlier question the cursor just moves
			// forward. With 10 questions, index 4 and now_index 2, next shows question 3 and index
			// stays 4.
			if (index < a_cnt + b_cnt + c_cnt) {
				if (now_index == index) {
					if (isa || isb || isc || isd) {
						index++;
						// The choice is stored on the question being left, since now_index only
						// rises afterwards.
						SetAnswer();
					} else {
						if (sub.getCanSel() == 1) {
							index++;
						} else {
							UIHelper.ToastMessage(this, "请先选择答案");
							// Leaves the switch, so the cursor stays on the unanswered question.
							break;
						}
					}
				}
				now_index++;
				setSub();
			} else if (index == a_cnt + b_cnt + c_cnt) {
				if (now_index < a_cnt + b_cnt + c_cnt) {
					now_index++;
					setSub();
				} else if (now_index == a_cnt + b_cnt + c_cnt) {
					if (isa || isb || isc || isd) {
						SetAnswer();
						// Every click and touch is ignored until the submit dialog is dismissed,
						// so the answer cannot change while it is open.
						isSend = true;
						initHint(2);
					} else {
						if (sub.getCanSel() == 1) {
							isSend = true;
							initHint(2);
						} else {
							UIHelper.ToastMessage(this, "请先选择答案");
							break;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the answer from the flags in A to D order, so picking D then A stores "AD", writes it
	 * to the Subject at now_index and locks that Subject by setting its canSel to 1. With no flag
	 * set, an empty string is stored.
	 */
	private void SetAnswer() {
		String str = "";
		if (isa)
			str += "A";
		if (isb)
			str += "B";
		if (isc)
			str += "C";
		if (isd)
			str += "D";
		// Same section mapping as setSub; a now_index outside 1 to the total writes nothing.
		if (now_index <= a_cnt) {
			list_sub1.get(now_index - 1).setAnswers(str);
			list_sub1.get(now_index - 1).setCanSel(1);
		} else if (now_index > a_cnt && now_index <= a_cnt + b_cnt) {
			list_sub2.get(now_index - (a_cnt + 1)).setAnswers(str);
			list_sub2.get(now_index - (a_cnt + 1)).setCanSel(1);
		} else if (now_index > a_cnt + b_cnt
				&& now_index <= a_cnt + b_cnt + c_cnt) {
			list_sub3.get(now_index - (a_cnt + b_cnt + 1)).setAnswers(str);
			list_sub3.get(now_index - (a_cnt + b_cnt + 1)).setCanSel(1);
		}
	}

	/**
	 * Adds each question's score when its trimmed stored answer matches its trimmed right answer;
	 * unanswered questions (null answers) add nothing. Each list must hold at least its section
	 * count, since the loops run to the counts, not to the list sizes.
	 */
	private void getScore() {
		UIHelper.ToastMessage(this, "正在提交");
		int score = 0;
		if (list_sub1.size() > 0) {
			for (int i = 0; i < a_cnt; i++) {
				if (list_sub1.get(i).getAnswers() != null
						&& list_sub1.get(i).getRight_answers() != null
						&& list_sub1.get(i).getAnswers().trim()
								.equals(list_sub1.get(i).getRight_answers().trim())) {
					score += list_sub1.get(i).getScore();
				}
			}
		}
		if (list_sub2.size() > 0) {
			// Multiple-choice answers are compared in normalised letter order, so a stored "CA"
			// matches a right answer "AC".
			for (int i = 0; i < b_cnt; i++) {
				if (list_sub2.get(i).getAnswers() != null
						&& list_sub2.get(i).getRight_answers() != null
						&& AnswerSort(list_sub2.get(i).getAnswers().trim())
								.equals(AnswerSort(list_sub2.get(i)
										.getRight_answers().trim()))) {
					score += list_sub2.get(i).getScore();
				}
			}
		}
		if (list_sub3.size() > 0) {
			for (int i = 0; i < c_cnt; i++) {
				if (list_sub3.get(i).getAnswers() != null
						&& list_sub3.get(i).getRight_answers() != null
						&& list_sub3.get(i).getAnswers().trim()
								.equals(list_sub3.get(i).getRight_answers().trim())) {
					score += list_sub3.get(i).getScore();
				}
			}
		}
		// The score goes to the result screen as a string, and this screen finishes so back does
		// not return to the finished quiz.
		Intent intent = new Intent();
		intent.setClass(this, ExamResultActivity.class);
		intent.putExtra("work_type", work_type + "");
		intent.putExtra("exam_type", exam_type + "");
		intent.putExtra("score", score + "");
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps only the letters A to D found in answer, once each and in alphabetical order, so "DBB"
	 * gives "BD". Other characters are dropped, and an answer with none of these letters gives an
	 * empty string.
	 */
	private String AnswerSort(String answer) {
		String str = "";
		if (answer.indexOf("A") != -1)
			str += "A";
		if (answer.indexOf("B") != -1)
			str += "B";
		if (answer.indexOf("C") != -1)
			str += "C";
		if (answer.indexOf("D") != -1)
			str += "D";
		return str;
	}

	/**
	 * Acts only while canSel is set and no submit is pending, and then consumes the event;
	 * otherwise it returns false and the view handles the touch itself. Press shades the option,
	 * and release restores it and applies the choice: single-choice and two-option questions keep
	 * exactly one flag set, while multiple-choice toggles the tapped flag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (canSel && !isSend) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.exam_in_tv_item1:
					tv_item1.setBackgroundResource(R.color.color_f5f5f5);
					break;
				case R.id.exam_in_tv_item2:
					tv_item2.setBackgroundResource(R.color.color_f5f5f5);
					break;
				case R.id.exam_in_tv_item3:
					tv_item3.setBackgroundResource(R.color.color_f5f5f5);
					break;
				case R.id.exam_in_tv_item4:
					tv_item4.setBackgroundResource(R.color.color_f5f5f5);
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.exam_in_tv_item1:
					tv_item1.setBackgroundResource(R.color.white);
					if (now_index <= a_cnt) {
						isa = true;
						isb = false;
						isc = false;
						isd = false;
						setAllItem();
						setItem(0);
					} else if (now_index > a_cnt
							&& now_index <= a_cnt + b_cnt) {
						// Multiple choice: tapping a selected option clears it, so any subset can
						// be built.
						if (isa) {
							isa = false;
							setItem1(0);
						} else {
							isa = true;
							setItem(0);
						}
					} else if (now_index > a_cnt + b_cnt
							&& now_index <= a_cnt + b_cnt + c_cnt) {
						isa = true;
						isb = false;
						isc = false;
						isd = false;
						// Restores both two-option labels before highlighting the chosen one.
						setAllItem1();
						setItem(0);
					}
					break;
				case R.id.exam_in_tv_item2:
					tv_item2.setBackgroundResource(R.color.white);
					if (now_index <= a_cnt) {
						isa = false;
						isb = true;
						isc = false;
						isd = false;
						setAllItem();
						setItem(1);
					} else if (now_index > a_cnt
							&& now_index <= a_cnt + b_cnt) {
						if (isb) {
							isb = false;
							setItem1(1);
						} else {
							isb = true;
							setItem(1);
						}
					} else if (now_index > a_cnt + b_cnt
							&& now_index <= a_cnt + b_cnt + c_cnt) {
						isa = false;
						isb = true;
						isc = false;
						isd = false;
						setAllItem1();
						setItem(1);
					}
					break;
				case R.id.exam_in_tv_item3:
					tv_item3.setBackgroundResource(R.color.white);
					// Options 3 and 4 have no two-option branch, since the third section offers
					// only two options.
					if (now_index <= a_cnt) {
						isa = false;
						isb = false;
						isc = true;
						isd = false;
						setAllItem();
						setItem(2);
					} else if (now_index > a_cnt
							&& now_index <= a_cnt + b_cnt) {
						if (isc) {
							isc = false;
							setItem1(2);
						} else {
							isc = true;
							setItem(2);
						}
					}
					break;
				case R.id.exam_in_tv_item4:
					tv_item4.setBackgroundResource(R.color.white);
					if (now_index <= a_cnt) {
						isa = false;
						isb = false;
						isc = false;
						isd = true;
						setAllItem();
						setItem(3);
					} else if (now_index > a_cnt
							&& now_index <= a_cnt + b_cnt) {
						if (isd) {
							isd = false;
							setItem1(3);
						} else {
							isd = true;
							setItem(3);
						}
					}
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows a full-size confirmation popup anchored below the header view. Type 1 asks before
	 * leaving and finishes on yes, and type 2 asks before submitting and scores on yes. Each call
	 * inflates a new popup, and close or no just dismiss it.
	 */
	private void initHint(final int type) {
		if (pwhint != null) {
			pwhint = null;
		}
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater
				.inflate(R.layout.hint_dialog, null);
		pwhint = new PopupWindow(contentView);
		// Focusable, so the popup rather than the activity receives the back key while it is
		// shown.
		pwhint.setFocusable(true);
		btn_close = (Button) contentView.findViewById(R.id.hint_dailog_close);
		btn_yes = (Button) contentView.findViewById(R.id.hint_dailog_btn_yes);
		btn_no = (Button) contentView.findViewById(R.id.hint_dailog_btn_no);
		tv_dialog = (TextView) contentView
				.findViewById(R.id.hint_dailog_tv_hint);
		if (type == 1) {
			tv_dialog.setText("你还未完成练习,退出将无法获取分数,确定退出？");
		} else if (type == 2) {
			tv_dialog.setText("确定提交？");
		}
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.hint_dailog_close:
					pwhint.dismiss();
					isSend = false;
					break;
				case R.id.hint_dailog_btn_yes:
					pwhint.dismiss();
					if (type == 1) {
						finish();
					} else if (type == 2) {
						getScore();
					}
					break;
				case R.id.hint_dailog_btn_no:
					pwhint.dismiss();
					isSend = false;
					break;
				default:
					break;
				}
			}
		};
		btn_close.setOnClickListener(l);
		btn_yes.setOnClickListener(l);
		btn_no.setOnClickListener(l);
		// The hint text shares the listener but matches no case, so tapping it does nothing.
		tv_dialog.setOnClickListener(l);
		pwhint.setWidth(LayoutParams.MATCH_PARENT);
		pwhint.setHeight(LayoutParams.MATCH_PARENT);
		pwhint.setOutsideTouchable(true);
		// Back or a touch outside dismisses it too, and input is taken again.
		pwhint.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isSend = false;
			}
		});
		pwhint.showAsDropDown(findViewById(R.id.exam_in_rl1));
	}

	/**
	 * The back key always shows the leave confirmation instead of finishing, and is reported as
	 * handled; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initHint(1);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
