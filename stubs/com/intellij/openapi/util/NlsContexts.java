// Stand-in for the host IDE's localization context annotations: only the members this code calls.
package com.intellij.openapi.util;

public final class NlsContexts {
  public @interface DialogMessage {}
}
