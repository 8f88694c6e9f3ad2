// Stand-in for the host IDE's ES6 auto imports: only the members this code calls.
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

/** Auto-import of names that have one candidate needs the host's import resolution: not rebuilt, nothing is imported. */
fun applyUnambiguousImportsAsync(project: Project, range: TextRange, document: Document, editor: Editor?) {}
