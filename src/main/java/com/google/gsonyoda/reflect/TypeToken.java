/*
 * An empty generic class with no fields or methods.
 */
package com.google.gsonyoda.reflect;

public class TypeToken<T> {
}
