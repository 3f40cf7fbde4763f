package com.cn.solvetec.Util;

import java.util.HashMap;

/**
 * Process-wide settings and caches shared by the card, NFC and web-page classes.
 */
public class config {
	/** Prefix of the log tags of the card and NFC classes. */
	public static final String LOG_TAG = "Solvetec";

	/** Host name of the bank server, shown when a HTTPS host name is checked. */
	public static String hostName = "";

	/** Asset (or web resource) file name -> its text, filled once and read by the pages' JS bridges. */
	public static HashMap<String, String> assetCache = new HashMap<String, String>();

	/** Asset file name of the jQuery script that pages ask for. */
	public static String jqueryFile = "jquery.min.js";

	/** Paths on the SD card of the secure element: its directory, its file and its dynamic file. */
	public static String swpsdDirPath = null;
	public static String swpsdFilePath = null;
	public static String swpsdDynFilePath = null;
}
