/*
 * Wraps an ordered list of Traffic items with append and first/last access; getTrainLists returns
 * the live list, not a copy.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列车到站信息集合
 * 
 * 
 */
public class TrafficSet implements Serializable {
	private static final long serialVersionUID = -37372517928217359L;

	private ArrayList<Traffic> trainLists = new ArrayList<Traffic>();

	public ArrayList<Traffic> getTrainLists() {
		return trainLists;
	}

	public void setTrainLists(ArrayList<Traffic> trainLists) {
		this.trainLists = trainLists;
	}

	/**
	 * Both end accessors need a non-empty list: on an empty list, index -1 or 0 makes
	 * ArrayList.get throw.
	 */
	public Traffic getLastTrainInfoItem() {
		return trainLists.get(trainLists.size() - 1);
	}

	public Traffic getFirstTrainInfoItem() {
		return trainLists.get(0);
	}
	public void setTraffic(Traffic tf) {
		this.trainLists.add( tf);
	}
}
