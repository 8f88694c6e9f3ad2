// Stand-in for the host IDE's OpenAPI support: only the members this code calls. The OpenAPI JSON files of a project
// (`.json` files with a top-level "openapi" field) are read with Jackson into the OpenAPI model and give the
// project's endpoints, one URL target a path and method.
package com.intellij.microservices.oas

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import java.net.URI

object OpenApiSpecifications {
  private val mapper = ObjectMapper()

  fun isSpecification(file: VirtualFile): Boolean =
    file.extension == "json" && runCatching { mapper.readTree(file.contentsToString()).has("openapi") }.getOrDefault(false)

  fun read(file: VirtualFile): OpenApiSpecification = read(mapper.readTree(file.contentsToString()))

  fun read(root: JsonNode): OpenApiSpecification {
    val paths = root.path("paths").properties().map { (path, item) ->
      OasEndpointPath(path, item.properties().mapNotNull { (method, operation) ->
        val httpMethod = OasHttpMethod.entries.find { it.methodName == method } ?: return@mapNotNull null
        val parameters = (item.path("parameters") + operation.path("parameters")).map {
          OasParameter(it.path("name").asText(), OasParameterIn.entries.first { p -> p.placeName == it.path("in").asText() },
                       it.get("schema")?.let(::schema))
        }
        val body = operation.get("requestBody")?.let { body ->
          OasRequestBody(body.path("content").properties().associate { (type, media) -> type to schema(media.path("schema")) })
        }
        OasOperation(httpMethod, parameters, body)
      })
    }
    val components = root.path("components").path("schemas").properties().associate { (name, node) -> name to schema(node) }
    return OpenApiSpecification(paths, OasComponents(components))
  }

  private fun schema(node: JsonNode): OasSchema = OasSchema(
    type = node.get("type")?.asText()?.let { type -> OasSchemaType.entries.find { it.name.equals(type, ignoreCase = true) } },
    format = node.get("format")?.asText(),
    default = node.get("default")?.let { mapper.treeToValue(it, Any::class.java) },
    items = node.get("items")?.let(::schema),
    properties = node.get("properties")?.properties()?.map { (name, property) -> OasProperty(name, schema(property)) },
    required = node.get("required")?.map { it.asText() },
    enum = node.get("enum")?.map { it.asText() },
    reference = node.get("\$ref")?.asText(),
  )

  /** The endpoints of the project's OpenAPI files. */
  fun urlTargets(project: Project): List<OpenApiUrlTargetInfo> =
    FilenameIndex.getAllFilesByExt(project, "json", ProjectScope.getContentScope(project))
      .filter(::isSpecification)
      .flatMap { urlTargets(it) }

  /** One target for each operation of the file: schemes, authorities and base path from its first server. */
  fun urlTargets(file: VirtualFile): List<OpenApiUrlTargetInfo> {
    val root = mapper.readTree(file.contentsToString())
    val specification = read(root)
    val server = root.path("servers").firstOrNull()?.path("url")?.asText()?.let(::URI)
    val schemes = server?.scheme?.let { listOf("$it://") } ?: emptyList()
    val authorities = server?.rawAuthority?.let(::listOf) ?: emptyList()
    val basePath = server?.rawPath.orEmpty().removeSuffix("/")
    return specification.paths.flatMap { path ->
      path.operations.map { operation ->
        val single = OpenApiSpecification(listOf(OasEndpointPath(path.path, listOf(operation))), specification.components)
        OpenApiUrlTargetInfo(file, single, schemes, authorities, UrlPath.fromExactString(basePath + path.path),
                             setOf(operation.method.methodName.uppercase()),
                             operation.requestBody?.content?.keys.orEmpty())
      }
    }
  }
}

/** An endpoint of an OpenAPI file, with the specification of its path and operation alone. */
class OpenApiUrlTargetInfo(
  val file: VirtualFile,
  val specification: OpenApiSpecification,
  override val schemes: List<String>,
  override val authorities: List<String>,
  override val path: UrlPath,
  override val methods: Set<String>,
  override val contentTypes: Set<String>,
) : UrlTargetInfo {
  override fun toString(): String = "${methods.joinToString()} ${path.getPresentation()}"
}
