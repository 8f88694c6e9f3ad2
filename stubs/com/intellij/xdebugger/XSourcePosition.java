// Stand-in for the host IDE's debugger API (source positions): only the members this code calls.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public interface XSourcePosition {
  int getLine();

  int getOffset();

  VirtualFile getFile();

  Navigatable createNavigatable(Project project);
}
