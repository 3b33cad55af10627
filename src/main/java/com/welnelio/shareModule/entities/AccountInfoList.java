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

	public AccountInfo getFirstItem() {
		return this.accountList.get(0);
	}

	public AccountInfo getItem(int id) {
		return this.accountList.get(id);

	}

	public ArrayList<AccountInfo> getList() {
		return this.accountList;
	}

	public void remove(int id) {
		this.accountList.remove(id);
	}

	public int size() {
		return this.accountList.size();
	}

	public void clear() {
		this.accountList.clear();
	}
}
