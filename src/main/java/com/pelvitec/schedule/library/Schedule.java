/*
 * A Serializable record of one scheduled activity, with each calendar and time part stored as its
 * own string that ScheduleService fills in from server text. Fields are package-private and are
 * read and written through plain getters and setters. No method checks or converts a value, so any
 * link between fields, such as pinned and pinCode, holds only because the calling code keeps it.
 */
package com.pelvitec.schedule.library;

import java.io.Serializable;

public class Schedule implements Serializable {
	/**
	 * Server id. ScheduleService sends it as the key in every request that concerns a single
	 * schedule.
	 */
	String id;
	String name;
	String description;
	/**
	 * When ScheduleService fills this from a yyyy-MM-dd value, it holds only the two-digit day,
	 * and month and year hold the other parts. If the value cannot be parsed, the whole input
	 * string ends up here.
	 */
	String date;
	String month;
	String year;
	String endTime;
	String endDate;
	/**
	 * Two-digit start hour taken from an HH:mm time, with the minutes held in minute.
	 */
	String hour;
	String minute;
	/**
	 * The duration is split the same way as the start time, so "01:45" gives "01" here and "45" in
	 * durationMinute.
	 */
	String durationHour;
	String durationMinute;
	/**
	 * The server's "datastatus" value. fetchSchedule stores "Active" when that value is empty.
	 */
	String status;
	String updated;
	String created;
	/**
	 * ScheduleService sets this to false on every entry that insertSchedule builds.
	 */
	boolean checked;
	/**
	 * insertSchedule and fetchSchedule keep this in step with pinCode, true exactly when the code
	 * is non-empty. setPinCode itself does not change it.
	 */
	boolean pinned;
	String pinCode;
	int sortOrder;
	int priority;
	long timestamp;
	String category;
	String location;
	String note;

	/**
	 * Both builders in ScheduleService set this from ActivityKind.activity.
	 */
	int activityId;

	public Schedule() {
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}


	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getActivityId() {
		return activityId;
	}


	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getSortOrder() {
		return sortOrder;
	}


	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMonth() {
		return month;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYear() {
		return year;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated() {
		return created;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDurationHour(String durationHour) {
		this.durationHour = durationHour;
	}

	public String getDurationHour() {
		return durationHour;
	}

	public void setDurationMinute(String durationMinute) {
		this.durationMinute = durationMinute;
	}

	public String getDurationMinute() {
		return durationMinute;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getHour() {
		return hour;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getMinute() {
		return minute;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getUpdated() {
		return updated;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

}
