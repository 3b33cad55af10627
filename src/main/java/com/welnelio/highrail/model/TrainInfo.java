/*
 * Holds one train search result as strings. It has train-level fields (route ends, times, model,
 * mileage), a value for each seat and berth class with a matching status field, and a second group
 * describing a single stop along the route. The class only stores values; nothing is parsed,
 * computed or cross-checked, and any field not set stays null.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * 查询时返回的车次详细信息
 * 
 * 
 */
public class TrainInfo implements Serializable {
	/**
	 * Changing this number makes previously serialized TrainInfo objects fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7485976736829026590L;

	/**
	 * Field names start with a capital, and several differ from others only by an underscore, such
	 * as StationNo versus Station_No; using the wrong accessor reads a different, possibly unset
	 * field.
	 */
	private String StationNo;// 站序
	private String CheCi;// 车次
	private String StartStation;// 起始站
	private String EndStation;// 终点站
	private String Model;// 车型
	private String StartTime;// 开车时间
	private String EndCity;// 终点城市
	private String refno;// 参考号
	private String ArrTime;// 到站时间、到达时间
	private String Mileage;// 里程
	private String CostTime;// 耗时
	/**
	 * Each seat or berth class has a value field here and a separate status field below; the two
	 * are set independently.
	 */
	private String HardSeat;// 硬座
	private String SoftSeat;// 软座
	private String FirstSeat;// 一等
	private String SecondSeat;// 二等
	/**
	 * Hard sleeper has upper, plain and lower variants, while soft sleeper has only upper and
	 * plain, each with its own status field.
	 */
	private String HardSleeperup;// 硬卧上
	private String HardSleeper;// 硬卧
	private String HardSleeperdown;// 硬卧下
	private String SoftSleeperup;// 软卧上
	private String SoftSleeper;// 软卧
	/**
	 * SeatStat and SleepStat are separate from the per-class status fields, and no code here
	 * derives one from the others.
	 */
	private String SeatStat;// 座位状态
	private String SleepStat;// 卧铺状态
	private String HardSeatStat;// 硬座状态
	private String SoftSeatStat;// 软座状态
	private String FirstSeatStat;// 一等状态
	private String SecondSeatStat;// 二等状态
	private String HardSleeperupStat;// 硬卧上状态
	private String HardSleeperStat;// 硬卧状态
	private String HardSleeperdownStat;// 硬卧下状态
	private String SoftSleeperupStat;// 软卧上状态
	private String SoftSleeperStat;// 软卧状态
	/**
	 * This group describes a single stop: its order, name, time and distance from the departure
	 * station, and its arrival and leaving times; nothing ties it to the train-level fields, which
	 * stay null unless they are also set.
	 */
	private String Station_No;// 某途径车站的站序
	private String Name;// 某途径车站的名称
	private String YTime;// 从出发站到此站的运营时间
	private String Distance;// 从出发站到此站的运营里程
	private String Arr_Time;// 到达时间
	private String Start_Time;// 离开时间
	/**
	 * The allowed values of these two strings are not constrained here; they pass through as
	 * stored.
	 */
	private String StartStationType;
	private String EndStationType;
	public String getStationNo() {
		return StationNo;
	}

	/**
	 * The parameter is lower case and the field upper case, so the bare assignment targets the
	 * field; renaming the parameter to match the field would make it assign to itself.
	 */
	public void setStationNo(String stationNo) {
		StationNo = stationNo;
	}

	public String getCheCi() {
		return CheCi;
	}

	public void setCheCi(String cheCi) {
		CheCi = cheCi;
	}

	public String getStartStation() {
		return StartStation;
	}

	public void setStartStation(String startStation) {
		StartStation = startStation;
	}

	public String getEndStation() {
		return EndStation;
	}

	public void setEndStation(String endStation) {
		EndStation = endStation;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndCity() {
		return EndCity;
	}

	public void setEndCity(String endCity) {
		EndCity = endCity;
	}

	public String getRefno() {
		return refno;
	}

	public void setRefno(String refno) {
		this.refno = refno;
	}

	/**
	 * ArrTime is the train-level arrival field; the stop-level one is Arr_Time further down.
	 */
	public String getArrTime() {
		return ArrTime;
	}

	public void setArrTime(String arrTime) {
		ArrTime = arrTime;
	}

	public String getMileage() {
		return Mileage;
	}

	public void setMileage(String mileage) {
		Mileage = mileage;
	}

	public String getCostTime() {
		return CostTime;
	}

	public void setCostTime(String costTime) {
		CostTime = costTime;
	}

	/**
	 * Seat values are strings, so callers must parse them before any numeric comparison; an empty
	 * or non-numeric string is stored unchanged.
	 */
	public String getHardSeat() {
		return HardSeat;
	}

	public void setHardSeat(String hardSeat) {
		HardSeat = hardSeat;
	}

	public String getSoftSeat() {
		return SoftSeat;
	}

	public void setSoftSeat(String softSeat) {
		SoftSeat = softSeat;
	}

	public String getFirstSeat() {
		return FirstSeat;
	}

	public void setFirstSeat(String firstSeat) {
		FirstSeat = firstSeat;
	}

	public String getSecondSeat() {
		return SecondSeat;
	}

	public void setSecondSeat(String secondSeat) {
		SecondSeat = secondSeat;
	}

	public String getHardSleeperup() {
		return HardSleeperup;
	}

	public void setHardSleeperup(String hardSleeperup) {
		HardSleeperup = hardSleeperup;
	}

	public String getHardSleeper() {
		return HardSleeper;
	}

	public void setHardSleeper(String hardSleeper) {
		HardSleeper = hardSleeper;
	}

	public String getHardSleeperdown() {
		return HardSleeperdown;
	}

	public void setHardSleeperdown(String hardSleeperdown) {
		HardSleeperdown = hardSleeperdown;
	}

	public String getSoftSleeperup() {
		return SoftSleeperup;
	}

	public void setSoftSleeperup(String softSleeperup) {
		SoftSleeperup = softSleeperup;
	}

	public String getSoftSleeper() {
		return SoftSleeper;
	}

	public void setSoftSleeper(String softSleeper) {
		SoftSleeper = softSleeper;
	}

	public String getHardSeatStat() {
		return HardSeatStat;
	}

	public void setHardSeatStat(String hardSeatStat) {
		HardSeatStat = hardSeatStat;
	}

	public String getSoftSeatStat() {
		return SoftSeatStat;
	}

	public void setSoftSeatStat(String softSeatStat) {
		SoftSeatStat = softSeatStat;
	}

	public String getFirstSeatStat() {
		return FirstSeatStat;
	}

	public void setFirstSeatStat(String firstSeatStat) {
		FirstSeatStat = firstSeatStat;
	}

	public String getSecondSeatStat() {
		return SecondSeatStat;
	}

	public void setSecondSeatStat(String secondSeatStat) {
		SecondSeatStat = secondSeatStat;
	}

	public String getHardSleeperupStat() {
		return HardSleeperupStat;
	}

	public void setHardSleeperupStat(String hardSleeperupStat) {
		HardSleeperupStat = hardSleeperupStat;
	}

	public String getHardSleeperStat() {
		return HardSleeperStat;
	}

	public void setHardSleeperStat(String hardSleeperStat) {
		HardSleeperStat = hardSleeperStat;
	}

	public String getHardSleeperdownStat() {
		return HardSleeperdownStat;
	}

	public void setHardSleeperdownStat(String hardSleeperdownStat) {
		HardSleeperdownStat = hardSleeperdownStat;
	}

	public String getSoftSleeperupStat() {
		return SoftSleeperupStat;
	}

	public void setSoftSleeperupStat(String softSleeperupStat) {
		SoftSleeperupStat = softSleeperupStat;
	}

	public String getSoftSleeperStat() {
		return SoftSleeperStat;
	}

	public void setSoftSleeperStat(String softSleeperStat) {
		SoftSleeperStat = softSleeperStat;
	}

	/**
	 * The aggregate status accessors come after the per-class ones here, unlike the field order
	 * above; placement does not affect behaviour.
	 */
	public String getSeatStat() {
		return SeatStat;
	}

	public void setSeatStat(String seatStat) {
		SeatStat = seatStat;
	}

	public String getSleepStat() {
		return SleepStat;
	}

	public void setSleepStat(String sleepStat) {
		SleepStat = sleepStat;
	}

	public String getStation_No() {
		return Station_No;
	}

	public void setStation_No(String station_No) {
		Station_No = station_No;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * Accessor names follow the field spelling, so YTime becomes getYTime and setYTime.
	 */
	public String getYTime() {
		return YTime;
	}

	public void setYTime(String yTime) {
		YTime = yTime;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	/**
	 * Arr_Time and Start_Time are stop-level times, separate from ArrTime and StartTime above.
	 */
	public String getArr_Time() {
		return Arr_Time;
	}

	public void setArr_Time(String arr_Time) {
		Arr_Time = arr_Time;
	}

	public String getStart_Time() {
		return Start_Time;
	}

	public void setStart_Time(String start_Time) {
		Start_Time = start_Time;
	}

	public String getStartStationType() {
		return StartStationType;
	}

	public void setStartStationType(String startStationType) {
		StartStationType = startStationType;
	}

	public String getEndStationType() {
		return EndStationType;
	}

	public void setEndStationType(String endStationType) {
		EndStationType = endStationType;
	}
}
