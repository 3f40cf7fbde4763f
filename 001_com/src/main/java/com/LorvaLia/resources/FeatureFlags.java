/*
 * Declares a final class with no members, so nothing can extend it.
 */
package com.lorvalia.resources;

public final class FeatureFlags {
}
