// Stand-in for the host IDE's intention annotations: only the members this code calls.
package com.intellij.codeInspection.util;

public @interface IntentionName {
}
