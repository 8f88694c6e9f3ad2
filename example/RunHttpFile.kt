@file:JvmName("RunHttpFile")

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.openapi.project.Project
import java.io.File

/**
 * What the host does when the user runs a .http file: it creates the file's run configuration (every request, in an
 * optional environment), runs it and shows its console, here on standard output, until the run ends.
 *
 * Arguments: a project folder, a .http file in it, and optionally an environment name.
 */
fun main(args: Array<String>) {
  require(args.size in 2..3) { "Usage: RunHttpFile <project folder> <file.http> [environment]" }
  val project = Project(File(args[0]).absolutePath)
  val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
    .createTemplateConfiguration(project) as HttpRequestRunConfiguration
  configuration.settings.filePath = File(project.basePath, args[1]).absolutePath
  args.getOrNull(2)?.let { configuration.settings.environment = it }
  configuration.checkConfiguration()
  val executor = Executor("Run")
  val result = configuration.getState(executor, ExecutionEnvironment())!!.execute(executor, object : ProgramRunner<Any> {})!!
  result.processHandler.startNotify()
  result.processHandler.waitFor(Long.MAX_VALUE)
}
