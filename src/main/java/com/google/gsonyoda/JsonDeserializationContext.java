package com.google.gsonyoda;

import java.lang.reflect.Type;

public abstract interface JsonDeserializationContext
{
  /**
   * Lets a deserializer hand nested elements back for default handling.
   */
  public abstract <T> T deserialize(JsonElement json, Type typeOfT)
    throws JsonParseException;
}
