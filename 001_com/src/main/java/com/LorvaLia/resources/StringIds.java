/*
 * Holds two private static int fields, 0x7f050000 and 0x7f050001, in order.
 */
package com.lorvalia.resources;

public final class StringIds {
	
	private static int stringRes1 = 0x7f050000;
	private static int stringRes2 = 0x7f050001;

}
