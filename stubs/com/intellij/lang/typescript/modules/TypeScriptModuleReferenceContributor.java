// Stand-in for the host IDE's TypeScript module references: only the members this code calls.
package com.intellij.lang.typescript.modules;

import com.intellij.lang.javascript.frameworks.modules.JSDefaultModuleReferenceContributor;

public class TypeScriptModuleReferenceContributor extends JSDefaultModuleReferenceContributor {
}
