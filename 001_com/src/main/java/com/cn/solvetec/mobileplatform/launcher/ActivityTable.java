/*
 * Maps integer indexes to activity classes: slots 0 to 8 hold ChangePassword and slot 9 holds
 * BindAccountActivity. getActivity returns null rather than throwing for any index outside 0 to 9.
 */
package com.cn.solvetec.mobileplatform.launcher;

import com.cn.solvetec.UI.BindAccountActivity;
import com.cn.solvetec.UI.ChangePassword;

import java.util.ArrayList;

public class ActivityTable {
    public static Class [] activities = {
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    ChangePassword.class,
    BindAccountActivity.class    
    };
    
    public static Class getActivity(int index)
    {
    	if (index>=activities.length || index<0) return null;
    	return activities[index];
    }

    public static ArrayList<Integer>activityIndexes = new ArrayList<Integer>();
    private static final int [] indexValues = {0,1,2,3,4,5,6,7};
    static{
    	// Adds 0 to 7, one entry per element of indexValues, so slots 8 and 9 of activities are
    	// not listed; i equals indexValues[i] here.
    	for (int i=0;i<indexValues.length;i++)
    		activityIndexes.add(i);
    }
}
