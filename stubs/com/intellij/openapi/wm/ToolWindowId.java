// Stand-in for the host IDE's tool window ids: only the members this code calls.
package com.intellij.openapi.wm;

public final class ToolWindowId {
  public static final String DEBUG = "Debug";
}
