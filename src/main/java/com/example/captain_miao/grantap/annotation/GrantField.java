/*
 * Runtime field annotation whose code, 666 by default, is matched against a permission request
 * code.
 */
package com.example.captain_miao.grantap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface GrantField {
    int code() default 666;
}
