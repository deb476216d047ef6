/*
 * Drives the exam through real activities: ChooseWorktypeActivity, then ExamFristActivity,
 * ExamingActivity and ExamResultActivity. worker() stores a login with or without a resume.
 * choose() picks a level and starts the rules screen. answer(), chosen() and next() work
 * ExamingActivity by touching option views and reading their text color. The popup helpers always
 * act on the newest popup window the application recorded, so a popup that was closed and reopened
 * is a new object. Each test passes the screen it expects next to TestSupport.next.
 */
package com.belredor.work;

import static com.belredor.work.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belredor.work.ui.ChooseWorktypeActivity;
import com.belredor.work.ui.ExamFristActivity;
import com.belredor.work.ui.ExamResultActivity;
import com.belredor.work.ui.ExamingActivity;
import com.belredor.work.ui.MainActivity;

import net.belmeria.app.bean.User;

/** The exam: choosing a work type and level, its rules, answering, the score and its result. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	/** A logged-in worker; with a resume the home tab lets him take exams. */
	static User worker(boolean resume) throws Exception {
		// Registers with 0, the worker kind, and keeps the logged-in user so the resume flag can
		// be changed on it.
		User u = TestSupport.login(TestSupport.register(0));
		u.setHave_resume(resume ? 1 : 0);
		// Setting the flag on the object alone would not reach the screens; saving it makes the
		// stored login carry it.
		TestSupport.app().saveLoginInfo(u);
		return u;
	}

	/** Picks a level of the work type shown first and starts ExamFristActivity. */
	static ExamFristActivity choose(ChooseWorktypeActivity c, int level) {
		// level is a view id such as R.id.exam_sel_exam_type1, not a number; the work type is
		// whichever one the chooser has selected.
		TestSupport.click(c.findViewById(level));
		TestSupport.click(c.findViewById(R.id.exam_sel_work_btn));
		return TestSupport.next(c, ExamFristActivity.class);
	}

	static void touch(View v) {
		// A down then an up event at (5,5) is used instead of performClick, so options react
		// through their touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Option n maps to items[n - 1]; option 0 or 5 throws ArrayIndexOutOfBoundsException.
	 */
	static int[] items = { R.id.exam_in_tv_item1, R.id.exam_in_tv_item2, R.id.exam_in_tv_item3, R.id.exam_in_tv_item4 };

	/** Touches the options (1-4) of the question shown. */
	static void answer(ExamingActivity e, int... options) {
		// Options are touched in the order given, and a repeated option is touched again each
		// time.
		for (int o : options)
			touch(e.findViewById(items[o - 1]));
	}

	static boolean chosen(ExamingActivity e, int option) {
		// An option counts as chosen only when its text color equals base_blue.
		return ((TextView) e.findViewById(items[option - 1])).getCurrentTextColor() == e.getResources().getColor(R.color.base_blue);
	}

	static PopupWindow popup() {
		// This is the latest popup in the whole application, not one tied to a given activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String popupText() {
		return ((TextView) popup().getContentView().findViewById(R.id.hint_dailog_tv_hint)).getText().toString();
	}

	static void popupClick(int id) {
		TestSupport.click(popup().getContentView().findViewById(id));
	}

	static void next(ExamingActivity e) {
		TestSupport.click(e.findViewById(R.id.exam_in_next));
	}

	@Test
	public void examFromHomeTabScoredPostedAndCounted() throws Exception {
		worker(true);
		ChooseWorktypeActivity c = LearningTest.open(R.id.frame_refer_training_view4, ChooseWorktypeActivity.class);
		GridView gv = c.findViewById(R.id.exam_sel_work_gv);
		assertEquals(6, gv.getAdapter().getCount());
		assertEquals("木工", text(gv.getChildAt(0), R.id.exam_sel_tv_work_type));
		ExamFristActivity f = choose(c, R.id.exam_sel_exam_type1);
		assertEquals("木工(初级)", text(f, R.id.exam_frist_tv_type));
		assertEquals("共6题(单选:2\t\t多选:2\t\t判断:2)", text(f, R.id.exam_frist_tv_hint1));
		assertEquals("已练习次数:0\t\t最高分:0", text(f, R.id.exam_frist_tv_hint3));
		// Strips every non-digit from the completed-count line to get the count before this
		// attempt.
		int persons = Integer.parseInt(text(f, R.id.exam_frist_tv_hint4).replaceAll("\\D", ""));

		TestSupport.click(f.findViewById(R.id.exam_frist_btn));
		ExamingActivity e = TestSupport.next(f, ExamingActivity.class);
		assertEquals("单选题", text(e, R.id.exam_in_title));
		assertEquals("1/6", text(e, R.id.exam_in_cnt));
		assertEquals("1.木模板拼缝的宽度一般不应大于", text(e, R.id.exam_in_tv_subject));
		answer(e, 2); // right: 20
		next(e);
		answer(e, 1); // wrong
		// After a wrong pick, revealing the answer shows B as the right one.
		TestSupport.click(e.findViewById(R.id.exam_in_see));
		assertEquals(View.VISIBLE, e.findViewById(R.id.exam_in_tv_right).getVisibility());
		assertEquals("正确答案：B", text(e, R.id.exam_in_tv_right));
		next(e);
		assertEquals("多选题", text(e, R.id.exam_in_title));
		answer(e, 3, 1, 2); // ABC, right: 20
		next(e);
		// Going back to question 3 shows its options still chosen, so each question keeps its
		// answer.
		TestSupport.click(e.findViewById(R.id.exam_in_last));
		assertEquals("3/6", text(e, R.id.exam_in_cnt));
		assertTrue(chosen(e, 1) && chosen(e, 2) && chosen(e, 3) && !chosen(e, 4));
		next(e);
		// Multi-choice touches toggle: A on, B on, D on, B off, B on leaves ABD.
		answer(e, 1, 2, 4, 2, 2); // ABD, right: 20
		next(e);
		assertEquals("判断题", text(e, R.id.exam_in_title));
		assertEquals("对", text(e, R.id.exam_in_tv_item1));
		assertEquals("错", text(e, R.id.exam_in_tv_item2));
		answer(e, 2); // right: 10
		next(e);
		// On the last question the next button turns into the submit button.
		assertEquals("交卷", text(e, R.id.exam_in_next));
		answer(e, 2); // wrong
		next(e);
		assertEquals("确定提交？", popupText());
		PopupWindow first = popup();
		popupClick(R.id.hint_dailog_btn_no);
		// Answering no closes the prompt; the next tap builds a new window, as assertNotSame
		// shows.
		next(e);
		assertNotSame(first, popup());
		assertTrue(popup().isShowing());
		popupClick(R.id.hint_dailog_btn_yes);

		ExamResultActivity r = TestSupport.next(e, ExamResultActivity.class);
		// Trace from the answers above: 20 + 0 + 20 + 20 + 10 + 0 = 70.
		assertEquals("70分", text(r, R.id.exam_result_tv_score));
		assertEquals("及格了,继续努力,更上一层!", text(r, R.id.exam_result_tv_hint));
		assertEquals("您的训练结果提交成功", ShadowToast.getTextOfLatestToast());

		TestSupport.click(r.findViewById(R.id.exam_result_btn));
		f = choose(TestSupport.next(r, ChooseWorktypeActivity.class), R.id.exam_sel_exam_type1);
		// Re-entering shows one attempt and a best of 70, so the result was stored.
		assertEquals("已练习次数:1\t\t最高分:70", text(f, R.id.exam_frist_tv_hint3));
		assertEquals("已有" + (persons + 1) + "人完成考试", text(f, R.id.exam_frist_tv_hint4));
	}

	@Test
	public void choosingRefusesWhatHasNoQuestions() throws Exception {
		User u = worker(false);
		MainActivity m = LearningTest.home();
		// Without a resume the entry only toasts and starts nothing.
		TestSupport.click(m.findViewById(R.id.frame_refer_training_view4));
		assertEquals("完善简历后答题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		u.setHave_resume(1);
		TestSupport.app().saveLoginInfo(u);
		// The same MainActivity now opens the chooser, so the resume flag is read at tap time.
		TestSupport.click(m.findViewById(R.id.frame_refer_training_view4));
		ChooseWorktypeActivity c = TestSupport.next(m, ChooseWorktypeActivity.class);

		// Starting with no level chosen shows a hint popup instead of moving on.
		TestSupport.click(c.findViewById(R.id.exam_sel_work_btn));
		assertEquals("请选择工种和对应考题级别,我们为您查找合适的考题,谢谢!", popupText());
		popupClick(R.id.hint_dailog_close);
		TestSupport.click(c.findViewById(R.id.exam_sel_exam_type3));
		assertEquals("该工种没有高级题目，我们会尽快更新", ShadowToast.getTextOfLatestToast());
		GridView gv = c.findViewById(R.id.exam_sel_work_gv);
		// The second work type has no questions at any level.
		gv.performItemClick(gv.getChildAt(1), 1, 0);
		assertEquals("该工种没有题目，我们会尽快更新", ShadowToast.getTextOfLatestToast());

		// The third class shows four work types in the grid.
		TestSupport.click(c.findViewById(R.id.exam_sel_work_class3));
		assertEquals(4, gv.getAdapter().getCount());
		assertEquals("高处作业工", text(gv.getChildAt(1), R.id.exam_sel_tv_work_type));
		TestSupport.click(c.findViewById(R.id.exam_sel_exam_type2));
		assertEquals("该工种没有中级题目，我们会尽快更新", ShadowToast.getTextOfLatestToast());
		assertEquals("电焊工(初级)", text(choose(c, R.id.exam_sel_exam_type1), R.id.exam_frist_tv_type));
	}

	@Test
	public void levelTappedWhenTheWorkTypesDidNotLoad() throws Exception {
		worker(true);
		MainActivity m = LearningTest.home();
		// The chooser is opened inside TestSupport.offline, so its work-type load fails and
		// toasts.
		ChooseWorktypeActivity c = TestSupport.offline(() -> {
			TestSupport.click(m.findViewById(R.id.frame_refer_training_view4));
			return TestSupport.next(m, ChooseWorktypeActivity.class);
		});
		assertEquals("网络有误", ShadowToast.getTextOfLatestToast());
		TestSupport.click(c.findViewById(R.id.exam_sel_exam_type1));
		// With no work types loaded, a level tap still reports only that the level has no
		// questions.
		assertEquals("该工种没有初级题目，我们会尽快更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answeringRulesAndDialogs() throws Exception {
		worker(true);
		ChooseWorktypeActivity c = LearningTest.open(R.id.frame_refer_training_view4, ChooseWorktypeActivity.class);
		ExamFristActivity f = choose(c, R.id.exam_sel_exam_type2);
		// The middle level has 7 questions and no multi-choice ones.
		assertEquals("共7题(单选:3\t\t判断:4)", text(f, R.id.exam_frist_tv_hint1));
		TestSupport.click(f.findViewById(R.id.exam_frist_btn));
		ExamingActivity e = TestSupport.next(f, ExamingActivity.class);
		// The previous button is hidden on the first question.
		assertEquals(View.INVISIBLE, e.findViewById(R.id.exam_in_last).getVisibility());
		next(e);
		assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
		assertEquals("1/7", text(e, R.id.exam_in_cnt));
		// Single choice: touching option 3 after option 1 replaces it.
		answer(e, 1, 3);
		assertTrue(!chosen(e, 1) && chosen(e, 3));
		TestSupport.click(e.findViewById(R.id.exam_in_see));
		answer(e, 4); // locked once the answer is seen
		assertTrue(chosen(e, 3) && !chosen(e, 4));
		next(e);
		for (int q = 2; q <= 7; q++) {
			// Three single-choice questions come first, so question 4 is the first true/false,
			// with options 3 and 4 empty.
			if (q == 4) {
				assertEquals("", text(e, R.id.exam_in_tv_item3) + text(e, R.id.exam_in_tv_item4));
			}
			answer(e, 1);
			next(e);
		}
		assertEquals("确定提交？", popupText());
		// Closing the prompt hides it without submitting; next shows it again.
		popupClick(R.id.hint_dailog_close);
		assertFalse(popup().isShowing());
		next(e);
		assertEquals("确定提交？", popupText());
		assertTrue(popup().isShowing());
		popupClick(R.id.hint_dailog_btn_no);
		next(e); // the prompt again, closed with back
		// Back key events go to the popup's root view, which dismisses it.
		View d = popup().getContentView().getRootView();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup().isShowing());
		next(e);
		assertTrue(popup().isShowing());
		popupClick(R.id.hint_dailog_btn_no);

		// Back on the exam asks to quit; yes finishes the screen and starts no result screen.
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("你还未完成练习,退出将无法获取分数,确定退出？", popupText());
		popupClick(R.id.hint_dailog_btn_yes);
		assertTrue(e.isFinishing());
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void resultBandsAndRefusedResults() throws Exception {
		// Scores and the hint each one gets; together with 70 in the first test they cover four
		// bands.
		String[][] bands = { { "100", "太棒了,您全部答对了,再接再厉!" }, { "95", "真厉害,继续加油,争取全部答对!" }, { "40", "不理想,别灰心,继续加油!" } };
		for (String[] b : bands) { // not logged in: the server refuses the result
			// The result screen is built directly with string extras; with no login the submit
			// fails, hence the failure toast each time.
			Intent i = new Intent(RuntimeEnvironment.getApplication(), ExamResultActivity.class)
					.putExtra("work_type", "1").putExtra("exam_type", "1").putExtra("score", b[0]);
			ExamResultActivity r = Robolectric.buildActivity(ExamResultActivity.class, i).setup().get();
			TestSupport.settle();
			assertEquals(b[1], text(r, R.id.exam_result_tv_hint));
			assertEquals("您的训练结果提交失败", ShadowToast.getTextOfLatestToast());
		}
	}
}
