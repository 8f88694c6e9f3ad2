// Stand-in for the host IDE's protocol library (signals, properties, collections): only the members this code calls.
// A plain in-process model: a signal fires its subscribers, a property tells its value and each change, a view
// collection reports additions and removals, each subscription lasting as long as its lifetime.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IAsyncSignal<T> : ISource<T> {
  fun fire(value: T)
}

open class Signal<T> : IAsyncSignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) = handlers.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

/** A property: [advise] hands over the current value, then every change. */
open class Property<T>(initial: T) : ISource<T> {
  val change = Signal<T>()
  @Volatile var value: T = initial
    protected set

  fun set(value: T) {
    if (this.value == value) return
    this.value = value
    change.fire(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

/** A property that may have no value yet: [advise] hands over a value once there is one. */
interface IOptProperty<T : Any> : ISource<T> {
  val valueOrNull: T?
  fun set(value: T)
}

open class OptProperty<T : Any> : IOptProperty<T> {
  private val change = Signal<T>()
  @Volatile override var valueOrNull: T? = null

  override fun set(value: T) {
    if (valueOrNull == value) return
    valueOrNull = value
    change.fire(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) =
  advise(lifetime) { if (it != null) handler(it) }

/** Calls [handler] for the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) { once.terminate(); handler(it) }
}

/** A map whose [view] gives each entry a lifetime that ends when the entry is removed or replaced. */
interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit)
}

class ViewableMap<K : Any, V : Any>(private val map: MutableMap<K, V> = LinkedHashMap()) : IViewableMap<K, V>, Map<K, V> by map {
  private val added = Signal<K>()
  private val entryLifetimes = HashMap<K, LifetimeDefinition>()

  operator fun set(key: K, value: V) {
    remove(key)
    map[key] = value
    entryLifetimes[key] = LifetimeDefinition()
    added.fire(key)
  }

  fun remove(key: K): V? = map.remove(key)?.also { entryLifetimes.remove(key)?.terminate() }

  override fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val show = { key: K ->
      val entry = entryLifetimes.getValue(key).createNested()
      lifetime.onTermination { entry.terminate() }
      handler(entry, key, map.getValue(key))
    }
    added.advise(lifetime, show)
    map.keys.toList().forEach(show)
  }
}

/** A list that reports additions and removals; [view] gives each element a lifetime that ends when it is removed. */
interface IViewableList<V : Any> : List<V> {
  sealed class Event<V> {
    class Add<V>(val index: Int, val newValue: V) : Event<V>()
  }

  fun advise(lifetime: Lifetime, handler: (Event<V>) -> Unit)

  fun view(lifetime: Lifetime, handler: (Lifetime, Int, V) -> Unit)
}

class ViewableList<V : Any>(private val list: MutableList<V> = CopyOnWriteArrayList()) : IViewableList<V>, List<V> by list {
  private val changes = Signal<IViewableList.Event<V>>()
  private val elementLifetimes = CopyOnWriteArrayList<LifetimeDefinition>()

  fun add(element: V) {
    list.add(element)
    elementLifetimes.add(LifetimeDefinition())
    changes.fire(IViewableList.Event.Add(list.size - 1, element))
  }

  /**
   * No event fires here, so advise subscribers miss removals; rd's list fires a Remove event.
   */
  fun remove(element: V): Boolean {
    val index = list.indexOf(element)
    if (index < 0) return false
    list.removeAt(index)
    elementLifetimes.removeAt(index).terminate()
    return true
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<V>) -> Unit) {
    changes.advise(lifetime, handler)
    list.forEachIndexed { index, element -> handler(IViewableList.Event.Add(index, element)) }
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, Int, V) -> Unit) {
    val show = { index: Int ->
      val element = elementLifetimes[index].createNested()
      lifetime.onTermination { element.terminate() }
      handler(element, index, list[index])
    }
    changes.advise(lifetime) { if (it is IViewableList.Event.Add) show(it.index) }
    list.indices.forEach(show)
  }
}

/** The failure a call's handler reported, with its reason. */
class RdFault(val reasonMessage: String, cause: Throwable? = null) : RuntimeException(reasonMessage, cause)
