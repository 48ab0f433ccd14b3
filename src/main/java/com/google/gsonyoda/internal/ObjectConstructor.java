package com.google.gsonyoda.internal;

public abstract interface ObjectConstructor<T>
{
  /**
   * Takes no arguments, so any type information must be captured beforehand.
   */
  public abstract T construct();
}
