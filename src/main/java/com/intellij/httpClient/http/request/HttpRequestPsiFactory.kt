package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpQuery
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil

/**
 * Creates request PSI from text, in memory.
 */
object HttpRequestPsiFactory {
  /**
   * The text is parsed as an in-memory file of the HTTP request language. createHttpQuery throws
   * when no HttpQuery is parsed; createDynamicVariable answers null instead.
   */
  @JvmStatic
  fun createDummyFile(project: Project, text: String): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("dummy.http", HttpRequestLanguage, text)

  /** The query of `GET http://localhost?<query>`. */
  @JvmStatic
  fun createHttpQuery(project: Project, query: String): HttpQuery =
    PsiTreeUtil.findChildOfType(createDummyFile(project, "GET http://localhost?$query"), HttpQuery::class.java)!!

  /** The dynamic variable `{{$<text>}}`, [text] being its name with arguments, if it parses. */
  @JvmStatic
  fun createDynamicVariable(project: Project, text: String): HttpDynamicVariable? =
    PsiTreeUtil.findChildOfType(createDummyFile(project, "GET http://localhost/{{\$$text}}"), HttpDynamicVariable::class.java)
}
