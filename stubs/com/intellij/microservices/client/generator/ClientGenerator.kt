// Stand-in for the host IDE's client code generators for OpenAPI specifications: only the members this code calls.
package com.intellij.microservices.client.generator

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ClientGenerator {
  fun getTitle(): String

  fun generate(project: Project, openApiSpecification: OpenApiSpecification): ClientExample?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ClientGenerator> = ExtensionPointName("com.intellij.microservices.clientGenerator")
  }
}

class ClientExample(val text: String, val fileExtension: String) {
  companion object {
    @JvmStatic
    fun fromFileExtension(text: String, fileExtension: String): ClientExample = ClientExample(text, fileExtension)
  }
}
