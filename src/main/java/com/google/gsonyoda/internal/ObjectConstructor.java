/*
 * Declares a no-argument construct method returning a T.
 */
package com.google.gsonyoda.internal;

public interface ObjectConstructor<T>
{
  T construct();
}
