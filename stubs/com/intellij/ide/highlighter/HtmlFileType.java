// Stand-in for the host IDE's HTML file type: only the members this code calls.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

public final class HtmlFileType implements FileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() {
  }

  @Override
  public String getName() {
    return "HTML";
  }

  @Override
  public String getDescription() {
    return "HTML";
  }

  @Override
  public String getDefaultExtension() {
    return "html";
  }
}
