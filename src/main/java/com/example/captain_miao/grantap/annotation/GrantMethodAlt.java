/*
 * Second method marker with its own request code, 666 by default, also read at runtime by
 * PermissionUtils.
 */
package com.example.captain_miao.grantap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface GrantMethodAlt {
    int code() default 666;
}
