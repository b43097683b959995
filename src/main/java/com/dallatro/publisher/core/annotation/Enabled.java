/*
 * Runtime-retained field annotation with a flag defaulting to true; MessageTypes treats any code
 * field without it as disabled.
 */
package com.dallatro.publisher.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Enabled {
    boolean enabled() default true;
}
