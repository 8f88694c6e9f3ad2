// Stand-in for the host IDE's JSON schema providers: only the members this code calls. The JSON editor asks each
// registered provider for the schema of a JSON file.
package com.jetbrains.jsonSchema.extension

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

interface ContentAwareJsonSchemaFileProvider {
  fun getSchemaFile(psiFile: PsiFile): VirtualFile?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ContentAwareJsonSchemaFileProvider> = ExtensionPointName("JavaScript.JsonSchema.ContentAwareSchemaFileProvider")
  }
}
