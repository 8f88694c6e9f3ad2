// Stand-in for the host IDE's virtual file extensions: only the members this code calls.
@file:JvmName("VirtualFileUtil")
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

fun VirtualFile.findPsiFile(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)
