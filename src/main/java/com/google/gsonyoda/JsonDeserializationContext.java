/*
 * Declares a generic conversion from a JsonElement to a requested Type, which may throw
 * JsonParseException.
 */
package com.google.gsonyoda;

import java.lang.reflect.Type;

public interface JsonDeserializationContext
{
  <T> T deserialize(JsonElement json, Type typeOfT)
    throws JsonParseException;
}
