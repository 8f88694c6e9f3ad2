// Stand-in for the host IDE's logging facade: only the members this code calls. Prints to standard error.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  @get:JvmName("debugEnabled")
  val isDebugEnabled: Boolean get() = System.getProperty("stub.log.debug") != null

  fun isDebugEnabled(): Boolean = isDebugEnabled
  open val isTraceEnabled: Boolean get() = false

  open fun debug(message: String?) { if (isDebugEnabled) print("DEBUG", message, null) }
  open fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) print("DEBUG", message, t) }
  open fun debug(t: Throwable?) { if (isDebugEnabled) print("DEBUG", null, t) }
  /**
   * Never logs, unlike the IDE, which logs when trace is enabled.
   */
  open fun trace(message: String?) {}
  open fun info(message: String?) = print("INFO", message, null)
  open fun info(t: Throwable?) = print("INFO", null, t)
  open fun warn(message: String?) = print("WARN", message, null)
  open fun warn(message: String?, t: Throwable?) = print("WARN", message, t)
  open fun warn(t: Throwable?) = print("WARN", null, t)
  /**
   * Always prints the stack trace, unlike the IDE, which prints it only when debug logging is on.
   */
  fun warnWithDebug(message: String?, t: Throwable?) = print("WARN", message, t)
  open fun error(message: String?) = print("ERROR", message, null)
  open fun error(message: String?, t: Throwable?) = print("ERROR", message, t)
  open fun error(t: Throwable?) = print("ERROR", null, t)
  open fun assertTrue(value: Boolean, message: Any? = null): Boolean {
    if (!value) error(message?.toString())
    return value
  }

  private fun print(level: String, message: String?, t: Throwable?) {
    System.err.println("[$level] $category: ${message ?: t?.toString() ?: ""}")
    if (t != null && level != "INFO") t.printStackTrace()
  }

  companion object {
    @JvmStatic
    fun getInstance(category: String): Logger = Logger(category)

    @JvmStatic
    fun getInstance(aClass: Class<*>): Logger = Logger("#" + aClass.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun logger(category: String): Logger = Logger.getInstance(category)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}
