// Stand-in for the host IDE's invokeLater: only the members this code calls. There is no UI thread to wait for, so
// the runnable runs at once.
package com.intellij.openapi.application

fun invokeLater(runnable: () -> Unit) = runnable()
