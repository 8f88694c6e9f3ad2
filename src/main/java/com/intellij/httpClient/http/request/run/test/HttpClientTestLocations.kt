@file:JvmName("HttpClientTestLocations")

package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.Location
import com.intellij.execution.PsiLocation
import com.intellij.httpClient.http.request.getUniqueName
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil

private const val LOCATION_TEST_SCHEME = "http-client-test"
private const val LOCATION_REQUEST_PROTOCOL = "http-client"
/**
 * Marker placed between the file URL and the block name so that parsing can split the hint into
 * exactly those two parts.
 */
private const val LOCATION_REQUEST_SEPARATOR = "?|_____id______|="

fun getTestLocationHint(fileUrl: String, line: Int): String {
  return "${LOCATION_TEST_SCHEME}://$fileUrl:$line"
}

internal fun parseTestLocation(project: Project, location: String): Location<PsiElement>? {
  val separatorIndex = location.lastIndexOf(':')
  if (separatorIndex == -1) return null

  val fileUrl = location.substring(0, separatorIndex)
  val lineNumberStr = location.substring(separatorIndex + 1)
  // A line part that is not a number, such as "abc", makes the whole location unresolvable.
  val lineNumber = lineNumberStr.toIntOrNull() ?: return null

  val vFile = LocalFileSystem.getInstance().findFileByPath(fileUrl) ?: return null
  val file = PsiManager.getInstance(project).findFile(vFile) ?: return null

  // The location points at the whole file; the line is only used for navigation.
  return object : Location<PsiElement>() {
    override fun getPsiElement(): PsiElement = file
    override fun getProject(): Project = project
    /**
     * The location reports no ancestors.
     */
    override fun <T : PsiElement> getAncestors(ancestorClass: Class<T>, strict: Boolean): Iterator<Location<T>> {
      return emptyList<Location<T>>().iterator()
    }
    override fun getModule(): Module? = null
    /**
     * The parsed line is passed unchanged as the descriptor's line, with column 0.
     */
    override fun getOpenFileDescriptor(): OpenFileDescriptor? = OpenFileDescriptor(project, vFile, lineNumber, 0)
  }
}

fun getRequestLocationHint(element: SmartPsiElementPointer<HttpRequest>): String? {
  return getHttpLocationHint(element)
}

fun getRunLocationHint(element: SmartPsiElementPointer<HttpRunBlock>): String? {
  return getHttpLocationHint(element)
}

/**
 * PSI is read through the smart pointer, so this runs in a read action. It yields null if the file
 * is gone, the element is invalidated or it has no enclosing execution block.
 */
private fun getHttpLocationHint(element: SmartPsiElementPointer<out HttpRequestCompositeElement>): String? {
  return runReadAction {
    val url = (element.virtualFile ?: return@runReadAction null).url
    val executionBlock = PsiTreeUtil.getParentOfType(element.element ?: return@runReadAction null,
                                                     HttpClientExecutionBlock::class.java) ?: return@runReadAction null
    val name = executionBlock.getUniqueName()
    "$LOCATION_REQUEST_PROTOCOL://$url$LOCATION_REQUEST_SEPARATOR$name"
  }
}

internal fun parseRequestLocation(project: Project, location: String): Location<PsiElement>? {
  // If the block name itself contained the separator, the split would give more than two parts and
  // the location would be rejected.
  val parts = location.split(LOCATION_REQUEST_SEPARATOR)
  if (parts.size != 2) return null

  val fileSystem = parts[0]
  val fileUrl = fileSystem

  val sourceFile = VirtualFileManager.getInstance().findFileByUrl(fileUrl)
  // A file that is missing or is not an HTTP request file gives null.
  val httpRequestPsiFile = PsiManager.getInstance(project).findFile(sourceFile ?: return null) as? HttpRequestPsiFile ?: return null
  val requestsScope = HttpRequestPsiFileIdentifiersScope(httpRequestPsiFile)
  return requestsScope.resolveExecutionBlock(parts[1])?.let { PsiLocation<PsiElement>(it) }
}

/**
 * Prefers the presentable include path, then the request name, and falls back to an empty string
 * when neither is present.
 */
fun getRunName(element: SmartPsiElementPointer<HttpRunBlock>): String {
  return element.element?.includeFilePath?.presentablePath
         ?: element.element?.requestName?.name
         ?: ""
}
