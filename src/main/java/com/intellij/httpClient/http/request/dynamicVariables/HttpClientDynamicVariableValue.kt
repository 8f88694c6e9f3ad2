/*
 * A variable's value is one of three kinds: a plain supplier, a supplier that is given the
 * project, or a function with typed overloadings. For a function, execute takes each argument's
 * parsed value and runs the first overloading whose signature accepts those values, passing it a
 * FunctionContext. An argument without a value, or a shape no overloading fits, gives
 * WrongArguments. parameterValue turns a written argument into an Integer, Float or Str.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableArg
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableArgs
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

/**
 * How a dynamic variable gets its value: computed from nothing, from the project, or from arguments.
 */
sealed class HttpClientDynamicVariableValue {
  /**
   * compute runs on every invoke; nothing is cached.
   */
  class SimpleValue(private val compute: () -> String) : HttpClientDynamicVariableValue() {
    operator fun invoke(): String = compute()
  }

  class ProjectAwareValue(private val compute: (Project) -> String) : HttpClientDynamicVariableValue() {
    operator fun invoke(project: Project): String = compute(project)
  }

  /**
   * A variable called with arguments, `{{$name(1, "a")}}`; each overloading is tried by its number and types of
   * parameters. An integer argument also fits a FLOAT parameter.
   */
  class FunctionValue(val overloadingList: List<Overloading>) : HttpClientDynamicVariableValue() {
    /**
     * Wraps a single signature and body into a one-element overloading list.
     */
    constructor(signature: Array<Parameter>, body: (FunctionContext, List<ParameterValue>) -> String)
      : this(listOf(Overloading(signature.toList(), body)))

    /**
     * The body is a lambda with FunctionContext as its receiver; Kotlin lets it stand where a
     * two-argument function is expected.
     */
    constructor(parameter: Parameter, body: FunctionContext.(List<ParameterValue>) -> String)
      : this(listOf(Overloading(listOf(parameter), body)))

    class FunctionContext(val environment: HttpRequestExecutionEnvironment, val invalidVariableAware: Boolean, val project: Project)

    class Overloading(val signature: List<Parameter>, private val body: (FunctionContext, List<ParameterValue>) -> String) {
      fun tryExecute(context: FunctionContext, values: List<ParameterValue>): String = body(context, values)

      // The argument count must match exactly, so a two-parameter overloading rejects three
      // values. A FLOAT slot only checks "not a string".
      fun accepts(values: List<ParameterValue>): Boolean =
        signature.size == values.size && signature.zip(values).all { (parameter, value) ->
          when (parameter.type) {
            ParameterType.INTEGER -> value is ParameterValue.Integer
            ParameterType.FLOAT -> value !is ParameterValue.Str
            ParameterType.STRING -> value is ParameterValue.Str
          }
        }
    }

    sealed class Result {
      class Success(val result: String) : Result()
      object WrongArguments : Result()
    }

    fun execute(context: FunctionContext, args: HttpDynamicVariableArgs?): Result {
      // The non-local return leaves execute as soon as any argument has no value. A null args node
      // gives an empty list, which only zero-parameter overloadings accept.
      val values = args?.dynamicVariableArgList.orEmpty().map { arg -> arg.value ?: return Result.WrongArguments }
      // Order matters: if (FLOAT) is declared before (INTEGER), an integer argument always picks
      // the FLOAT overloading.
      val overloading = overloadingList.firstOrNull { it.accepts(values) } ?: return Result.WrongArguments
      // Values reach the body as parsed, so a FLOAT parameter may receive a
      // ParameterValue.Integer, and the body must handle both kinds.
      return Result.Success(overloading.tryExecute(context, values))
    }

    class Builder {
      /**
       * Keeps overloadings in declaration order, which is the order execute tries them in.
       */
      internal val overloadingList = mutableListOf<Overloading>()

      fun overloading(signature: Array<Parameter>, body: (FunctionContext, List<ParameterValue>) -> String) {
        overloadingList.add(Overloading(signature.toList(), body))
      }
    }

    companion object {
      /**
       * An init that declares nothing gives a FunctionValue that answers WrongArguments to every
       * call.
       */
      fun build(init: Builder.() -> Unit): FunctionValue = FunctionValue(Builder().apply(init).overloadingList)
    }
  }

  class Parameter(val name: String, val type: ParameterType)

  enum class ParameterType { INTEGER, FLOAT, STRING }

  sealed class ParameterValue {
    class Integer(val value: Int) : ParameterValue()
    class Float(val value: kotlin.Float) : ParameterValue()
    class Str(val value: String) : ParameterValue()
  }
}

/** The value an argument of a dynamic variable is written as: a number or a (quoted) string; null for a number out of range. */
fun parameterValue(arg: HttpDynamicVariableArg): HttpClientDynamicVariableValue.ParameterValue? {
  val text = arg.text.trim()
  // The kind comes from the first child's element type, not from the text, so anything not tagged
  // INTEGER or FLOAT is treated as a string and unquoted.
  return when (arg.firstChild?.node?.elementType) {
    // Text tagged INTEGER that does not fit an Int, such as 3000000000, gives null.
    HttpRequestElementTypes.INTEGER -> text.toIntOrNull()?.let { HttpClientDynamicVariableValue.ParameterValue.Integer(it) }
    HttpRequestElementTypes.FLOAT -> text.toFloatOrNull()?.let { HttpClientDynamicVariableValue.ParameterValue.Float(it) }
    else -> HttpClientDynamicVariableValue.ParameterValue.Str(StringUtil.unquoteString(text))
  }
}
