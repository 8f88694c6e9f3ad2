// Stand-in for the host IDE's XML binding annotations: only the members this code calls.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XCollection {
  Style style() default Style.v1;

  enum Style { v1, v2 }
}
