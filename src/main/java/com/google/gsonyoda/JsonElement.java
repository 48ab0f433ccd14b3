/*
 * An empty abstract class with no fields or methods.
 */
package com.google.gsonyoda;

public abstract class JsonElement {
}
