/*
 * Enumerates the ten kinds of token a JSON stream reader can report.
 */
package com.google.gsonyoda.stream;

public enum JsonToken
{
  BEGIN_ARRAY, 
  END_ARRAY, 
  BEGIN_OBJECT, 
  END_OBJECT, 
  NAME, 
  STRING, 
  NUMBER, 
  BOOLEAN, 
  NULL, 
  END_DOCUMENT
}
