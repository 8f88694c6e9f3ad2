// Stand-in for the host IDE's disposable contract: only the members this code calls.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
