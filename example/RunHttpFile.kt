@file:JvmName("RunHttpFile")

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File

/**
 * What the host does when the user runs a .http file: it creates the file's run configuration (every request, in an
 * optional environment), runs it and shows its console, here on standard output, until the run ends. Ctrl+C (or
 * SIGTERM) stops the run as the Stop button does; the process ends once the work that the stop sets off is done (the
 * response file of a stream is written when its connection closes).
 *
 * Arguments: a project folder, a .http file in it, and optionally an environment name.
 */
fun main(args: Array<String>) {
  // Two or three arguments only; a fourth argument is rejected rather than ignored.
  require(args.size in 2..3) { "Usage: RunHttpFile <project folder> <file.http> [environment]" }
  val project = Project(File(args[0]).absolutePath)
  val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
    .createTemplateConfiguration(project) as HttpRequestRunConfiguration
  // The .http path is resolved against the project folder, not against the working directory.
  configuration.settings.filePath = File(project.basePath, args[1]).absolutePath
  args.getOrNull(2)?.let { configuration.settings.environment = it }
  configuration.checkConfiguration()
  val executor = Executor("Run")
  // A null state or a null result throws before anything runs, so the handler below always exists.
  val result = configuration.getState(executor, ExecutionEnvironment())!!.execute(executor, object : ProgramRunner<Any> {})!!
  val handler = result.processHandler
  // Destroys the process first, then waits for the project's coroutines, such as the response file
  // of a stream being written.
  val stop = Thread {
    handler.destroyProcess()
    runBlocking {
      withTimeoutOrNull(10_000) {
        // Joins in rounds until no coroutine is left, because finishing work can start new
        // coroutines; the wait stops after 10 s.
        while (true) project.coroutineScope.coroutineContext.job.coroutines().ifEmpty { break }.joinAll()
      }
    }
  }
  // Registered before startNotify, so a Ctrl+C at any point of the run still stops it.
  Runtime.getRuntime().addShutdownHook(stop)
  handler.startNotify()
  handler.waitFor(Long.MAX_VALUE)
  // fails only while a Ctrl+C ends the process, whose hook then runs
  runCatching { Runtime.getRuntime().removeShutdownHook(stop) }
}

/** The coroutines at work under this job, inside the scopes that hold them. */
private fun Job.coroutines(): List<Job> = children.toList().flatMap { if (it is CompletableJob) it.coroutines() else listOf(it) }
