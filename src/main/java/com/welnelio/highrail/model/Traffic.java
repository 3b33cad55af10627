/*
 * Serializable bean for one delivery option with id, title, description and price, all kept as
 * strings; id can be set but not read through this class.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * @category 配送方式
 */
public class Traffic implements Serializable {

	private static final long serialVersionUID = 528549136487167546L;
	private String id;
	private String title;
	private String text;
	private String price;

	public void setId(String id) {
		this.id = id;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
