// Stand-in for the host IDE's exception that carries diagnostic attachments: only the members this code calls.
package com.intellij.openapi.diagnostic

open class RuntimeExceptionWithAttachments(message: String?, cause: Throwable?) : RuntimeException(message, cause)
