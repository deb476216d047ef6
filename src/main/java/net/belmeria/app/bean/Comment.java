/*
 * Holds one comment's time, floor, text and phone; it has only getters and no constructor
 * arguments, so its fields can be filled only by reflection.
 */
package net.belmeria.app.bean;

/**
 * 评论
 */
public class Comment {
	private String time;
	private int floor;
	private String comment;
	private String phone;

	public String getTime() {
		return time;
	}
	public int getFloor() {
		return floor;
	}
	public String getComment() {
		return comment;
	}
	public String getPhone() {
		return phone;
	}
}
