// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.function.Consumer;

public interface JSImportCandidatesProvider {
  interface CandidatesFactory {
    ExtensionPointName<CandidatesFactory> EP_NAME = ExtensionPointName.create("JavaScript.importCandidatesFactory");

    JSImportCandidatesProvider createProvider(JSImportPlaceInfo placeInfo);
  }

  void processCandidates(String name, JSCandidatesProcessor processor);

  void collectNames(Consumer<String> consumer);
}
