/*
 * Groups the activities that share one task id, keeping each activity at most once in insertion
 * order.
 */
package com.cn.solvetec.mobileplatform.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TaskRecord {
	
	private int taskId;
	private List<Activity> activities;

	public TaskRecord(int taskId) {
		super();
		this.taskId = taskId;
		this.activities = new ArrayList<Activity>();
	}

	public int getTaskId() {
		return taskId;
	}
	
	public void addActivity(Activity activity) {
		if(!activities.contains(activity)) {
			activities.add(activity);
		}
	}
	
	/**
	 * Returns the live list, not a copy; the application's finishing loop removes from it
	 * directly.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	public void removeActivity(Activity activity) {
		if(activities.contains(activity)) {
			activities.remove(activity);
		}
	}
}
