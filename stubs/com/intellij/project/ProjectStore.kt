// Stand-in for the host IDE's project store: only the members this code calls. A project keeps its settings in
// <base>/.idea, so its project file is <base>/.idea/misc.xml.
@file:JvmName("ProjectKt")
package com.intellij.project

import com.intellij.openapi.project.Project
import java.nio.file.Path

class ProjectStore(private val projectFilePath: Path) {
  fun getProjectFilePath(): Path = projectFilePath
}

val Project.stateStore: ProjectStore
  get() = ProjectStore(Path.of(basePath ?: "").resolve(".idea").resolve("misc.xml"))
