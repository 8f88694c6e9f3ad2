/*
 * Builds the substitutors that replace variables in HTTP request text, from the root substitutor
 * down to one per run and one per list element. createRootSubstitutor chains the environment, the
 * project global context and the file variables into an HttpEnvironmentContextProvider. The root
 * substitutor resolves a name through that provider; when the name is unresolved, it either throws
 * or keeps the original text. Session substitutors check sessionVariables first, and list
 * substitutors check their per-index values first, before handing the name to a newly built root
 * substitutor. invalidVariablesAware returns a new substitutor instead of changing the receiver,
 * and it carries the session variables across.
 */
package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpVariableNameInfo
import com.intellij.httpClient.http.request.isDynamicVariable
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.variables.HttpFileVariablesProvider
import com.intellij.httpClient.http.request.variables.HttpListVariableSubstitutionInfo
import com.intellij.httpClient.http.request.variables.HttpSingleVariableSubstitutionInfo
import com.intellij.httpClient.http.request.variables.HttpVariableJsonProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.openapi.util.TextRange
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.intellij.httpClient.http.request.environment.createListSubstitutors
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext

internal val substitutionFactoryLog = Logger.getInstance(HttpRequestVariableSubstitutorFactoryImpl::class.java)

/**
 * This substitutor has no providers and no validation, but dynamic variables are still computed,
 * because ignoreDynamicVariables is false.
 */
fun emptyRootSubstitutor() = HttpRequestVariableRootSubstitutor(
  HttpEnvironmentContextProvider(listOf<HttpVariableJsonProvider>(), false, HttpRequestEnvironment.empty(), false)
)

/**
 * Public overload that requires a project and passes its arguments on in the internal order.
 */
fun createRootSubstitutor(project: Project, environment: HttpRequestEnvironment, file: PsiFile): HttpRequestVariableRootSubstitutor =
  createRootSubstitutor(environment, project, file)

internal fun createRootSubstitutor(
  environment: HttpRequestEnvironment,
  project: Project?,
  file: PsiFile?,
  ignoreDynamicVariables: Boolean = false,
  validateVariables: Boolean = false
): HttpRequestVariableRootSubstitutor {
  // Only an HttpRequestPsiFile contributes file variables.
  val httpFileVariablesProvider =
    if (file is HttpRequestPsiFile) HttpFileVariablesProvider.FileBased(file)
    else HttpFileVariablesProvider.Empty
  // Without a project, a new HttpRequestGlobalContext is used instead of the project instance.
  val globalContext = project?.let { HttpRequestGlobalContext.getInstance(it) } ?: HttpRequestGlobalContext()
  // Order decides precedence in the fold: file variables override the global context, which
  // overrides the environment.
  val providers = listOf(environment, globalContext, httpFileVariablesProvider)

  val context = HttpEnvironmentContextProvider(providers, validateVariables, environment, ignoreDynamicVariables)

  return HttpRequestVariableRootSubstitutor(context)
}

/**
 * Resolves `{{name}}` as a JSON path into the variables of [context] and `{{$name}}` through its dynamic
 * variables. A JSON array gives its values joined by commas.
 */
open class HttpRequestVariableRootSubstitutor(val context: HttpEnvironmentContextProvider,
                                              private val invalidVariablesAware: Boolean = false) : HttpRequestVariableSubstitutor() {
  /**
   * Names marked as dynamic go to the dynamic provider, and all others go to the JSON path lookup.
   * A list is joined with commas, so ["a","b"] gives "a,b".
   */
  override fun getVariableValue(expression: String,
                                originalText: String,
                                project: Project?,
                                key: HttpRequestVariableSubstitutionKey?): String {
    val value = if (expression.isDynamicVariable) {
      context.dynamicVariableProvider.getDynamicVariableValue(expression, project, key)
    }
    else {
      // context.context rebuilds the merged variables on each call. The 0 is the offset given to
      // the name info.
      when (val info = tryToFindVariableSubstitution(HttpVariableNameInfo(expression, 0), context.context)) {
        is HttpSingleVariableSubstitutionInfo -> info.variableValue
        is HttpListVariableSubstitutionInfo -> info.variableValues.joinToString(",")
        null -> null
      }
    }
    // An empty string counts as a found value and is returned as it is.
    if (value != null) return value
    if (invalidVariablesAware) {
      throw InvalidVariableException(HttpClientExecutorBundle.message("http.client.unresolved.variable.error", expression))
    }
    // Unresolved names stay in the text exactly as written.
    return originalText
  }

  /**
   * The copy shares the same context and changes only the flag.
   */
  override fun invalidVariablesAware(invalidVariablesAware: Boolean): HttpRequestVariableSubstitutor =
    HttpRequestVariableRootSubstitutor(context, invalidVariablesAware)

  /**
   * Maps back from values to names. Every occurrence of each non-empty scalar value is matched
   * literally, because the value is escaped, and paired with its variable's name. The end is made
   * exclusive by adding 1. Example: the value "abc" in the text "xabc" gives the range 1 to 4.
   * Objects and arrays are skipped. Ranges may overlap, and a value shared by two names yields two
   * entries.
   */
  override fun collectVariablesRanges(text: String): List<Pair<TextRange, String>> {
    val variables = context.context
    return (variables.public.fields().asSequence() + variables.private.fields().asSequence())
      .filter { it.value.isValueNode && it.value.asText().isNotEmpty() }
      .flatMap { (name, value) -> Regex.escape(value.asText()).toRegex().findAll(text).map { TextRange(it.range.first, it.range.last + 1) to name } }
      .toList()
  }
}

/**
 * The substitutor of one request run: the sources of [context], under the variables a pre-request script set for the
 * run, which win over every other source.
 */
open class HttpRequestVariableCommonSubstitutorImpl(val context: HttpEnvironmentContextProvider,
                                                    private val invalidVariablesAware: Boolean = true) : HttpRequestVariableSessionSubstitutor() {
  /**
   * Set through setSessionVariables or copied from another substitutor; sessionProvider reads it.
   */
  internal var sessionVariables: Map<String, Any?> = emptyMap()

  /**
   * As a getter, this always looks up the current map, even after the map has been replaced.
   */
  override val sessionProvider: (String) -> Any?
    get() = sessionVariables::get

  /**
   * A session value is found by the raw expression and turned into text with toString. A missing
   * name or a null value falls through to a root substitutor, which throws on unresolved names by
   * default.
   */
  override fun getVariableValue(expression: String,
                                originalText: String,
                                project: Project?,
                                key: HttpRequestVariableSubstitutionKey?): String =
    sessionVariables[expression]?.toString()
    ?: HttpRequestVariableRootSubstitutor(context, invalidVariablesAware).getVariableValue(expression, originalText, project, key)

  /**
   * The copy is the session subclass, and it keeps the same session variables.
   */
  override fun invalidVariablesAware(invalidVariablesAware: Boolean): HttpRequestVariableSubstitutor =
    HttpRequestVariableSessionSubstitutorImpl(context, invalidVariablesAware).also { it.sessionVariables = sessionVariables }

  /**
   * No iteration, since this substitutor does not run over a list.
   */
  override fun iteration(): Int? = null

  override fun templateValue(number: Int): Any? = null
}

/**
 * The substitutor of one run: it knows the environment the requests run in (for its SSL configuration).
 */
open class HttpRequestVariableSessionSubstitutorImpl(context: HttpEnvironmentContextProvider, invalidVariablesAware: Boolean = true)
  : HttpRequestVariableCommonSubstitutorImpl(context, invalidVariablesAware) {
  fun getEnvironment(): HttpRequestEnvironment? = context.environment

  /**
   * Passing null clears the session variables.
   */
  fun setSessionVariables(variables: Map<String, Any?>?) {
    sessionVariables = variables.orEmpty()
  }

  /** One substitutor per element of the list variables [request] uses; none when it uses no list variable. */
  fun getListSubstitutors(request: HttpRequest): List<HttpRequestListVariableSubstitutor> {
    // Each variable's expression is cut out from between its braces and kept together with its
    // offset. Names the session already sets are dropped, because session values win.
    val names = PsiTreeUtil.findChildrenOfType(request, HttpVariable::class.java)
      .map { variable ->
        val text = variable.text
        HttpVariableNameInfo(HttpRequestPsiUtils.getVariableExpressionRange(text, TextRange(0, text.length)).substring(text), variable.textOffset)
      }
      .filter { it.name !in sessionVariables }
    // Passing this lets each list substitutor copy the current session variables.
    return createListSubstitutors(names, context.context, this)
  }
}

/** The value a variable has in one run of a request over list variables. */
data class SubstitutionVariableInfo(val variableNameInfo: HttpVariableNameInfo, val value: String?, val isSession: Boolean)

/** The substitutor of run number [index] of a request over list variables: their values at [index] win. */
class HttpRequestListVariableSubstitutor(private val substitutor: HttpRequestVariableSessionSubstitutorImpl,
                                         private val infoMap: Map<String, SubstitutionVariableInfo>,
                                         private val index: Int)
  : HttpRequestVariableSessionSubstitutorImpl(substitutor.context) {
  /**
   * Stays null unless this object was made by invalidVariablesAware.
   */
  private var invalidVariablesAwareOverride: Boolean? = null

  init {
    // Copied once, when the object is built, from the substitutor it runs for.
    sessionVariables = substitutor.sessionVariables
  }

  override fun getVariableValue(expression: String,
                                originalText: String,
                                project: Project?,
                                key: HttpRequestVariableSubstitutionKey?): String {
    // A name without list info goes to the session lookup, through a copy carrying the overridden
    // flag if one was set. A name with info gives its value for this index, or the original text
    // when that value is null.
    val info = infoMap[expression] ?: return invalidVariablesAwareOverride?.let { aware ->
      super.invalidVariablesAware(aware).getVariableValue(expression, originalText, project, key)
    } ?: super.getVariableValue(expression, originalText, project, key)
    return info.value ?: originalText
  }

  /**
   * The copy keeps the same infoMap and index and remembers the requested flag.
   */
  override fun invalidVariablesAware(invalidVariablesAware: Boolean): HttpRequestVariableSubstitutor =
    HttpRequestListVariableSubstitutor(substitutor, infoMap, index).also {
      it.sessionVariables = sessionVariables
      it.invalidVariablesAwareOverride = invalidVariablesAware
    }

  override fun iteration(): Int = index

  /**
   * Takes the number-th entry in the iteration order of infoMap. A number out of range gives null.
   */
  override fun templateValue(number: Int): Any? = infoMap.values.elementAtOrNull(number)?.value
}

/** The substitutor of a run: the same sources with the session variables set by its pre-request script. */
fun HttpRequestVariableRootSubstitutor.createSessionSubstitutor(): HttpRequestVariableSessionSubstitutorImpl =
  HttpRequestVariableSessionSubstitutorImpl(context)

/**
 * The substitutor of blocks a run block brings in from [file]: the file variables of [file] in place of the
 * running file's, then the `(@name=value)` overrides written on the run block.
 */
fun HttpRequestVariableRootSubstitutor.createIncludeSubstitutor(file: HttpRequestPsiFile, runBlock: HttpRunBlock): HttpRequestVariableRootSubstitutor {
  // Ignores the existing variables. Each named override becomes a public variable whose value is
  // the raw text, or an empty string when no value is written. Overrides without a name are
  // skipped.
  val overrides = object : HttpVariableJsonProvider {
    override fun getHttpClientEnvContext(existingEnv: HttpClientEnvContext,
                                         validateVariables: Boolean,
                                         dynamicVariableProvider: HttpDynamicVariableProvider): HttpClientEnvContext {
      val public = JsonNodeFactory.instance.objectNode()
      for (variable in runBlock.runBlockOverride?.fileVariableList.orEmpty()) {
        val name = variable.fileVariableName?.text ?: continue
        public.put(name, variable.fileVariableValue?.text.orEmpty())
      }
      return HttpClientEnvContext(public, JsonNodeFactory.instance.objectNode())
    }
  }
  // Each file variables provider is swapped in place, so precedence is unchanged. The overrides
  // come last and so win over every other source. Dynamic variables are enabled here, whatever the
  // original setting was.
  val providers = context.providers.map { if (it is HttpFileVariablesProvider) HttpFileVariablesProvider.FileBased(file) else it } + overrides
  return HttpRequestVariableRootSubstitutor(
    HttpEnvironmentContextProvider(providers, context.validateVariables, context.environment, false))
}
