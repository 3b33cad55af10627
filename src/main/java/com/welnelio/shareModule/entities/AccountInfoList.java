/*
 * Serializable response wrapper that pairs result and description strings with an ordered list of
 * account records, which are added, read and removed by index through thin delegating methods.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountInfoList implements Serializable {
	private static final long serialVersionUID = -926482486374057375L;
	public String result;
	public String description;
	private ArrayList<AccountInfo> accountList;

	public AccountInfoList() {
		super();
		this.accountList = new ArrayList<AccountInfo>();
	}

	public void addItem(AccountInfo item) {
		this.accountList.add(item);
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public AccountInfo getFirstItem() {
		return this.accountList.get(0);
	}

	public AccountInfo getItem(int position) {
		return this.accountList.get(position);

	}

	/**
	 * Returns the live internal list, so changes made through it affect this object.
	 */
	public ArrayList<AccountInfo> getList() {
		return this.accountList;
	}

	public void remove(int position) {
		this.accountList.remove(position);
	}

	public int size() {
		return this.accountList.size();
	}

	public void clear() {
		this.accountList.clear();
	}
}
