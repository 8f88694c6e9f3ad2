// Stand-in for the host IDE's Node packages: only the members this code calls.
package com.intellij.javascript.nodejs.util;

import com.intellij.util.text.SemVer;

public class NodePackage {
  private final String myPath;
  private final SemVer myVersion;

  public NodePackage(String path, SemVer version) {
    myPath = path;
    myVersion = version;
  }

  public String getSystemDependentPath() {
    return myPath;
  }

  public SemVer getVersion() {
    return myVersion;
  }
}
