// Stand-in for the host IDE's content roots: only the members this code calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

public class ContentEntry {
  private final Module myModule;

  public ContentEntry(Module module) {
    myModule = module;
  }

  /**
   * Excludes nothing here; the platform adds the folder to excluded roots.
   */
  public void addExcludeFolder(String url) {
  }

  public ContentEntry getRootModel() {
    return this;
  }

  public Module getModule() {
    return myModule;
  }
}
