/*
 * Holds a single private static boolean flag that starts as true.
 */
package com.lorvalia.resources;

public final class HceState {
	
	private static boolean enabled = true;
}
