package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentInputFilter
import com.intellij.json.psi.JsonElementVisitor
import com.intellij.json.psi.JsonFile
import com.intellij.psi.PsiElementVisitor

/**
 * Checks the auth configurations of environment files (a known type with the properties its grant type needs) and
 * reports a `Security` section of a private environment file, which belongs in the public one.
 */
class HttpRequestEnvironmentAuthConfigurationValidationInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val file = holder.file
    // Non-JSON files and files the environment input filter rejects get an empty visitor, so
    // nothing is reported for them.
    if (file !is JsonFile || file.virtualFile?.let { HttpRequestEnvironmentInputFilter.acceptInput(it) } != true) return JsonElementVisitor()
    // Whether the file is private decides if its Security section is reported.
    return HttpRequestEnvironmentAuthConfigurationValidationInspectionBuildVisitorClosure(
      HttpRequestEnvironmentFileNames.isPrivateEnvFile(file.name), holder)
  }
}
