// Stand-in for the host IDE's JSON schema quick fix: only the members this code calls.
// Applied, it adds each missing property with an empty string value to the object of the problem.
package com.jetbrains.jsonSchema.impl.fixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.openapi.project.Project
import com.jetbrains.jsonSchema.impl.JsonLikeSyntaxAdapter
import com.jetbrains.jsonSchema.impl.JsonValidationError

/**
 * The adapter is ignored here, while the IDE's fix writes through it.
 */
class AddMissingPropertyFix(private val data: JsonValidationError.MissingMultiplePropsIssueData, quickFixAdapter: JsonLikeSyntaxAdapter) : LocalQuickFix {
  override fun getFamilyName(): String = "Add missing properties"

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val target = descriptor.psiElement as? JsonObject ?: return
    for (issue in data.myMissingPropertyIssues) {
      JsonPsiUtil.addProperty(target, JsonElementGenerator(project).createProperty(issue.propertyName, "\"\""), false)
    }
  }
}
