/*
 * An empty class with no fields or methods.
 */
package com.google.gsonyoda.stream;

public class JsonReader {
}
