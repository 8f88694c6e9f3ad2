// Stand-in for the host IDE's TypeScript configuration: only the members this code calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

public interface TypeScriptConfig {
  VirtualFile getConfigFile();

  String jsxFactory();

  String jsxFragmentFactory();

  String jsxImportSource();

  String jsx();

  String getRawCompilerOption(String name);
}
