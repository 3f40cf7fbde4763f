/*
 * Holds two private static int fields, 0x7f030000 and 0x7f030001, in order.
 */
package com.lorvalia.resources;

public final class LayoutIds {
	
	private static int layoutRes1 = 0x7f030000;
	private static int layoutRes2 = 0x7f030001;

}
