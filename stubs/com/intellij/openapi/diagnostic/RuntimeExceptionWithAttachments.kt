// Stand-in for the host IDE's exception that carries diagnostic attachments: only the members this code calls.
package com.intellij.openapi.diagnostic

open class RuntimeExceptionWithAttachments(message: String?, cause: Throwable?) : RuntimeException(message, cause) {
  /**
   * Attachments are folded into the message; the IDE keeps them apart.
   */
  constructor(message: String?, vararg attachments: Attachment) : this(message + attachments.joinToString("") { "\n${it.path}:\n${it.content}" }, null)
}

class Attachment(val path: String, val content: String)
