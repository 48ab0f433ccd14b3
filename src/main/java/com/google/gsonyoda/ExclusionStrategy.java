package com.google.gsonyoda;

/**
 * A true result from either method leaves that field or class out.
 */
public abstract interface ExclusionStrategy
{
  public abstract boolean shouldSkipField(FieldAttributes fieldAttributes);
  
  public abstract boolean shouldSkipClass(Class<?> clazz);
}
