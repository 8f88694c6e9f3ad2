// Stand-in for the host IDE's local file system: only the members this code calls.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static @NotNull LocalFileSystem getInstance() {
    return INSTANCE;
  }

  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    Path file = Path.of(path);
    return Files.exists(file) ? new VirtualFile(file) : null;
  }

  public boolean exists(@NotNull VirtualFile file) {
    return Files.exists(file.toNioPath());
  }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path file) {
    return Files.exists(file) ? new VirtualFile(file) : null;
  }

  /** Files are read from disk each time, so finding after a refresh is plain finding. */
  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path file) {
    return findFileByNioFile(file);
  }
}
