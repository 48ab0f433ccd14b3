/*
 * An unchecked exception type with no constructors of its own.
 */
package com.google.gsonyoda;

public class JsonParseException extends RuntimeException {
}
