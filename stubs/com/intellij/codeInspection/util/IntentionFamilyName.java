// Stand-in for the host IDE's localization annotations of intention families: only the members this code calls.
package com.intellij.codeInspection.util;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE})
public @interface IntentionFamilyName {
}
