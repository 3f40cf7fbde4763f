/*
 * Holds two private static int fields, 0x7f070000 and 0x7f070001, in order.
 */
package com.lorvalia.resources;

public final class MenuIds {
	private static int menuRes1 = 0x7f070000;
	private static int menuRes2 = 0x7f070001;

}
