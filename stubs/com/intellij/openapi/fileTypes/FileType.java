// Stand-in for the host IDE's file types: only the members this code calls.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;
import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface FileType {
  @NotNull String getName();

  @NotNull String getDescription();

  @NotNull String getDefaultExtension();

  default boolean isBinary() {
    return false;
  }

  default @Nullable Icon getIcon() {
    return null;
  }
}
