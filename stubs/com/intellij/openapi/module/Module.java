// Stand-in for the host IDE's module: only the members this code calls.
package com.intellij.openapi.module;

public interface Module {
  com.intellij.openapi.project.Project getProject();
}
