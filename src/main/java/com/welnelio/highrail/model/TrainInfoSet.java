/*
 * Wraps an ordered list of TrainInfo results, which starts empty, with first/last access;
 * setTrainLists replaces the list reference and getTrainLists returns it unchanged.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * trainInfo集合
 * 
 * 
 */
public class TrainInfoSet implements Serializable {
	private static final long serialVersionUID = -37372517928217359L;

	private ArrayList<TrainInfo> trainLists = new ArrayList<TrainInfo>();

	public ArrayList<TrainInfo> getTrainLists() {
		return trainLists;
	}

	public void setTrainLists(ArrayList<TrainInfo> trainLists) {
		this.trainLists = trainLists;
	}
	
	/**
	 * Requires at least one item; an empty list throws IndexOutOfBoundsException.
	 */
	public TrainInfo getLastTrainInfoItem(){
		return trainLists.get(trainLists.size() - 1);
	}
	
	public TrainInfo getFirstTrainInfoItem(){
		return trainLists.get(0);
	}
}
