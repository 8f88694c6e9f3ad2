// Stand-in for the host IDE's JSON schema validation model: only the members this code calls.
package com.jetbrains.jsonSchema.impl

import com.intellij.openapi.project.Project

enum class JsonSchemaType { _string }

class JsonValidationError {
  class MissingPropertyIssueData(val propertyName: String, val propertyType: JsonSchemaType, val defaultValue: Any?, val enumItemsCount: Int)

  class MissingMultiplePropsIssueData(val myMissingPropertyIssues: Collection<MissingPropertyIssueData>)
}

/** How a quick fix writes into a JSON-like file. */
class JsonLikeSyntaxAdapter(val project: Project)

class JsonOriginalPsiWalker {
  fun getSyntaxAdapter(project: Project): JsonLikeSyntaxAdapter = JsonLikeSyntaxAdapter(project)

  companion object {
    @JvmField
    val INSTANCE = JsonOriginalPsiWalker()
  }
}
