// Stand-in for the host IDE's content roots: only the members this code calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.List;

public class ContentEntry {
  private final Module myModule;
  private final List<String> myExcluded = new ArrayList<>();

  public ContentEntry(Module module) {
    myModule = module;
  }

  public void addExcludeFolder(String url) {
    myExcluded.add(url);
  }

  public List<String> getExcludeFolderUrls() {
    return myExcluded;
  }

  public ContentEntry getRootModel() {
    return this;
  }

  public Module getModule() {
    return myModule;
  }
}
