/*
 * Stand-in for Gson's field-name annotation under the obfuscated name that the DraraTix SDK's
 * models use (Gson's @SerializedName): the JSON key of a field. The builder f reads it.
 */
package com.google.b.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c_2 {
    String a();
}
