// Stand-in for the host IDE's read action helpers: only the members this code calls. Read actions run inline.
package com.intellij.openapi.application

fun <T> runReadAction(action: () -> T): T = action()
