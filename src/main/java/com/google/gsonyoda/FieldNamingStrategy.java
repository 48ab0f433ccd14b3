/*
 * Declares a single mapping from a reflected Field to a String name.
 */
package com.google.gsonyoda;

import java.lang.reflect.Field;

public interface FieldNamingStrategy
{
  String translateName(Field field);
}
