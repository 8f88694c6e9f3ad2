// Stand-in for the host IDE's process output kinds: only the members this code calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key<?> STDOUT = new Key<>("stdout");
  Key<?> STDERR = new Key<>("stderr");
}
