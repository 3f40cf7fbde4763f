/*
 * Holds one private static int field set to a fixed hexadecimal value.
 */
package com.lorvalia.resources;

public final class ArrayIds {
	
	private static int arrayRes1 = 0x7f040000;

}
