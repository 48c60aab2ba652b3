/*
 * Data holder for one record returned to a user: an id plus text fields xxlx, hfzt, hfsj, cjsj,
 * xxbt, content, result and ydcs. The fields are public and also have plain getters and setters,
 * so direct writes and setter calls are the same.
 */
package com.fenrito.mobile.guizhou.bean;

public class UserRecord {
	/**
	 * Leaves every field null, for filling through setters or direct assignment.
	 */
	public UserRecord() {

	}

	/**
	 * Sets eight of the nine fields; ydcs is not a parameter and stays null until set.
	 */
	public UserRecord(String id, String xxlx, String hfzt, String hfsj,
			String cjsj, String xxbt, String content, String result) {
		super();
		this.id = id;
		this.xxlx = xxlx;
		this.hfzt = hfzt;
		this.hfsj = hfsj;
		this.cjsj = cjsj;
		this.xxbt = xxbt;
		this.content = content;
		this.result = result;
	}

	public String id;
	public String xxlx;
	public String hfzt;
	public String hfsj;
	public String cjsj;
	public String xxbt;
	public String content;
	public String result;
	/**
	 * Only settable through setYdcs or direct assignment, never by the constructor.
	 */
	public String ydcs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXxlx() {
		return xxlx;
	}

	public void setXxlx(String xxlx) {
		this.xxlx = xxlx;
	}

	public String getHfzt() {
		return hfzt;
	}

	public void setHfzt(String hfzt) {
		this.hfzt = hfzt;
	}

	public String getHfsj() {
		return hfsj;
	}

	public void setHfsj(String hfsj) {
		this.hfsj = hfsj;
	}

	public String getCjsj() {
		return cjsj;
	}

	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}

	public String getXxbt() {
		return xxbt;
	}

	public void setXxbt(String xxbt) {
		this.xxbt = xxbt;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getYdcs() {
		return ydcs;
	}

	public void setYdcs(String ydcs) {
		this.ydcs = ydcs;
	}
}
