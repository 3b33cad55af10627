/*
 * Mutable bean for one announcement from the server: result code, title, text, display fields and
 * an optional loaded Drawable. Fields start null and are filled through setters. trainNum,
 * updatetime and img can be set but have no getters in this class.
 */
package com.welnelio.highrail.model;

import android.graphics.drawable.Drawable;

/**
 * @category 公告
 */
public class CallBoard {

	private String resultCode;
	private String title;
	private String text;
	private String timedesc;
	private String trainNum;
	private String updatetime;
	private String version;
	/**
	 * imgUrl holds the image location as text while img holds a Drawable; setting one does not
	 * change the other.
	 */
	private String imgUrl;
	private String paydelay;
	private String otherdesc;
	private Drawable img;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTimedesc() {
		return timedesc;
	}

	public void setTimedesc(String timedesc) {
		this.timedesc = timedesc;
	}

	public void setTrainNum(String trainNum) {
		this.trainNum = trainNum;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPaydelay() {
		return paydelay;
	}

	public void setPaydelay(String paydelay) {
		this.paydelay = paydelay;
	}

	public String getOtherdesc() {
		return otherdesc;
	}

	public void setOtherdesc(String otherdesc) {
		this.otherdesc = otherdesc;
	}

	public void setImg(Drawable img) {
		this.img = img;
	}
}
