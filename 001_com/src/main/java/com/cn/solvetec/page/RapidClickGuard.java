/*
 * Reports whether a call comes less than 800 ms after the last accepted call, using one static
 * timestamp shared by all callers.
 */
package com.cn.solvetec.page;

public class RapidClickGuard {

	private static long lastCallTime = 0;

	// 800ms内重复调用视为快速点击
	public static boolean	isRapidClick(){
		long currentTimes = System.currentTimeMillis();
		long distance = currentTimes - RapidClickGuard.lastCallTime;
		if(0 < distance && distance < 800){
			return true;
		}
		// Only accepted calls move the timestamp. With an accepted call at 1000, a call at 1500 is
		// rapid and a call at 1900 (900 ms later) is accepted.
		RapidClickGuard.lastCallTime = currentTimes;
		return false;
	}
}
