/*
 * One exam question with four option texts, the right answers, its score, the chosen answers and a
 * canSel value. Only answers and canSel have setters, so they are the state a screen changes while
 * the rest stays as loaded.
 */
package net.belmeria.app.bean;

/**
 * 考试题目
 */
public class Subject {
	private String subject_name;
	private String item_a;
	private String item_b;
	private String item_c;
	private String item_d;
	private String right_answers;
	private int score;
	private String answers;
	private int canSel;

	public String getSubject_name() {
		return subject_name;
	}
	public String getItem_a() {
		return item_a;
	}
	public String getItem_b() {
		return item_b;
	}
	public String getItem_c() {
		return item_c;
	}
	public String getItem_d() {
		return item_d;
	}
	public String getRight_answers() {
		return right_answers;
	}
	public int getScore() {
		return score;
	}
	public String getAnswers() {
		return answers;
	}
	public void setAnswers(String answers) {
		this.answers = answers;
	}
	public int getCanSel() {
		return canSel;
	}
	public void setCanSel(int canSel) {
		this.canSel = canSel;
	}
}
