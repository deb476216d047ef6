/*
 * Read-only record for a scrolling headline: type id, type name and title text.
 */
package net.belmeria.app.bean;

/**
 * 首页滚动标题
 */
public class Title {
	private int type_id;
	private String type_name;
	private String title;

	public int getType_id() {
		return type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public String getTitle() {
		return title;
	}
}
