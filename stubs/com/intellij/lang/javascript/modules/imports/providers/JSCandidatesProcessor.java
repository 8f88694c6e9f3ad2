// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.imports.JSImportCandidate;

public interface JSCandidatesProcessor {
  void processCandidate(JSImportCandidate candidate);
}
