/*
 * Declares two boolean checks: one per field's attributes, one per class.
 */
package com.google.gsonyoda;

public interface ExclusionStrategy
{
  boolean shouldSkipField(FieldAttributes fieldAttributes);
  
  boolean shouldSkipClass(Class<?> clazz);
}
