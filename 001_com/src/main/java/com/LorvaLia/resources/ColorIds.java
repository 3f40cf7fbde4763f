/*
 * Holds two private static int fields, 0x7f080000 and 0x7f080001.
 */
package com.lorvalia.resources;

public final class ColorIds {
		
	private static int colorRes1 = 0x7f080000;
	private static int colorRes2 = 0x7f080001;

}
