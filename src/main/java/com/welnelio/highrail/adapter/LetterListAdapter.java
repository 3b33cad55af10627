/*
 * Base adapter for a list of Station entries. Count and items come straight from the list, and the
 * row id is the position. Every row view is handed to the subclass's setTheView.
 */
package com.welnelio.highrail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnelio.highrail.model.Station;

import java.util.ArrayList;

public abstract class LetterListAdapter extends BaseAdapter {

	ArrayList<Station> mCitylist;
	
	Activity mActivity;

	public LetterListAdapter() {
		
	}
	
	public LetterListAdapter(Activity activity,ArrayList<Station> citylist) {
		mCitylist = citylist;
		mActivity = activity;
	}
	
	@Override
	public int getCount() {

		return mCitylist.size();
	}

	@Override
	public Object getItem(int index) {

		return mCitylist.get(index);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		return setTheView(index, view, parent);
	}

	/**
	 * Subclasses build or reuse the row view for index here, and getView returns the result
	 * unchanged.
	 */
	public abstract View setTheView(int index, View view, ViewGroup parent);

}
