/*
 * Mutable record of a worker profile: identity, trade, location, status values, age, pay and
 * treatment types, phone, collected value and ID card. Every field has a getter; worktype,
 * work_class, invite_statu, lat and lon have no setter, so they keep whatever values were loaded,
 * or their defaults.
 */
package net.belmeria.app.bean;

/**
 * 工人信息
 */
public class Worker {
	private int user_id;
	private String user_name;
	private String worktype;
	private String prov;
	private String city;
	private String area;
	/**
	 * work_statu, work_class, invite_statu and iscollect are int codes whose meanings are not set
	 * out in this class; each defaults to 0.
	 */
	private int work_statu;
	private int work_class;
	private int invite_statu;
	/**
	 * lat and lon are strings, so they must be parsed before any numeric use.
	 */
	private String lat;
	private String lon;
	private int age;
	private String pay_type;
	private String tre_type;
	private String phone;
	private int iscollect;
	private String id_card;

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
	public String getWorktype() {
		return worktype;
	}
	public String getProv() {
		return prov;
	}
	public void setProv(String prov) {
		this.prov = prov;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getWork_statu() {
		return work_statu;
	}
	public void setWork_statu(int work_statu) {
		this.work_statu = work_statu;
	}
	public int getWork_class() {
		return work_class;
	}
	public int getInvite_statu() {
		return invite_statu;
	}
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	public String getTre_type() {
		return tre_type;
	}
	public void setTre_type(String tre_type) {
		this.tre_type = tre_type;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
	public String getId_card() {
		return id_card;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
}
