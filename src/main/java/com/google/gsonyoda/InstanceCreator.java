package com.google.gsonyoda;

import java.lang.reflect.Type;

public abstract interface InstanceCreator<T>
{
  /**
   * Receives the full requested type, so generic arguments are visible here.
   */
  public abstract T createInstance(Type type);
}
