// Stand-in for the host IDE's debugger implementation (source positions): only the members this code calls.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.xdebugger.XSourcePosition;

public final class XSourcePositionImpl implements XSourcePosition {
  private final VirtualFile myFile;
  private final int myLine;
  private final int myOffset;

  private XSourcePositionImpl(VirtualFile file, int line, int offset) {
    myFile = file;
    myLine = line;
    myOffset = offset;
  }

  /** A position at the start of [line]; its offset is found in the file's text when the file can be read. */
  public static XSourcePositionImpl create(VirtualFile file, int line) {
    // A null file throws here, unlike the IDE's create, which returns null.
    String text = text(file);
    int offset = 0;
    for (int i = 0, l = 0; text != null && l < line && i < text.length(); i++) {
      if (text.charAt(i) == '\n' && ++l == line) offset = i + 1;
    }
    return new XSourcePositionImpl(file, line, offset);
  }

  /** The position at [offset]; its line is found in the file's text when the file can be read. */
  public static XSourcePositionImpl createByOffset(VirtualFile file, int offset) {
    String text = text(file);
    int line = 0;
    for (int i = 0; text != null && i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return new XSourcePositionImpl(file, line, offset);
  }

  private static String text(VirtualFile file) {
    try {
      return file.isValid() ? file.contentsToString() : null;
    }
    catch (java.io.IOException e) {
      return null;
    }
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public int getOffset() {
    return myOffset;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public Navigatable createNavigatable(Project project) {
    return XDebuggerUtilImpl.createNavigatable(project, this);
  }
}
