/*
 * Holds ten private static int fields covering every value from 0x7f060000 to 0x7f060009 exactly
 * once, though field numbers do not follow value order.
 */
package com.lorvalia.resources;

public final class DimenIds {
	
	private static int dimenRes1 = 0x7f060001;
	private static int dimenRes2 = 0x7f060002;
	private static int dimenRes3 = 0x7f060003;
	private static int dimenRes4 = 0x7f060000;
	private static int dimenRes5 = 0x7f060009;
	private static int dimenRes6 = 0x7f060007;
	private static int dimenRes7 = 0x7f060004;
	private static int dimenRes8 = 0x7f060006;
	private static int dimenRes9 = 0x7f060005;
	private static int dimenRes10 = 0x7f060008;

}
