/*
 * Declares a final class with no declared fields, methods or constructors.
 */
package com.lorvalia.resources;

public final class ReservedIds {

}
