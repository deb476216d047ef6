/*
 * Holds one training item's data in private fields, each written and read through a setter and
 * getter that store and return values with no checks. An instance starts with 0 in every int field
 * and null in every String field until its setters run.
 */
package net.belmeria.app.bean;

public class Train {
	private int train_id;
	private String train_title;
	private String train_outline;
	private String fm_img;
	private String train_category;
	/**
	 * train_time is kept as a String, so no date parsing or validation happens here.
	 */
	private String train_time;
	private int click_cnt;
	private int train_type;	
	
	public int getTrain_id() {
		return train_id;
	}
	public void setTrain_id(int train_id) {
		this.train_id = train_id;
	}
	public String getTrain_title() {
		return train_title;
	}
	public void setTrain_title(String train_title) {
		this.train_title = train_title;
	}
	public String getTrain_outline() {
		return train_outline;
	}
	public void setTrain_outline(String train_outline) {
		this.train_outline = train_outline;
	}
	public String getFm_img() {
		return fm_img;
	}
	public void setFm_img(String fm_img) {
		this.fm_img = fm_img;
	}
	public String getTrain_category() {
		return train_category;
	}
	public void setTrain_category(String train_category) {
		this.train_category = train_category;
	}
	public String getTrain_time() {
		return train_time;
	}
	public void setTrain_time(String train_time) {
		this.train_time = train_time;
	}
	public int getClick_cnt() {
		return click_cnt;
	}
	public void setClick_cnt(int click_cnt) {
		this.click_cnt = click_cnt;
	}
	public int getTrain_type() {
		return train_type;
	}
	public void setTrain_type(int train_type) {
		this.train_type = train_type;
	}	
	
	
}
