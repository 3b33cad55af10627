/*
 * Generic holder for a server reply: result code, description, spid and a typed list. desc and
 * spid can be set but not read here, and list stays null until setList.
 */
package com.welnelio.shareModule.entities;

import java.util.List;

/**
 * 服务器返回的结果集：结果码、描述、spid及数据列表
 */
public class DataSet<T> {
	private String resultCode;
	private String desc;
	private String spid;
	private List<T> list;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
