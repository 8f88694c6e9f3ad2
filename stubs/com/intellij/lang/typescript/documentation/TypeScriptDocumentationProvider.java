// Stand-in for the host IDE's TypeScript documentation: only the members this code calls.
package com.intellij.lang.typescript.documentation;

import com.intellij.lang.documentation.DocumentationProvider;

/** TypeScript signatures and JSDoc are not rebuilt: the stand-in documents nothing. */
public class TypeScriptDocumentationProvider implements DocumentationProvider {
}
