// Stand-in for the host IDE's user-data keys: only the members this code calls.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString(): String = name

  operator fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val map = java.util.concurrent.ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = map[key] as T?
  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) map.remove(key) else map[key] = value
  }
}
