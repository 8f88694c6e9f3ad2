// Stand-in for the host IDE's XML file type: only the members this code calls.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

public final class XmlFileType implements FileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  private XmlFileType() {
  }

  @Override
  public String getName() {
    return "XML";
  }

  @Override
  public String getDescription() {
    return "XML";
  }

  @Override
  public String getDefaultExtension() {
    return "xml";
  }
}
