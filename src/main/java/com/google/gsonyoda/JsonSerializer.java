package com.google.gsonyoda;

import java.lang.reflect.Type;

public abstract interface JsonSerializer<T>
{
  /**
   * typeOfSrc may be more specific than src.getClass() for generic values.
   */
  public abstract JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
