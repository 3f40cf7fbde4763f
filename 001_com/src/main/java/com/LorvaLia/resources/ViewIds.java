/*
 * Holds twenty-one private static int fields that together cover every value from 0x7f090000 to
 * 0x7f090014 exactly once.
 */
package com.lorvalia.resources;

public final class ViewIds {
	
	/**
	 * Field numbers do not follow value order: viewRes13 holds the lowest value, viewRes18 the
	 * highest, and viewRes1 holds 0x7f090011.
	 */
	private static int viewRes1 = 0x7f090011;
	private static int viewRes2 = 0x7f09000c;
	private static int viewRes3 = 0x7f090010;
	private static int viewRes4 = 0x7f090003;
	private static int viewRes5 = 0x7f09000b;
	private static int viewRes6 = 0x7f090007;
	private static int viewRes7 = 0x7f090005;
	private static int viewRes8 = 0x7f090002;
	private static int viewRes9 = 0x7f090009;
	private static int viewRes10 = 0x7f090004;
	private static int viewRes11 = 0x7f090008;
	private static int viewRes12 = 0x7f090006;
	private static int viewRes13 = 0x7f090000;
	private static int viewRes14 = 0x7f09000a;
	private static int viewRes15 = 0x7f090001;
	private static int viewRes16 = 0x7f090012;
	private static int viewRes17 = 0x7f090013;
	private static int viewRes18 = 0x7f090014;
	private static int viewRes19 = 0x7f09000d;
	private static int viewRes20 = 0x7f09000f;
	private static int viewRes21 = 0x7f09000e;

}
