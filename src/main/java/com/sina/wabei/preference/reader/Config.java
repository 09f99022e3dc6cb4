/*
 * Marks a ConfigReader subclass with the file it loads; only the first path is read, and type 0
 * means an asset, 1 a raw resource.
 */
package com.sina.wabei.preference.reader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {

    /** Asset File or Resource File*/
    String[] value() default {};
    int type() default 0;
}
