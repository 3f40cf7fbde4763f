/*
 * Wraps android.util.Log, and every method drops its message while the static level is 0, which is
 * its starting value. Any nonzero level turns on every method alike, with no ranking between
 * debug, info, warning and error.
 */
package com.cn.solvetec.Util;

import android.util.Log;

public class Logger {
    
    public static int level = 0;
    
    public static void setLevel(int level) { Logger.level = level; }

    public static void error(String tag, String message) {
	if(0 != level) {
	    Log.e(tag, message);
	}
    }
    public static void infoWithThrowable( String tag, String message, Throwable t) {
	if(0 != level) {
	    Log.i(tag, message, t);
	}
    }

    public static void info(String tag, String message) {
	if(0 != level) {
	    Log.i(tag, message);
	}
    }
    
    public static void debug(String tag, String message) {
	if(0 != level) {
	    Log.d(tag, message);
	}
    }
    
    public static void warning(String tag, String message) {
	if(0 != level) {
	    Log.w(tag, message);
	}
    }
    public static void verbose(String tag, String message) {
	if(0 != level) {
	    Log.v(tag, message);
	}
    }
}
