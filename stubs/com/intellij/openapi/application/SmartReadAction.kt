// Stand-in for the host IDE's read action outside dumb mode: only the members this code calls. Indexes are never
// being built here, so it is a plain read action, run inline.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()
