/*
 * Mutable record of a foreman profile: id, name, work age, phone, team and ID card number, each
 * set through its own setter with no checks.
 */
package net.belmeria.app.bean;

/**
 * 工头信息
 */
public class Foreman {
	/**
	 * The int fields default to 0 and the String fields to null until set.
	 */
	private int user_id;
	private String user_name;
	private int workage;
	private String phone;
	private String work_team;
	private String id_card;

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public int getWorkage() {
		return workage;
	}
	public void setWorkage(int workage) {
		this.workage = workage;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getWork_team() {
		return work_team;
	}
	public void setWork_team(String work_team) {
		this.work_team = work_team;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
}
