/*
 * Reports whether the foreground task belongs to another package, treating the app's own package
 * and Dexter's permission screens as not another app.
 */
package com.cn.solvetec.mobileplatform.xml;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.cn.solvetec.Util.Logger;
import com.karumi.dexter.Dexter;

import java.util.List;

public class TopActivityChecker {
	private static final String tag = TopActivityChecker.class.getName();

	/**
	 * 检查是否还有别的应用显示在最上层，用以判断本应用是否显示在最上层
	 */
	public static boolean isOtherAppOnTop(Context context) {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the single most recent task, which is taken as the one on top.
		List<ActivityManager.RunningTaskInfo> appTaskList = activityManager.getRunningTasks(1);

		// Any exception here, including a null list or component, leaves the result false.
		try {
			if (!appTaskList.isEmpty()) {

				ComponentName cpn = appTaskList.get(0).topActivity;
				Logger.debug(tag, "topActivity:" + cpn.getPackageName());
				if (!cpn.getPackageName().equals(context.getPackageName())) {
					// Dexter 的权限界面不算作别的应用
					if (!cpn.getPackageName().equals(Dexter.class.getPackage().getName())) {
						flag = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
}
