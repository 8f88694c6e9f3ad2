// Stand-in for the host IDE's project templates: only the members this code calls.
package com.intellij.platform;

public interface ProjectTemplate {
  String getName();

  String getDescription();
}
