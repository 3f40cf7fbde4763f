/*
 * Holds the static PBOC accelerator flag, false by default, that the handler reads and sets.
 */
package com.lorvalia.hce;

final class PbocAcceleratorSettings {

	static boolean enabled;
	private static boolean unusedCached;

	static {
		enabled = false;
	}

	public PbocAcceleratorSettings() {
	}
}
