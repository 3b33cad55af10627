/*
 * Serializable response holding a result, a description and an ordered list of PostalInfo
 * addresses, with list-style accessors over a list created in the constructor.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class PostalInfoList implements Serializable {
	private static final long serialVersionUID = 6289819424068813406L;
	
	public String result;
	public String description;
	private ArrayList<PostalInfo> postals = null;
	
	public PostalInfoList() { 
		postals = new ArrayList<PostalInfo>();
	}
	
	public void addItem(PostalInfo item){
		postals.add(item);
	}
	/**
	 * Throws IndexOutOfBoundsException on an empty list.
	 */
	public PostalInfo getFirstItem() {
		return postals.get(0);
	}
	public PostalInfo getItem(int position){
		return postals.get(position);
	}	
	/**
	 * Returns the backing list itself rather than a copy, so edits through it change this object.
	 */
	public ArrayList<PostalInfo> getList(){
		return postals;
	}
	public void remove(int position){
		postals.remove(position);
	}
	public int size(){
		return postals.size();
	}
	public void clear(){
		postals.clear();
	}

}
