package com.intellij.httpClient.http.request.environment

import com.intellij.openapi.vfs.VirtualFile

/**
 * How far one file is from another: folder hops in all, how far apart the first diverging sibling folders sort,
 * hops up from the first file and hops down to the other.
 */
data class FileDistance(val depthDistance: Int, val sameFolderDistance: Int, val upDistance: Int, val downDistance: Int)

/** Nearer files to [anchor] first. */
class DistanceFromFileComparator(private val anchor: VirtualFile) : Comparator<VirtualFile> {
  /**
   * Each comparison computes both distances again, and nothing is cached between calls.
   */
  override fun compare(o1: VirtualFile, o2: VirtualFile): Int =
    FILE_DISTANCE_COMPARATOR.compare(distance(anchor, o1), distance(anchor, o2))
}
