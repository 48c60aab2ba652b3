/*
 * Data holder for one city's air-quality row: an id, a city name, the aqi value and two Date
 * fields. It has only getters and setters, with no validation or conversion.
 */
package com.fenrito.mobile.guizhou.bean;

import java.util.Date;

public class TCurrentCity {
	private Integer id;
	private String cityname;
	/**
	 * Kept as text, so callers must parse it before any numeric comparison.
	 */
	private String aqi;
	private Date fbsj;
	private String sywrw;
	private Date cjsj;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}

	public Date getFbsj() {
		return fbsj;
	}

	public void setFbsj(Date fbsj) {
		this.fbsj = fbsj;
	}

	public String getSywrw() {
		return sywrw;
	}

	public void setSywrw(String sywrw) {
		this.sywrw = sywrw;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

}
