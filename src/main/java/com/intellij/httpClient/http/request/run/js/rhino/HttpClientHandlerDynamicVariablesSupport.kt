package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.openapi.project.Project
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject

/**
 * Makes the dynamic variables readable in scripts as `$name` (`$random.uuid` for `random.uuid`): each read computes
 * a new value. Variables that take arguments are not offered.
 */
class HttpClientHandlerDynamicVariablesSupport(
  private val project: Project,
  private val context: Context,
  private val environment: HttpRequestEnvironment,
) {
  fun addVariablesToScope(scope: ScriptableObject) {
    for (variable in HttpClientDynamicVariables.getInstance().variablesCollection.variables) {
      // Other kinds of value take arguments and are skipped.
      val compute: () -> String = when (val value = variable.value) {
        is HttpClientDynamicVariableValue.SimpleValue -> { -> value() }
        is HttpClientDynamicVariableValue.ProjectAwareValue -> { -> value(project) }
        else -> continue
      }
      // `random.uuid` gives ["$random", "uuid"]: an object `$random` with a property `uuid`.
      val path = ("$" + variable.name).split('.')
      var owner: ScriptableObject = scope
      for (segment in path.dropLast(1)) {
        // An object already there is reused, so `$random.uuid` and `$random.email` share
        // `$random`.
        owner = owner.get(segment, owner) as? ScriptableObject
                ?: NativeObject().also {
                  it.prototype = ScriptableObject.getObjectPrototype(scope)
                  owner.defineProperty(segment, it, ScriptableObject.READONLY)
                }
      }
      // A getter, so each read computes anew: two reads of `$random.uuid` differ.
      owner.defineProperty(path.last(), { compute() }, null, ScriptableObject.READONLY)
    }
  }
}
