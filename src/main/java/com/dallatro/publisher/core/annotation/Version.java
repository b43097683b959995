/*
 * Runtime-retained annotation for classes, interfaces and enums that carries one required int
 * value, readable reflectively.
 */
package com.dallatro.publisher.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Version {

    int value();
}
