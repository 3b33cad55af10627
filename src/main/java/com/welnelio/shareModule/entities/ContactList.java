/*
 * Serializable response holding a result, a description and an ordered list of Contact entries,
 * with list-style access methods. The list is created in the constructor and never reassigned
 * here, so methods can use it without a null check.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactList implements Serializable {
	private static final long serialVersionUID = 6289819424068813406L;
	
	public String result;
	public String description;
	private ArrayList<Contact> passengers = null;
	
	public ContactList() { 
		passengers = new ArrayList<Contact>();
	}
	
	public void addItem(Contact item){
		passengers.add(item);
	}
	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public Contact getFirstItem() {
		return passengers.get(0);
	}
	public Contact getItem(int position){
		return passengers.get(position);
	}	
	/**
	 * Returns the backing list itself, so changes made through it also change this object.
	 */
	public ArrayList<Contact> getList(){
		return passengers;
	}
	public void remove(int position){
		passengers.remove(position);
	}
	public int size(){
		return passengers.size();
	}
	public void clear(){
		passengers.clear();
	}
	
	/**
	 * Replaces the first contact with the same id. An id of 0 is treated as unset and never
	 * matches, so a contact with id 0 returns false.
	 */
	public boolean replaceById(Contact contact) {
		boolean result = false;
		if(contact == null || contact.id == 0 || passengers == null)
			return false;
		
		for (int i = 0; i < passengers.size(); i++) {
			Contact temp = passengers.get(i);
			if (contact.id == temp.id) {
				passengers.set(i, contact);
				return true;
			}

		}
		return result;
	}
	
	/**
	 * Overwrites whatever is at position; a position outside 0..size()-1 throws
	 * IndexOutOfBoundsException instead of returning false.
	 */
	public boolean replaceByPos(int position, Contact contact) {
		boolean result = false;
		if (passengers != null) {
			passengers.set(position, contact);
			result = true;
		}
		return result;
	}

}
