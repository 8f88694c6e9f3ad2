// Stand-in for the host IDE's project utilities: only the members this code calls.
@file:JvmName("ProjectUtil")
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** The project folder. */
fun Project.guessProjectDir(): VirtualFile? = basePath?.let { File(it) }?.takeIf { it.isDirectory }?.let { VirtualFile(it) }
