// Stand-in for the host IDE's list of run configurations, as its implementation: only the members this code calls.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.openapi.project.Project;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class RunManagerImpl extends RunManager {
  public static RunManagerImpl getInstanceImpl(Project project) {
    return (RunManagerImpl)RunManager.getInstance(project);
  }
}
