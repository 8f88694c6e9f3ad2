// Stand-in for the host IDE's file type registry: only the members this code calls. A file's type comes from its name.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public final class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return FileTypeManager.getInstance().getFileTypeByFileName(file.getName()) == type;
  }
}
