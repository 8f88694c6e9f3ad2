// Stand-in for the host IDE's package.json lookup: only the members this code calls.
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.function.Function;

public final class PackageJsonUtil {
  /** The first non-null answer for the package.json files of the file's folder and its parents, nearest first. */
  public static <T> T processUpPackageJsonFilesAndFindFirst(Project project, VirtualFile file, Function<VirtualFile, T> processor) {
    for (File folder = new File(file.getPath()).getParentFile(); folder != null; folder = folder.getParentFile()) {
      File packageJson = new File(folder, "package.json");
      if (packageJson.isFile()) {
        T result = processor.apply(LocalFileSystem.getInstance().findFileByPath(packageJson.getPath()));
        if (result != null) return result;
      }
    }
    return null;
  }
}
