// Stand-in for the host IDE's write commands: only the members this code calls.
package com.intellij.openapi.command

import com.intellij.openapi.application.ReadAndWriteScope
import com.intellij.openapi.application.ReadResult
import com.intellij.openapi.project.Project

/** A write action as one undoable command (commands are not recorded here). */
fun <T> ReadAndWriteScope.writeCommandAction(project: Project, commandName: String, action: () -> T): ReadResult<T> = writeAction(action)
