package com.google.gsonyoda;

import java.lang.reflect.Type;

public abstract interface JsonSerializationContext
{
  public abstract JsonElement serialize(Object src);
  
  /**
   * Pass typeOfSrc when the runtime class would lose generic type arguments.
   */
  public abstract JsonElement serialize(Object src, Type typeOfSrc);
}
