/*
 * Holds one project record as private fields, each reached through a matching getter and setter
 * pair, with no logic beyond storing and returning values. Each setter keeps its argument exactly
 * as given, with no validation or conversion. A new instance reads 0 from every int field and null
 * from every String field until a setter runs, so callers cannot tell a missing int value from a
 * real zero.
 */
package net.belmeria.app.bean;

public class ProjectInfo {
	private int proj_id;
	private String proj_name;
	private String pub_name;
	private String pub_company;
	private String pub_phone;
	/**
	 * The four date fields are plain ints; this class imposes no unit, format or ordering, so
	 * nothing stops an end value from being below its start value.
	 */
	private int proj_pub_start_dt;
	private int proj_pub_end_dt;
	private int work_start_dt;
	private int work_end_dt;
	private String work_address;
	/**
	 * salary is a String rather than a number, so no arithmetic or range check happens here and
	 * any text the caller sets is kept as is.
	 */
	private String salary;
	private String proj_desc;
	private String contact_phone;
	private String area;
	private String city;
	private String prov;
	/**
	 * setPerson_cnt stores whatever int it receives, including negative values; an unset count
	 * reads as 0.
	 */
	private int person_cnt;
	private String work_type;
	private String pay_type;

	private String proj_type;

	/**
	 * iscollect and apply_statu are ints rather than booleans or enums, so their setters accept
	 * any int value.
	 */
	private int iscollect;
	private int apply_statu;

	/**
	 * lat and lon are Strings, so coordinates are neither parsed nor checked here against the
	 * latitude range of -90 to 90 or the longitude range of -180 to 180.
	 */
	private String lat;

	private String lon;

	public int getProj_id() {
		return proj_id;
	}

	public void setProj_id(int proj_id) {
		this.proj_id = proj_id;
	}

	public String getProj_name() {
		return proj_name;
	}

	public void setProj_name(String proj_name) {
		this.proj_name = proj_name;
	}

	public String getPub_name() {
		return pub_name;
	}

	public void setPub_name(String pub_name) {
		this.pub_name = pub_name;
	}

	public String getPub_company() {
		return pub_company;
	}

	public void setPub_company(String pub_company) {
		this.pub_company = pub_company;
	}

	public String getPub_phone() {
		return pub_phone;
	}

	public void setPub_phone(String pub_phone) {
		this.pub_phone = pub_phone;
	}

	public int getProj_pub_start_dt() {
		return proj_pub_start_dt;
	}

	public void setProj_pub_start_dt(int proj_pub_start_dt) {
		this.proj_pub_start_dt = proj_pub_start_dt;
	}

	public int getProj_pub_end_dt() {
		return proj_pub_end_dt;
	}

	public void setProj_pub_end_dt(int proj_pub_end_dt) {
		this.proj_pub_end_dt = proj_pub_end_dt;
	}

	public int getWork_start_dt() {
		return work_start_dt;
	}

	public void setWork_start_dt(int work_start_dt) {
		this.work_start_dt = work_start_dt;
	}

	public int getWork_end_dt() {
		return work_end_dt;
	}

	public void setWork_end_dt(int work_end_dt) {
		this.work_end_dt = work_end_dt;
	}

	public String getWork_address() {
		return work_address;
	}

	public void setWork_address(String work_address) {
		this.work_address = work_address;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getProj_desc() {
		return proj_desc;
	}

	public void setProj_desc(String proj_desc) {
		this.proj_desc = proj_desc;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public int getPerson_cnt() {
		return person_cnt;
	}

	public void setPerson_cnt(int person_cnt) {
		this.person_cnt = person_cnt;
	}

	public String getWork_type() {
		return work_type;
	}

	public void setWork_type(String work_type) {
		this.work_type = work_type;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getProj_type() {
		return proj_type;
	}

	public void setProj_type(String proj_type) {
		this.proj_type = proj_type;
	}

	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

	public int getApply_statu() {
		return apply_statu;
	}

	public void setApply_statu(int apply_statu) {
		this.apply_statu = apply_statu;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
