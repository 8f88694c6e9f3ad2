// Stand-in for the host IDE's virtual files: only the members this code calls. A virtual file is a file on disk.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class VirtualFile {
  private final Path myPath;

  public VirtualFile(@NotNull Path path) {
    myPath = path.toAbsolutePath().normalize();
  }

  public @NotNull String getName() {
    return myPath.getFileName().toString();
  }

  public @NotNull String contentsToString() throws IOException {
    return Files.readString(myPath, StandardCharsets.UTF_8);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile && ((VirtualFile)o).myPath.equals(myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return "file://" + myPath;
  }
}
