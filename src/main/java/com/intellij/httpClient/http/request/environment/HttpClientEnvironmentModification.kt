package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.FileModificationService
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.startOffset
import org.jetbrains.annotations.Nls

/**
 * Adds a copy of [property] to [target]. When [target] already has a property of that name and both values are
 * objects, the properties of the new value are merged into the existing one the same way; otherwise the new value
 * replaces the existing one.
 */
internal fun addPropertyToObjectMerging(generator: JsonElementGenerator, target: JsonObject, property: JsonProperty) {
  val existing = target.findProperty(property.name) ?: run {
    JsonPsiUtil.addProperty(target, property, false)
    return
  }
  val existingValue = existing.value
  // A property without a value leaves the existing one untouched.
  val value = property.value ?: return
  // Objects merge recursively: `{"a":{"x":1}}` plus `{"a":{"y":2}}` gives `{"a":{"x":1,"y":2}}`. A
  // clash at any non-object takes the new value.
  if (existingValue is JsonObject && value is JsonObject) {
    value.propertyList.forEach { addPropertyToObjectMerging(generator, existingValue, it) }
  }
  else {
    // The new value is inserted before the old one is deleted, so the property keeps its place in
    // the object.
    existing.addBefore(value, existingValue)
    existingValue?.delete()
  }
}

/** An environment file could not be changed; the message says why, for the user. */
class HttpClientEnvironmentModificationFailedException(override val message: @Nls String) : Exception(message)

/**
 * Adds `"variableName": ""` to the environment [envName] of the public (with [isPrivate], the private) environment
 * file that [file] uses, in a write command, then opens that file with the caret in the new value.
 */
internal fun addVariableToEnvironment(project: Project, envName: String, variableName: String, file: PsiFile, isPrivate: Boolean): Result<Unit> =
  runCatching {
    /**
     * runCatching turns every exception here into a failed Result, including the user-facing ones
     * thrown below.
     */
    val envFile = EnvironmentFileModificator(envName, file).getEnvFile(!isPrivate)
      ?: throw HttpClientEnvironmentModificationFailedException(RestClientBundle.message("http.client.env.file.not.found.error", envName))
    val envObject = JsonUtil.getTopLevelObject(envFile)?.findProperty(envName)?.value as? JsonObject
      ?: throw HttpClientEnvironmentModificationFailedException(RestClientBundle.message("http.client.env.must.be.object.error", envName, envFile.name))
    /**
     * An existing variable is reported, never overwritten.
     */
    if (envObject.findProperty(variableName) != null) {
      throw HttpClientEnvironmentModificationFailedException(RestClientBundle.message("http.client.env.variable.exists.error", variableName, envName))
    }
    /**
     * Checked before the write command, so a read-only file fails with a message instead of inside
     * the command.
     */
    if (!FileModificationService.getInstance().prepareFileForWrite(envFile)) {
      throw HttpClientEnvironmentModificationFailedException(RestClientBundle.message("http.client.env.file.read.only.error", envFile.name))
    }
    val added = WriteCommandAction.writeCommandAction(project).withName(RestClientBundle.message("http.client.add.variable.command")).compute<JsonProperty, Exception> {
      JsonPsiUtil.addProperty(envObject, JsonElementGenerator(project).createProperty(variableName, "\"\""), false) as JsonProperty
    }
    val editor = (FileEditorManager.getInstance(project).openFile(envFile.virtualFile, true, true).first() as TextEditor).editor
    /**
     * The value is `""`, so +1 puts the caret between the two quotes.
     */
    editor.caretModel.moveToOffset(added.value!!.startOffset + 1)
  }
