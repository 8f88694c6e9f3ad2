/*
 * Keeps dynamic variables in two maps. The fixed map is filled once by the constructor's builder;
 * the lazy map is rebuilt on demand by running the stored declaration lambdas. Name lookups check
 * the fixed map first, so a lazy variable with the same name is shadowed there, although variables
 * lists both. rebuild only drops the lazy map, and the next lookup reruns every stored lambda.
 */
package com.intellij.httpClient.http.request.dynamicVariables

/**
 * The dynamic variables by name. Variables declared in the builder are fixed; those of [FullVariableBuilder.lazyDeclaredVariables]
 * are declared on the first lookup and again after [rebuild].
 */
class HttpClientDynamicVariablesCollection(declaration: FullVariableBuilder.() -> Unit) {
  /**
   * A later computedAs with the same name overwrites the earlier entry; insertion order is kept
   * for variables.
   */
  private val declared = LinkedHashMap<String, HttpClientDynamicVariableDescription>()
  private val lazyDeclarations = mutableListOf<VariableBuilder.() -> Unit>()

  @Volatile
  private var lazyDeclared: Map<String, HttpClientDynamicVariableDescription>? = null

  init {
    // Lazy declarations are only recorded here; they first run on a lookup.
    FullVariableBuilder().declaration()
  }

  fun findByName(name: String?): HttpClientDynamicVariableDescription? =
    name?.let { declared[it] ?: lazyVariables()[it] }

  /** All the variables, declared and lazily declared. */
  val variables: Collection<HttpClientDynamicVariableDescription>
    get() = declared.values + lazyVariables().values

  fun rebuild() {
    lazyDeclared = null
  }

  /**
   * The map is filled completely before it is assigned to lazyDeclared, so readers never see a
   * half-built map.
   */
  private fun lazyVariables(): Map<String, HttpClientDynamicVariableDescription> =
    lazyDeclared ?: LinkedHashMap<String, HttpClientDynamicVariableDescription>().also { variables ->
      val builder = VariableBuilder(variables)
      lazyDeclarations.forEach { builder.it() }
      lazyDeclared = variables
    }

  /** A variable name, possibly limited to some positions. */
  class Declaration(val name: String, val positions: Set<HttpClientDynamicVariableDescription.Position>?)

  /**
   * An inner class, so builders can reach this collection; target decides whether declarations
   * land in the fixed map or in a lazy map being built.
   */
  open inner class VariableBuilder internal constructor(private val target: MutableMap<String, HttpClientDynamicVariableDescription>) {
    fun computedAs(name: String, value: HttpClientDynamicVariableValue) = computedAs(Declaration(name, null), value)

    fun computedAs(declaration: Declaration, value: HttpClientDynamicVariableValue) {
      target[declaration.name] = HttpClientDynamicVariableDescription(declaration.name, value, declaration.positions)
    }

    fun onlyIn(name: String, vararg positions: HttpClientDynamicVariableDescription.Position): Declaration =
      Declaration(name, positions.toSet())
  }

  inner class FullVariableBuilder internal constructor() : VariableBuilder(declared) {
    /**
     * The lambda is stored, not run, and it reruns after each rebuild.
     */
    fun lazyDeclaredVariables(declaration: VariableBuilder.() -> Unit) {
      lazyDeclarations.add(declaration)
    }
  }
}
