// Stand-in for the host IDE's protocol library (results of calls): only the members this code calls.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.RdFault

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled<out T> : RdTaskResult<T>()
  class Fault<out T>(val error: RdFault) : RdTaskResult<T>()
}

/** A started call: its [result] is set once, when the handler answers. */
interface IRdTask<T> {
  val result: IOptProperty<RdTaskResult<T>>
}
