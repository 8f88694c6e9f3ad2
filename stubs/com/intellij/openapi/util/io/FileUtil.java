// Stand-in for the host IDE's file utilities: only the members this code calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil extends FileUtilRt {
  public static String getNameWithoutExtension(String name) {
    return FileUtilRt.getNameWithoutExtension(name);
  }

  /** File names are compared as the file system does: with case on Linux, without elsewhere. */
  public static boolean namesEqual(String name1, String name2) {
    return System.getProperty("os.name").startsWith("Linux") ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
  }

  /** [name] with the characters that are not allowed in file names replaced by '_'. */
  public static String sanitizeFileName(String name) {
    return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
  }

  public static boolean pathsEqual(String path1, String path2) {
    return java.nio.file.Path.of(path1).normalize().equals(java.nio.file.Path.of(path2).normalize());
  }

  /** Whether [ancestor] is a parent folder of [file] (or [file] itself unless [strict]). */
  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    java.nio.file.Path a = java.nio.file.Path.of(ancestor).normalize();
    java.nio.file.Path f = java.nio.file.Path.of(file).normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }

  /** [path] with "." and ".." segments resolved. */
  public static String toCanonicalPath(String path, char separatorChar) {
    return java.nio.file.Path.of(path).normalize().toString().replace(java.io.File.separatorChar, separatorChar);
  }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    file.deleteOnExit();
    return file;
  }

  public static void writeToFile(File file, String text) throws IOException {
    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
