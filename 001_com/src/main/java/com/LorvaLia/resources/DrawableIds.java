/*
 * Holds nine private static int fields, numbered in step with their values from 0x7f020000 to
 * 0x7f020008, each one greater than the last.
 */
package com.lorvalia.resources;

public final class DrawableIds {
	
	private static int drawableRes1 = 0x7f020000;
	private static int drawableRes2 = 0x7f020001;
	private static int drawableRes3 = 0x7f020002;
	private static int drawableRes4 = 0x7f020003;
	private static int drawableRes5 = 0x7f020004;
	private static int drawableRes6 = 0x7f020005;
	private static int drawableRes7 = 0x7f020006;
	private static int drawableRes8 = 0x7f020007;
	private static int drawableRes9 = 0x7f020008;

}
