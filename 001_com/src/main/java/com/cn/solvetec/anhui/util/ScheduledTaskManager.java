/*
 * Process-wide holder, created eagerly, for a scheduled executor with two core threads and for the
 * future of one pending timeout task, so code that schedules the timeout and code that later needs
 * it share one reference.
 */
package com.cn.solvetec.anhui.util;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ScheduledTaskManager {

	private static ScheduledTaskManager instance = new ScheduledTaskManager();

	private ScheduledFuture<?> timeoutFuture = null;
	private ScheduledThreadPoolExecutor executor = null;

	private ScheduledTaskManager() {
		executor = new ScheduledThreadPoolExecutor(2);
	}

	public static ScheduledTaskManager getInstance() {
		return instance;
	}

	/**
	 * Replaces the stored future without cancelling the previous one; cancelling is left to
	 * callers.
	 */
	public void setTimeoutFuture(ScheduledFuture<?> future) {
		timeoutFuture = future;
	}

	public ScheduledThreadPoolExecutor getExecutor() {
		return executor;
	}

	public ScheduledFuture<?> getTimeoutFuture() {
		return timeoutFuture;
	}
}
