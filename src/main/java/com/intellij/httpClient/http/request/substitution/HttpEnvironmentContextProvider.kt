/*
 * Resolves a variable name as a JSON path against merged public and private variables, and builds
 * those merged variables from an ordered list of providers. HttpEnvironmentContextProvider folds
 * its providers into one HttpClientEnvContext with merge, and it does this again on every read of
 * context. tryToFindVariableSubstitution searches the private object first and then the public
 * one. find turns the node it locates into a single-value or list substitution info. Any failure
 * while evaluating the path is logged at debug level and treated as not found.
 */
package com.intellij.httpClient.http.request.substitution

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpVariableNameInfo
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext
import com.intellij.httpClient.http.request.variables.HttpListVariableSubstitutionInfo
import com.intellij.httpClient.http.request.variables.HttpSingleVariableSubstitutionInfo
import com.intellij.httpClient.http.request.variables.HttpVariableJsonProvider
import com.intellij.httpClient.http.request.variables.HttpVariableSubstitutionInfo
import com.intellij.openapi.diagnostic.Logger
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.Option
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider

/**
 * Returns new objects and leaves previous untouched. Each name that context sets ends up only on
 * the side where context put it. If context has a name on both sides, private wins, because its
 * loop runs second and removes the name from public. Example: previous public {a:1} and context
 * private {a:2} give public {} and private {a:2}.
 */
private fun merge(previous: HttpClientEnvContext, context: HttpClientEnvContext): HttpClientEnvContext {
  // The copies matter because previous is the accumulator that earlier providers were handed, and
  // it must not change under them.
  val mergedPrivate = previous.private.deepCopy()
  val mergedPublic = previous.public.deepCopy()

  context.public.fields().forEach {
    mergedPublic.set<JsonNode?>(it.key, it.value)
    mergedPrivate.remove(it.key)
  }

  context.private.fields().forEach {
    mergedPublic.remove(it.key)
    mergedPrivate.set<JsonNode?>(it.key, it.value)
  }

  return HttpClientEnvContext(mergedPublic, mergedPrivate)
}

fun tryToFindVariableSubstitution(
  variableNameInfo: HttpVariableNameInfo,
  envContext: HttpClientEnvContext
): HttpVariableSubstitutionInfo? {
  // The Jackson providers make reads return JsonNode, which matches the read<JsonNode> in find.
  val simpleConfiguration = Configuration
    .defaultConfiguration()
    .jsonProvider(JacksonJsonNodeJsonProvider())
    .mappingProvider(JacksonMappingProvider())

  // A private variable shadows a public one with the same name, and the result records which side
  // it came from.
  return find(
              node = envContext.private,
              variableNameInfo = variableNameInfo,
              configuration = simpleConfiguration,
              isPrivate = true
            ) ?: find(
              node = envContext.public,
              variableNameInfo = variableNameInfo,
              configuration = simpleConfiguration,
              isPrivate = false
            )
}

private fun find(node: JsonNode,
                 variableNameInfo: HttpVariableNameInfo,
                 configuration: Configuration,
                 isPrivate: Boolean = false): HttpVariableSubstitutionInfo? {
  try {
    val context = JsonPath.using(configuration).parse(node)
    val result = context.read<JsonNode>(variableNameInfo.name)
    return when {
      result.isNull -> {
        // Tell an explicit null value apart from a path that does not exist
        val contextAsPath = JsonPath.using(Configuration.builder().options(Option.AS_PATH_LIST).build()).parse(node.toPrettyString())
        // The deep scan lists the path of every member and element in the document.
        val allPaths = contextAsPath.read<List<String>>("$..*")
        // The compiled path is in the same bracket form as the listed paths, so contains compares
        // like with like. For example, with {"a":{"b":null}} and the name a.b, the path
        // $['a']['b'] is listed, so the result is the text "null".
        val pathWithoutDollar = JsonPath.compile(variableNameInfo.name).getPath()
        if (allPaths.contains(pathWithoutDollar)) {
          HttpSingleVariableSubstitutionInfo(variableNameInfo, isPrivate, "null")
        }
        else {
          null
        }
      }
      // Each element is converted on its own, so an element that is an object becomes its
      // pretty-printed JSON text.
      result is ArrayNode -> HttpListVariableSubstitutionInfo(
        variableNameInfo,
        isPrivate,
        result.map { it.asString() }
      )
      else -> HttpSingleVariableSubstitutionInfo(
        variableNameInfo,
        isPrivate,
        result.asString()
      )
    }
  }
  catch (e: Exception) {
    // Any exception, including one from an unparsable or missing path, ends in null, which lets
    // the private lookup fall back to the public one.
    Logger.getInstance(HttpEnvironmentContextProvider::class.java).debug("Could not process jsonPath: $variableNameInfo, failed: ${e.message}")
    return null
  }
}

/**
 * Scalars give their plain text, so a TextNode has no quotes. Objects and arrays give
 * pretty-printed JSON over several lines.
 */
private fun JsonNode.asString(): String {
  return when (this) {
    is TextNode -> this.asText()
    is NumericNode -> this.asText()
    is BooleanNode -> this.asText()
    else -> this.toPrettyString()
  }
}

/**
 * Builds the variables one substitution sees: each provider in order gets what the ones before it gave, and its
 * result is merged over them, so a later provider wins for the same name.
 */
class HttpEnvironmentContextProvider(
  val providers: List<HttpVariableJsonProvider>,
  val validateVariables: Boolean,
  val environment: HttpRequestEnvironment,
  ignoreDynamicVariables: Boolean,
) {
  /**
   * The leading $ is removed, the expression is parsed as a dynamic variable in the project, and
   * the result is computed against environment. A null project or an unparsable expression gives
   * null.
   */
  val dynamicVariableProvider: HttpDynamicVariableProvider =
    if (ignoreDynamicVariables) emptyHttpDynamicVariableProvider()
    else HttpDynamicVariableProvider { expression, project, _ ->
      project?.let { HttpRequestPsiFactory.createDynamicVariable(it, expression.removePrefix("$")) }?.dynamicVariableExpr
        ?.let { HttpClientDynamicVariables.computeDynamicVariable(environment, validateVariables, it) }
    }

  /**
   * Because this is a getter, every read runs all providers again. Each provider sees what the
   * earlier ones built, and its own result is merged over that.
   */
  val context: HttpClientEnvContext
    get() = providers.fold(HttpClientEnvContext()) { acc, provider ->
      merge(acc, provider.getHttpClientEnvContext(acc, validateVariables, dynamicVariableProvider))
    }
}
