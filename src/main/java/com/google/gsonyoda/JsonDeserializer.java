/*
 * Declares a per-type callback turning a JsonElement into T, given a deserialization context.
 */
package com.google.gsonyoda;

import java.lang.reflect.Type;

public interface JsonDeserializer<T>
{
  T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException;
}
