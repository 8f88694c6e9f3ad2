// Stand-in for the host IDE's write actions: only the members this code calls. Write actions run inline.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableComputable;

public final class WriteAction {
  private WriteAction() {
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
