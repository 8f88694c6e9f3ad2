// Stand-in for the host IDE's shortcuts to the application: only the members this code calls.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

val application: Application get() = ApplicationManager.getApplication()

@JvmName("application")
fun getApplication(): Application = ApplicationManager.getApplication()
