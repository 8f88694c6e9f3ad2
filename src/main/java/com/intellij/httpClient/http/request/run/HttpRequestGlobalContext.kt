/*
 * Global variables live in a concurrent map. Each request for an environment context copies them
 * into a new JSON object of public values and pairs it with an empty second object.
 */
package com.intellij.httpClient.http.request.run

import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.intellij.httpClient.http.request.substitution.HttpDynamicVariableProvider
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext
import com.intellij.httpClient.http.request.variables.HttpVariableJsonProvider
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/**
 * Variables that response handler scripts set with client.global.set: they live as long as the project and are
 * seen by every request after.
 */
@Service(Service.Level.PROJECT)
class HttpRequestGlobalContext : HttpVariableJsonProvider {
  /**
   * One map per project, since the service is project-level.
   */
  val global: HttpClientVariables = HttpClientVariables()

  override fun getHttpClientEnvContext(existingEnv: HttpClientEnvContext,
                                       validateVariables: Boolean,
                                       dynamicVariableProvider: HttpDynamicVariableProvider): HttpClientEnvContext {
    // A snapshot taken at call time, so later sets do not change a context already returned.
    val public = JsonNodeFactory.instance.objectNode()
    global.allVars.forEach { (name, value) -> public.put(name, value) }
    return HttpClientEnvContext(public, JsonNodeFactory.instance.objectNode())
  }

  /** The names of the global variables. */
  fun getAllVariables(): Set<String> = global.allVars.keys

  class HttpClientVariables {
    /**
     * ConcurrentHashMap allows sets and reads from several threads, and rejects null names and
     * values.
     */
    val allVars: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * Setting a name that already exists overwrites its value.
     */
    operator fun set(name: String, value: String) {
      allVars[name] = value
    }

    fun clearAll() = allVars.clear()

    /**
     * The map's own form, e.g. {host=a}.
     */
    override fun toString(): String = allVars.toString()
  }

  companion object {
    /**
     * The single instance held by the project.
     */
    @JvmStatic
    fun getInstance(project: Project): HttpRequestGlobalContext = project.getService(HttpRequestGlobalContext::class.java)
  }
}
