// Stand-in for the host IDE's read action runner: only the members this code calls.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableComputable;

public final class ReadAction {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
