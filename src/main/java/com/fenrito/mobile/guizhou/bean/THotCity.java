/*
 * Serializable bean for one hot-city row: city name, AQI and level as strings, and an int flag.
 * level can be set here but has no getter.
 */
package com.fenrito.mobile.guizhou.bean;

import java.io.Serializable;

/**
 * 热点城市（T_HOT_CITY），flag为1时在首页列表显示
 */
public class THotCity implements Serializable {
	/**
	 * Fixed value, so serialized instances stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String cityname;
	private String aqi;
	private int flag;
	private String level;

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
