package com.intellij.httpClient.http.request.run.js.graalvm

import org.graalvm.polyglot.Value

private val VALUE_WITH_INITIALIZER = Value.asValue(
  object {
    // Gives the wrapped host object one member so the value is not empty.
    val magic = 0xdeadbeef
  }
)
