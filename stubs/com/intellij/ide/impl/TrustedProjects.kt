// Stand-in for the host IDE's trust in projects: only the members this code calls. A project opened here is the
// user's own folder, so it is trusted.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project

object TrustedProjects {
  @JvmStatic
  fun isTrusted(project: Project): Boolean = true
}
