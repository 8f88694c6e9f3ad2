// Stand-in for the host IDE's not-null factory interface: only the members this code calls.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NotNullFactory<T> {
  @NotNull T create();
}
