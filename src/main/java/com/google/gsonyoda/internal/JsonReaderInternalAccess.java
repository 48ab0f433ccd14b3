/*
 * Exposes one abstract JsonReader operation through a static INSTANCE that starts null until some
 * code assigns it.
 */
package com.google.gsonyoda.internal;

import com.google.gsonyoda.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess
{
  public static JsonReaderInternalAccess INSTANCE = null;
  
  public abstract void promoteNameToValue(JsonReader reader)
    throws IOException;
}
