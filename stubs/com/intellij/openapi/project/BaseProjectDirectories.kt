// Stand-in for the host IDE's project base folders: only the members this code calls. A project has its one folder.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

object BaseProjectDirectories {
  @JvmStatic
  fun getBaseDirectories(project: Project): Set<VirtualFile> = setOfNotNull(project.guessProjectDir())
}
