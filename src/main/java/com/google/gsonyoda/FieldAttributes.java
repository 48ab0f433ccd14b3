/*
 * An empty final class with no fields or methods.
 */
package com.google.gsonyoda;

public final class FieldAttributes {
}
