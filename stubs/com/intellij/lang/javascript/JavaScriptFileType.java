// Stand-in for the host IDE's JavaScript file type: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

public final class JavaScriptFileType implements FileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  @Override
  public String getName() {
    return "JavaScript";
  }

  @Override
  public String getDescription() {
    return "JavaScript";
  }

  @Override
  public String getDefaultExtension() {
    return "js";
  }
}
