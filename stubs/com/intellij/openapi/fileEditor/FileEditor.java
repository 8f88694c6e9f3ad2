// Stand-in for the host IDE's file editors: only the members this code calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditor extends Disposable {
  VirtualFile getFile();
}
