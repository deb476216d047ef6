/*
 * Mutable login profile that AppContext saves field by field to the login_info preferences file
 * and rebuilds from it. Each field has a key of the same name there, so a new field must be added
 * to saveLoginInfo, initLoginInfo and cleanLoginInfo together, or it will not survive a restart.
 */
package net.belmeria.app.bean;

/**
 * 登录用户信息
 */
public class User {
	private int user_id;
	private String user_name;
	private String password;
	private String phone;
	private int user_type;
	/**
	 * have_resume and put_proj are ints; AppContext treats only the value 1 as true.
	 */
	private int have_resume;
	private int put_proj;
	/**
	 * rememberMe decides whether cleanLoginInfo keeps the phone after logout.
	 */
	private boolean rememberMe;
	private String jointime;
	private int reg_date;
	private String login_cnt;

	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getUser_type() {
		return user_type;
	}
	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
	public int getHave_resume() {
		return have_resume;
	}
	public void setHave_resume(int have_resume) {
		this.have_resume = have_resume;
	}
	public int getPut_proj() {
		return put_proj;
	}
	public void setPut_proj(int put_proj) {
		this.put_proj = put_proj;
	}
	public boolean isRememberMe() {
		return rememberMe;
	}
	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}
	public String getJointime() {
		return jointime;
	}
	public void setJointime(String jointime) {
		this.jointime = jointime;
	}
	public int getReg_date() {
		return reg_date;
	}
	public void setReg_date(int reg_date) {
		this.reg_date = reg_date;
	}
	public String getLogin_cnt() {
		return login_cnt;
	}
	public void setLogin_cnt(String login_cnt) {
		this.login_cnt = login_cnt;
	}
}
