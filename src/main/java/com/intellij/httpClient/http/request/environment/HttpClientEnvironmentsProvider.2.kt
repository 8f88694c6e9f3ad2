package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider.EnvironmentsSearchResult
import com.intellij.json.JsonLanguage
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.containers.FList
import kotlin.math.abs

/**
 * Orders candidates by total folder hops first, then by how far apart the diverging sibling
 * folders sort by name, then by hops up, then by hops down.
 */
internal val FILE_DISTANCE_COMPARATOR: Comparator<FileDistance> = Comparator
  .comparingInt<FileDistance> { it.depthDistance }
  .thenComparingInt { it.sameFolderDistance }
  .thenComparingInt { it.upDistance }
  .thenComparingInt { it.downDistance }

fun EnvironmentsSearchResult?.orEmpty(): EnvironmentsSearchResult {
  return this ?: EMPTY
}

internal fun distance(file: VirtualFile, other: VirtualFile): FileDistance {
  // Builds the ancestor chain root first, so both chains can be trimmed from the front while they
  // share folders.
  var filePath = generateSequence(file.parent) { it.parent }.fold(FList.emptyList<VirtualFile>()) { acc, e -> acc.prepend(e) }
  var otherPath = generateSequence(other.parent) { it.parent }.fold(FList.emptyList<VirtualFile>()) { acc, e -> acc.prepend(e) }

  // skip the common ancestors of both files
  while (filePath.isNotEmpty() && otherPath.isNotEmpty() && filePath.head == otherPath.head) {
    filePath = filePath.tail
    otherPath = otherPath.tail
  }

  // position difference (by name) of the first diverging folders when they are siblings
  val distanceInSameFolder = if (filePath.isNotEmpty() && otherPath.isNotEmpty()) {
    val filePathHead = filePath.head
    val otherPathHead = otherPath.head
    val parent = filePathHead.parent
    if (parent != null && parent == otherPathHead.parent) {
      // Sorting by name makes the sibling index gap stable regardless of the order the file system
      // lists children in.
      val sortedChildren = parent.children.sortedBy { it.name }
      val fileIndex = sortedChildren.binarySearchBy(filePathHead.name) { it.name }
      val otherIndex = sortedChildren.binarySearchBy(otherPathHead.name) { it.name }
      abs(fileIndex - otherIndex)
    }
    else 0
  }
  else 0

  // For a/b/x.http and a/c/d/env.json this gives depth 3, upward 1, downward 2.
  return FileDistance(filePath.size + otherPath.size, distanceInSameFolder, filePath.size, otherPath.size)
}

/**
 * Any JSON change in the project bumps this tracker, so cached results depend on every JSON file
 * rather than one.
 */
internal fun jsonModificationTracker(file: PsiFile): ModificationTracker {
  return PsiModificationTracker.getInstance(file.project).forLanguage(JsonLanguage.INSTANCE)
}

// @formatter:off
private val EMPTY = EnvironmentsSearchResult(variables = listOf(), files = listOf())

private const val ENV_GIST_KEY = "http.client.environment.files.gist.key"
// @formatter:on

private const val GIST_VERSION = 2
