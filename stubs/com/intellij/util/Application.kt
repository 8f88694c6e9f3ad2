// Stand-in for the host IDE's application shortcut: only the members this code calls.
@file:JvmName("ApplicationUtil")
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

val application: Application get() = ApplicationManager.getApplication()
