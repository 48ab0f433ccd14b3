/*
 * Declares a per-type callback turning a T into a JsonElement, given a serialization context.
 */
package com.google.gsonyoda;

import java.lang.reflect.Type;

public interface JsonSerializer<T>
{
  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
