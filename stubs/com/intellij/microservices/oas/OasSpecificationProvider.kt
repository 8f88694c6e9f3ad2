// Stand-in for the host IDE's OpenAPI specification providers: only the members this code calls. The stand-in host
// provides one itself (OpenApiFilesSpecificationProvider) for the endpoints of the project's OpenAPI files.
package com.intellij.microservices.oas

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

interface OasSpecificationProvider {
  fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification?

  /** A JSON schema file for the request body of [urlTargetInfo] (of one of [contentTypes], or any when empty). */
  fun getOasSpecificationFile(urlTargetInfo: UrlTargetInfo, contentTypes: List<String>): VirtualFile?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<OasSpecificationProvider> =
      ExtensionPointName("com.intellij.microservices.oasSpecificationProvider", listOf(OpenApiFilesSpecificationProvider))

    fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.getOasSpecification(urlTargetInfo) }
  }
}
