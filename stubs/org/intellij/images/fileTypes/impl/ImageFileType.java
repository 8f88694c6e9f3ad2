// Stand-in for the host IDE's Image file type: only the members this code calls.
package org.intellij.images.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;

public final class ImageFileType implements FileType {
  public static final ImageFileType INSTANCE = new ImageFileType();

  private ImageFileType() {
  }

  @Override
  public String getName() {
    return "Image";
  }

  @Override
  public String getDescription() {
    return "Image";
  }

  @Override
  public String getDefaultExtension() {
    return "png";
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
