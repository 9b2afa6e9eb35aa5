// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Sends the field's value under the given parameter name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CustomEventParameter {
    String value();
}
