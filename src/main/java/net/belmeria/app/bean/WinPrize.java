/*
 * Mutable record of one prize win, tying a user, a seller and a prize to a status, a chip count
 * and two time values; each field is read and written only through its getter and setter, with no
 * checks.
 */
package net.belmeria.app.bean;

public class WinPrize {
     private int win_id;
     private String user_name;
     /**
      * Times are kept as strings and never parsed here, so their format is whatever the caller
      * supplies.
      */
     private String accept_time;
     private String seller_name;
     /**
      * Unset int fields default to 0 and unset strings to null.
      */
     private int status;
     private String prize_name;
     private String prizewin_time;
     private int chip_cnt;
     private int prize_id;
	public int getWin_id() {
		return win_id;
	}
	public void setWin_id(int win_id) {
		this.win_id = win_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getAccept_time() {
		return accept_time;
	}
	public void setAccept_time(String accept_time) {
		this.accept_time = accept_time;
	}
	public String getSeller_name() {
		return seller_name;
	}
	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPrize_name() {
		return prize_name;
	}
	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}
	public String getPrizewin_time() {
		return prizewin_time;
	}
	public void setPrizewin_time(String prizewin_time) {
		this.prizewin_time = prizewin_time;
	}
	public int getChip_cnt() {
		return chip_cnt;
	}
	public void setChip_cnt(int chip_cnt) {
		this.chip_cnt = chip_cnt;
	}
	public int getPrize_id() {
		return prize_id;
	}
	public void setPrize_id(int prize_id) {
		this.prize_id = prize_id;
	}
	


}
