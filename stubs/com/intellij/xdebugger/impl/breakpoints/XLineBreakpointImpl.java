// Stand-in for the host IDE's debugger implementation (line breakpoints): only the members this code calls.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.impl.XSourcePositionImpl;

/**
 * Keeps only type, file and line; unlike the IDE, this stub drops the properties and temporary
 * flag passed in.
 */
public class XLineBreakpointImpl<P extends XBreakpointProperties> implements XLineBreakpoint<P> {
  private final XLineBreakpointType<P> myType;
  private final VirtualFile myFile;
  private final int myLine;

  public XLineBreakpointImpl(XLineBreakpointType<P> type, VirtualFile file, int line, P properties, boolean temporary) {
    myType = type;
    myFile = file;
    myLine = line;
  }

  @Override
  public XLineBreakpointType<P> getType() {
    return myType;
  }

  @Override
  public XSourcePosition getSourcePosition() {
    return myFile == null ? null : XSourcePositionImpl.create(myFile, myLine);
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public String getFileUrl() {
    return myFile == null ? null : myFile.getUrl();
  }

  /** Nothing is drawn here. */
  public void updateUI() {
  }
}
