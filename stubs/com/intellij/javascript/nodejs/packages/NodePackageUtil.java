// Stand-in for the host IDE's Node packages: only the members this code calls.
package com.intellij.javascript.nodejs.packages;

public final class NodePackageUtil {
  /** npm's rules: lower case, at most 214 characters, no leading dot or underscore, URL-safe characters. */
  public static String validateNpmPackageName(String name) {
    if (name == null || name.isEmpty()) return "Package name must not be empty";
    if (name.length() > 214) return "Package name must not be longer than 214 characters";
    if (name.startsWith(".") || name.startsWith("_")) return "Package name must not start with a dot or an underscore";
    if (!name.equals(name.toLowerCase(java.util.Locale.ROOT))) return "Package name must not contain capital letters";
    if (!name.matches("[a-z0-9._~-]+")) return "Package name contains characters that are not URL-safe";
    return null;
  }
}
