/*
 * Declares a factory returning a TypeAdapter for a TypeToken, given the Gson instance.
 */
package com.google.gsonyoda;

import com.google.gsonyoda.reflect.TypeToken;

public interface TypeAdapterFactory
{
  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken);
}
