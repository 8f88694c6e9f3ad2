// Stand-in for the host IDE's bundled JavaScript libraries: only the members this code calls.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/**
 * The host bundles the React typings; the stand-in's bundle is a folder (system property
 * `javascript.predefined.libraries`, default `predefined-libraries` in the temporary folder) holding `react/index.d.ts`.
 * Its PSI is built by whoever needs it (JSFileImpl over this file).
 */
public final class JSCorePredefinedLibrariesProvider {
  public static VirtualFile getReactLibraryFile() {
    Path folder = Path.of(System.getProperty("javascript.predefined.libraries",
                                             Path.of(System.getProperty("java.io.tmpdir"), "predefined-libraries").toString()));
    Path file = folder.resolve("react").resolve("index.d.ts");
    try {
      if (!Files.exists(file)) {
        Files.createDirectories(file.getParent());
        // Written empty, so unlike the host's bundled typings it declares nothing.
        Files.writeString(file, "");
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return LocalFileSystem.getInstance().findFileByPath(file.toString());
  }

  public static Set<VirtualFile> getReactPredefinedLibraryFiles() {
    return Set.of(getReactLibraryFile());
  }
}
