/*
 * Carries one selectable entry as private fields, each behind a getter and setter pair, with no
 * logic beyond storing and returning values. Setters keep their argument unchanged, so fields that
 * are never set read back as 0 for ints and null for sname.
 */
package net.belmeria.app.bean;

public class SelectBean {
	private int selectid;
	private String sname;
	private int workage;
	/**
	 * ischeck is an int rather than a boolean, so setIscheck accepts any int value.
	 */
	private int ischeck;

	private int person_cnt;
	private int have_a;
	private int have_b;
	private int have_c;

	public int getSelectid() {
		return selectid;
	}

	public void setSelectid(int selectid) {
		this.selectid = selectid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

    public int getWorkage() {
		return workage;
	}

	public void setWorkage(int workage) {
		this.workage = workage;
	}

	public int getPerson_cnt() {
		return person_cnt;
	}

	public void setPerson_cnt(int person_cnt) {
		this.person_cnt = person_cnt;
	}

	public int getHave_a() {
		return have_a;
	}

	public void setHave_a(int have_a) {
		this.have_a = have_a;
	}

	public int getHave_b() {
		return have_b;
	}

	public void setHave_b(int have_b) {
		this.have_b = have_b;
	}

	public int getHave_c() {
		return have_c;
	}

	public void setHave_c(int have_c) {
		this.have_c = have_c;
	}
}
