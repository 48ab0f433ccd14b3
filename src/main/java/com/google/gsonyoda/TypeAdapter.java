/*
 * An empty generic abstract class with no fields or methods.
 */
package com.google.gsonyoda;

public abstract class TypeAdapter<T> {
}
