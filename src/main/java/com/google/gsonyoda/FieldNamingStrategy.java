package com.google.gsonyoda;

import java.lang.reflect.Field;

public abstract interface FieldNamingStrategy
{
  /**
   * Returns the JSON member name to use for the given field.
   */
  public abstract String translateName(Field field);
}
