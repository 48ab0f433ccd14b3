/*
 * Declares a generic factory producing a T for a given reflected Type.
 */
package com.google.gsonyoda;

import java.lang.reflect.Type;

public interface InstanceCreator<T>
{
  T createInstance(Type type);
}
