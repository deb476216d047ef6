/*
 * One article entry; time is a seconds timestamp that ListViewReferAdapter formats with
 * StringUtils.toDate.
 */
package net.belmeria.app.bean;

/**
 * 资讯文章
 */
public class Refer {
	private String id;
	private String title;
	private int time;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public int getTime() {
		return time;
	}
}
