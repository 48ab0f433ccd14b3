package com.google.gsonyoda;

import java.lang.reflect.Type;

public abstract interface JsonDeserializer<T>
{
  /**
   * Throws JsonParseException when json cannot be turned into typeOfT.
   */
  public abstract T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException;
}
