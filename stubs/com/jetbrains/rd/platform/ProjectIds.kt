// Stand-in for the host IDE's project ids of the protocol: only the members this code calls.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

fun Project.getRdProjectId(): RdProjectId = RdProjectId(basePath ?: name)
