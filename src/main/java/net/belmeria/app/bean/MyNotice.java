/*
 * Holds one notice; only isRead has a setter, so a screen can mark a notice read locally while the
 * other fields keep their loaded values.
 */
package net.belmeria.app.bean;

/**
 * 我的通知
 */
public class MyNotice {
	private String id;
	private String type;
	/**
	 * id, type and isRead are strings, so comparing them needs equals rather than ==.
	 */
	private String isRead;
	private String title;
	private String time;
	private String applyPhone;
	private String projectArea;
	private int applyId;
	private int projectId;

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public String getApplyPhone() {
		return applyPhone;
	}
	public String getProjectArea() {
		return projectArea;
	}
	public int getApplyId() {
		return applyId;
	}
	public int getProjectId() {
		return projectId;
	}
}
