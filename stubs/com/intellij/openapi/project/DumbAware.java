// Stand-in for the host IDE's marker of things that work while indexing: only the members this code calls.
package com.intellij.openapi.project;

public interface DumbAware {
}
