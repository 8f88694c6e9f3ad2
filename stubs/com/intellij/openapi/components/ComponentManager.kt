// Stand-in for the host IDE's component registry: only the members this code calls.
// Services come from META-INF/plugin.xml (applicationService / projectService) or, for light services, from the
// @Service annotation on the requested class; each is created once, on first request.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import com.jetbrains.rdclient.client.frontendProjectSession
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManager(private val serviceTag: String) : UserDataHolderBase(), Disposable {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  @Volatile var isDisposed: Boolean = false
    private set

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getService(serviceClass: Class<T>): T =
    (services[serviceClass] ?: synchronized(services) { services.getOrPut(serviceClass) { createService(serviceClass) } }) as T

  private fun createService(serviceClass: Class<*>): Any {
    val implName = PluginDescriptor.services(serviceTag)[serviceClass.name]
    val impl = when {
      implName != null -> Class.forName(implName)
      serviceClass.isAnnotationPresent(Service::class.java) -> serviceClass
      else -> throw IllegalStateException("No $serviceTag registered for ${serviceClass.name}")
    }
    return instantiate(impl)
  }

  /** Creates [impl] with the constructor arguments the host offers: this project, a coroutine scope, or none. */
  fun instantiate(impl: Class<*>): Any {
    impl.kotlin.objectInstance?.let { return it }
    val ctor = impl.declaredConstructors.maxByOrNull { it.parameterCount }!!
    ctor.isAccessible = true
    val args = ctor.parameterTypes.map {
      when {
        Project::class.java.isAssignableFrom(it) -> this
        ClientProjectSession::class.java.isAssignableFrom(it) -> (this as Project).frontendProjectSession
        CoroutineScope::class.java.isAssignableFrom(it) -> coroutineScope
        else -> throw IllegalStateException("Cannot create ${impl.name}: constructor takes ${it.name}")
      }
    }
    return ctor.newInstance(*args.toTypedArray())
  }

  override fun dispose() {
    isDisposed = true
    coroutineScope.cancel()
    services.values.forEach { (it as? Disposable)?.dispose() }
  }
}

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = [Level.APP]) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> service(): T =
  com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
