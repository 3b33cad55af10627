/*
 * Holds one station record as strings (name, pinyin, _ID, hot, first letter) plus a boolean
 * isTitle flag; the class is Serializable and has no logic of its own.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * @category 站点对象
 * 
 * 
 */
public class Station implements Serializable {
	private static final long serialVersionUID = 5210897908890864553L;
	private String station;
	private String pinyin;
	private String _ID;
	private String hot;
	private String first_letter;
	/**
	 * Because the field is the boolean isTitle, the accessors are isTitle and setTitle, so
	 * JavaBeans-style property lookup sees the property as title.
	 */
	private boolean isTitle;

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _id) {
		this._ID = _id;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getFirst_letter() {
		return first_letter;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

}
