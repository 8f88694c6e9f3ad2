// Stand-in for the host IDE's SVG file type: only the members this code calls.
package org.intellij.images.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;

public final class SvgFileType implements FileType {
  public static final SvgFileType INSTANCE = new SvgFileType();

  private SvgFileType() {
  }

  @Override
  public String getName() {
    return "SVG";
  }

  @Override
  public String getDescription() {
    return "SVG";
  }

  @Override
  public String getDefaultExtension() {
    return "svg";
  }

  @Override
  public boolean isBinary() {
    // True in this stub, unlike the IDE's SVG type, which is an XML text type and not binary.
    return true;
  }
}
