// Stand-in for the host IDE's package.json data: only the members this code calls.
package com.intellij.javascript.nodejs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;

/** The dependencies of a package.json file, read from disk. */
public final class PackageJsonData {
  private final JsonNode myRoot;

  private PackageJsonData(JsonNode root) {
    myRoot = root;
  }

  public static PackageJsonData getOrCreate(VirtualFile file) {
    try {
      return new PackageJsonData(new ObjectMapper().readTree(new File(file.getPath())));
    }
    catch (IOException e) {
      return new PackageJsonData(null);
    }
  }

  public boolean isDependencyOfAnyType(String name) {
    if (myRoot == null) return false;
    for (String section : new String[]{"dependencies", "devDependencies", "peerDependencies", "optionalDependencies"}) {
      if (myRoot.path(section).has(name)) return true;
    }
    return false;
  }
}
