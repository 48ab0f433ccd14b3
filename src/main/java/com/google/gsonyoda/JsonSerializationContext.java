/*
 * Declares conversion of any object to a JsonElement, with or without an explicit source Type.
 */
package com.google.gsonyoda;

import java.lang.reflect.Type;

public interface JsonSerializationContext
{
  JsonElement serialize(Object src);
  
  JsonElement serialize(Object src, Type typeOfSrc);
}
