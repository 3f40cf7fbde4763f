/*
 * Offers three independent checks for signs of a rooted device: a shell lookup for an su binary, a
 * search for a superuser package file under the system app directory, and a look at the build
 * tags. Only the binary check goes through execCommand, which starts a process from a
 * RootCommand's argument array and collects its standard output line by line. Callers combine the
 * boolean results themselves.
 */
package com.cn.solvetec.anhui.util;

import android.os.Build;

import com.cn.solvetec.Util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/*
	 * detect if device is root by:
	 * 1/hasSuBinary(); 2/hasSuApk();  3/ Detect default rom
	 */
public class RootDetector {
	
	private final String logTag = RootDetector.class.getName();
	
	private static RootDetector instance = null;
	
	public static RootDetector getInstance() {
		if (instance != null) {
			return instance;
		} else {
			return new RootDetector();
		}
	}
	

	/**
	 * True only when the lookup printed at least one line; a failed start (null) and a run with no
	 * output both count as not found.
	 */
	public boolean hasSuBinary() {

		ArrayList<String> found = execCommand(RootCommand.check_su_binary);
		return found != null && !found.isEmpty();
	}

	public boolean hasSuApk() {
		try {
			File file = new File("/system/app" + "/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) 
		{
		}
		return false;
	}
	
	/**
	 * test-keys in the build tags marks a build signed with test keys rather than release keys.
	 */
	public boolean isTestBuild() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys"))
			return true;
		else
			return false;
	}

	public ArrayList<String> execCommand(RootCommand command) {

		Process process = null;
		BufferedWriter os = null;
		BufferedReader reader = null;
		ArrayList<String> rets = new ArrayList<String>();
		try {
			process = Runtime.getRuntime().exec(command.commands);
		} catch (Exception e) {
			// The process could not be started, so null is returned, which callers can tell apart
			// from the empty list of a run that printed nothing.
			return null;
		}

		os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream())); 
		reader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));

		
		String s;
		try {
			// Reads until end of stream; if reading fails, the lines collected so far are still
			// returned.
			while ((s = reader.readLine()) != null)
				rets.add(s);
		} 
		catch (Exception e) {
			Logger.error(logTag, "Exception:"+e.getMessage());
		}
		return rets;
	}

	/**
	 * Each constant holds the argument array that execCommand passes to Runtime.exec unchanged.
	 */
	public enum RootCommand {
		check_su_binary(new String[] { "/system/xbin/which", "" });

		String[] commands;

		RootCommand(String[] commands) {
			this.commands = commands;
		}
	}
}
