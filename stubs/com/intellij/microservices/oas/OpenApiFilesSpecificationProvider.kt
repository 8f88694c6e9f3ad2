// Stand-in for the host IDE's OpenAPI specification provider: the specification of an endpoint of an OpenAPI file is
// that file's path and operation; its request body schema, with the component schemas it refers to put in its place,
// is written to a JSON schema file.
package com.intellij.microservices.oas

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.json.JsonFileType

object OpenApiFilesSpecificationProvider : OasSpecificationProvider {
  private val mapper = ObjectMapper()

  override fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification? =
    (urlTargetInfo as? OpenApiUrlTargetInfo)?.specification

  override fun getOasSpecificationFile(urlTargetInfo: UrlTargetInfo, contentTypes: List<String>): VirtualFile? {
    val target = urlTargetInfo as? OpenApiUrlTargetInfo ?: return null
    val root = mapper.readTree(target.file.contentsToString())
    val path = target.specification.paths.single()
    val operation = root.path("paths").path(path.path).path(path.operations.single().method.methodName)
    val content = operation.path("requestBody").path("content")
    val schema = content.properties().firstOrNull { contentTypes.isEmpty() || it.key in contentTypes }?.value?.get("schema") ?: return null
    val text = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(inline(schema, root))
    return LightVirtualFile("${path.path.trim('/').replace('/', '_')}.schema.json", JsonFileType.INSTANCE, text)
  }

  private fun inline(node: JsonNode, root: JsonNode): JsonNode = when {
    node.has("\$ref") -> inline(root.at(node.get("\$ref").asText().removePrefix("#")), root)
    node is ObjectNode -> node.deepCopy().also { copy -> copy.properties().forEach { (key, value) -> copy.replace(key, inline(value, root)) } }
    node.isArray -> mapper.createArrayNode().also { array -> node.forEach { array.add(inline(it, root)) } }
    else -> node
  }
}
