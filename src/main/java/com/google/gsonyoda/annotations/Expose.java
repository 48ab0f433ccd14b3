/*
 * Marks fields with a runtime-visible annotation carrying two independent flags, serialize and
 * deserialize, each true when omitted.
 */
package com.google.gsonyoda.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Documented
public @interface Expose
{
  boolean serialize() default true;
  
  boolean deserialize() default true;
}
