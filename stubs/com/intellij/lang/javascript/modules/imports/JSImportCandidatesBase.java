// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.providers.JSCandidatesProcessor;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.openapi.project.Project;

import java.util.function.Consumer;

public abstract class JSImportCandidatesBase implements JSImportCandidatesProvider {
  protected final JSImportPlaceInfo myPlaceInfo;

  protected JSImportCandidatesBase(JSImportPlaceInfo placeInfo) {
    myPlaceInfo = placeInfo;
  }

  public Project getProject() {
    return myPlaceInfo.getProject();
  }

  @Override
  public abstract void processCandidates(String name, JSCandidatesProcessor processor);

  @Override
  public abstract void collectNames(Consumer<String> consumer);
}
