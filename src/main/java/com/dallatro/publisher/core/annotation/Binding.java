/*
 * Runtime-retained field annotation naming a class, which MessageTypes reads reflectively to map a
 * message code to a packet type.
 */
package com.dallatro.publisher.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Binding {
    Class<?> type();
}
