/*
 * Finds or creates the JSON environment entry named envName that belongs to an HTTP request file,
 * then edits that entry through PSI. Every public operation first calls ensureEnv, which returns
 * the existing public or private env file or creates the entry, and then asks for the file to be
 * made writable. addAuthConfig and addVariable get an editor for the env file on the EDT, place
 * the caret inside a writeCommand block and start a copied live template. Their results come back
 * through CompletableDeferred values that the suspended caller awaits. Smart pointers carry PSI
 * elements from read phases into later write phases, because the tree may change in between.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.json.JsonElementTypes
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.elementType
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.siblings
import com.intellij.psi.util.startOffset
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/**
 * Helps to add property inside environment file.
 *
 * @param file Current file with http requests.
 */
internal class EnvironmentFileModificator(val envName: String, val file: PsiFile) {

  /**
   * Result of the read phase in ensureAuthObjectInEnv. Existing holds the Auth object,
   * CreateInSecurity holds a Security object without an Auth object, and CreateWithSecurity holds
   * an env object without a Security object.
   */
  private sealed interface AuthEnsurance {
    class Existing(val pointer: SmartPsiElementPointer<JsonObject>) : AuthEnsurance

    /**
     * Groups the two cases that need a write, so the when in ensureAuthObjectInEnv is exhaustive
     * after its cast.
     */
    sealed interface CreatingEnsurance : AuthEnsurance

    class CreateInSecurity(val securityPointer: SmartPsiElementPointer<JsonObject>) : CreatingEnsurance

    class CreateWithSecurity(val envPointer: SmartPsiElementPointer<JsonObject>) : CreatingEnsurance
  }

  val project = file.project

  /**
   * Looks the descriptor up by the original file. Returns null when there is no descriptor or when
   * the chosen file is not a JsonFile.
   */
  fun getEnvFile(publicFile: Boolean = true): JsonFile? {
    val descriptor = HttpClientEnvironmentsProvider.getByName(file.originalFile, envName)
    return if (publicFile) descriptor?.publicEnvFile as? JsonFile else descriptor?.privateEnvFile as? JsonFile
  }

  /**
   * Returns null if the env file or its Auth object cannot be ensured, if the "auth" template of
   * the "HTTP Request" group is missing or cannot be copied, or if an id is given but the template
   * has no NAME variable.
   */
  suspend fun addAuthConfig(id: String?): Pair<Editor, String>? {
    val envFile = ensureEnv(file, true) ?: return null
    val authObjectRef = ensureAuthObjectInEnv(envFile) ?: return null

    val envEditor = withContext(Dispatchers.EDT, EnvironmentFileModificatorAddAuthConfigEnvEditorClosure(this, envFile))

    val template = TemplateSettings.getInstance().getTemplate("auth", "HTTP Request") ?: return null

    // The copy's variables are changed below, so the registered template itself stays untouched.
    val templateCopy = template.copy() ?: return null

    // A given id becomes a quoted string expression that the template skips over. For example, id
    // my-auth gives the expression "my-auth" with its quotes.
    if (id != null) {
      val nameVar = templateCopy.variables.firstOrNull { it.name == "NAME" } ?: return null
      nameVar.setAlwaysStopAt(false)
      nameVar.expressionString = "\"${id}\""
    }

    // The startTemplate closure completes both values. The caller awaits them once writeCommand
    // returns, and a null editor makes the method return null.
    val editorDeferred = CompletableDeferred<Editor?>()
    val idDeferred = CompletableDeferred<String>()
    writeCommand(project) {
      val authObject = authObjectRef.element ?: return@writeCommand
      val offset = getOffsetToStartTemplate(authObject)
      envEditor.caretModel.moveToOffset(offset)
      TemplateManager.getInstance(project).startTemplate(envEditor, templateCopy,
                                                         EnvironmentFileModificatorAddAuthConfigClosure2x1(idDeferred, editorDeferred, envEditor))
    }
    val editor = editorDeferred.await() ?: return null
    val id = idDeferred.await()
    return editor to id
  }

  suspend fun movePropertyToEnv(property: SmartPsiElementPointer<JsonProperty>, toPublicFile: Boolean = true) {
    val envFile = ensureEnv(file, toPublicFile) ?: return

    val editor = withContext(Dispatchers.EDT, EnvironmentFileModificatorMovePropertyToEnvEditorClosure(this, envFile))

    writeCommand(project) {
      val jsonProperty = property.dereference() ?: return@writeCommand
      // The !! operators rely on ensureEnv having created the top-level object and the envName
      // property.
      val topLevelObject = JsonUtil.getTopLevelObject(envFile)!!
      val envObject = topLevelObject.findProperty(envName)!!.value as JsonObject
      // The comma before the property (after it, for the first one) is removed; deleting the property
      // alone would leave a dangling separator between its neighbours in the source object.
      val comma = jsonProperty.siblings(false).find { it.elementType == JsonElementTypes.COMMA }
        ?: jsonProperty.siblings(true).find { it.elementType == JsonElementTypes.COMMA }
      comma?.delete()
      // The copy is taken before the deletion, because a deleted element can no longer be copied
      // or inserted.
      val propertyToAdd = jsonProperty.copy() as JsonProperty
      jsonProperty.delete()
      addPropertyToObjectMerging(JsonElementGenerator(project), envObject, propertyToAdd)

      val document = envFile.viewProvider.document ?: return@writeCommand
      // Commits the env file's document before the caret is moved to the end of the env object and
      // the whole file is reformatted.
      PsiDocumentManager.getInstance(project).commitDocument(document)
      editor.caretModel.moveToOffset(envObject.endOffset)
      CodeStyleManager.getInstance(project).reformat(envFile)
    }
  }

  /**
   * Returns the string that the template closure completes, or null when the env file, the "var"
   * template or its VAR_VALUE variable is unavailable.
   */
  suspend fun addVariable(publicFile: Boolean, defaultValue: String? = null): String? {
    val envFile = ensureEnv(file, publicFile) ?: return null
    val envEditor = withContext(Dispatchers.EDT, EnvironmentFileModificatorAddVariableEnvEditorClosure(this, envFile))

    val template = TemplateSettings.getInstance().getTemplate("var", "HTTP Request") ?: return null

    val templateCopy = template.copy() ?: return null

    // Unlike NAME in addAuthConfig, VAR_VALUE keeps its stop, so the user can still edit the
    // quoted default.
    if (defaultValue != null) {
      val valueVar = templateCopy.variables.firstOrNull { it.name == "VAR_VALUE" } ?: return null
      valueVar.expressionString = "\"${defaultValue}\""
    }

    // The deferred is a child of the caller's job, so cancelling the caller also cancels the
    // await.
    val deferred = CompletableDeferred<String?>(currentCoroutineContext().job)
    writeCommand(project) {
      val topLevelObject = JsonUtil.getTopLevelObject(envFile)
      // If the env entry is missing or is not an object, no template starts.
      val envObject = topLevelObject?.findProperty(envName)?.value as? JsonObject ?: return@writeCommand
      val offset = getOffsetToStartTemplate(envObject)
      envEditor.caretModel.moveToOffset(offset)
      TemplateManager.getInstance(project).startTemplate(envEditor, templateCopy, EnvironmentFileModificatorAddVariableClosure2x1(deferred))
    }

    return deferred.await()
  }

  /**
   * Check if env-file can be created or restored, and returns it.
   * Otherwise will return null.
   */
  @Suppress("UnstableApiUsage")
  private suspend fun ensureEnv(httpFile: PsiFile, publicFile: Boolean): JsonFile? {
    // return exists env, otherwise create a new json-entry in an existing or new file
    val envFile = readAction { getEnvFile(publicFile) } ?: writeCommand(httpFile.project) {
      // Candidate names are tried in list order in the request file's directory, and the first
      // existing file wins.
      val envFileNames = this.envFileNames(publicFile)
      val generator = JsonElementGenerator(httpFile.project)
      val dir = httpFile.containingDirectory ?: return@writeCommand null
      envFileNames.firstNotNullOfOrNull { dir.findFile(it) }?.let { file ->
        if (file !is JsonFile)
          // An existing candidate that is not JSON makes ensureEnv return null; no new file is
          // created in that case.
          return@writeCommand null
        val topLevelObject = JsonUtil.getTopLevelObject(file)
        if (topLevelObject != null) {
          val property = generator.createProperty(envName, "{\n}")
          JsonPsiUtil.addProperty(topLevelObject, property, false)
        }
        else {
          val jsonObject = generator.createObject(
          """
            "$envName": {
            }
          """.trimIndent())

          val firstChild = file.firstChild
          if (firstChild != null) {
            file.addBefore(jsonObject, firstChild)
          }
          else {
            file.add(jsonObject)
          }
        }
        return@writeCommand file
      } ?: dir.createFile(this.envFileNames(publicFile)[0]).let { file ->
        if (file !is JsonFile)
          return@writeCommand null
        file.add(generator.createObject(
          """
            "$envName": {
            }
          """.trimIndent()))
        file
      }
    }

    return writeCommand(httpFile.project) {
      // prepareFileForWrite can refuse, for example for a read-only file, and ensureEnv then
      // returns null.
      if (FileModificationService.getInstance().prepareFileForWrite(envFile)) envFile else null
    }
  }

  /**
   * Classifies the env entry inside a read action and creates missing parts only in a later write
   * phase. The write phase resolves the pointers again and returns null if they no longer resolve.
   */
  private suspend fun ensureAuthObjectInEnv(envFile: JsonFile): SmartPsiElementPointer<JsonObject>? {
    val authObjectStatus = readAction {
      val topLevelObject = JsonUtil.getTopLevelObject(envFile)!!
      val envObject = topLevelObject.findProperty(envName)!!.value as JsonObject
      val securityObject = envObject.findProperty("Security")?.value
      if (securityObject is JsonObject) {
        val authObject = securityObject.findProperty("Auth")?.value
        if (authObject is JsonObject) {
          return@readAction AuthEnsurance.Existing(authObject.createSmartPointer())
        }
        else {
          return@readAction AuthEnsurance.CreateInSecurity(securityObject.createSmartPointer())
        }
      }
      else {
        return@readAction AuthEnsurance.CreateWithSecurity(envObject.createSmartPointer())
      }
    }

    // An existing Auth object needs no write.
    if (authObjectStatus is AuthEnsurance.Existing) return authObjectStatus.pointer
    authObjectStatus as AuthEnsurance.CreatingEnsurance

    // add in writeCommand
    return writeCommand(envFile.project) {
      when (authObjectStatus) {
        is AuthEnsurance.CreateInSecurity -> {
          val container = authObjectStatus.securityPointer.element ?: return@writeCommand null
          // A non-object Auth value, such as a string, is deleted before a fresh empty Auth object
          // is added. Its comma is removed only when it is the immediately next sibling.
          container.findProperty("Auth")?.let {
            it.nextSibling?.takeIf { sibling -> sibling.elementType == JsonElementTypes.COMMA }?.delete()
            it.delete()
          }

          val property = JsonElementGenerator(container.project).createProperty("Auth", "{\n}")
          val authProp = JsonPsiUtil.addProperty(container, property, false) as JsonProperty
          val authValue = authProp.value as JsonObject
          authValue.createSmartPointer()
        }
        is AuthEnsurance.CreateWithSecurity -> {
          val container = authObjectStatus.envPointer.element ?: return@writeCommand null
          container.findProperty("Security")?.let {
            it.nextSibling?.takeIf { sibling -> sibling.elementType == JsonElementTypes.COMMA }?.delete()
            it.delete()
          }
          // Security is created with an empty Auth object inside it, and the pointer returned is
          // to that inner object.
          val property = JsonElementGenerator(envFile.project).createProperty("Security", "{\n  \"Auth\": {\n  }\n}")
          val securityProp = JsonPsiUtil.addProperty(container, property, false) as JsonProperty
          val securityValue = securityProp.value as JsonObject
          val authPropInSecurity = securityValue.findProperty("Auth")!!
          val authValue = authPropInSecurity.value as JsonObject
          authValue.createSmartPointer()
        }
      }
    }
  }

  /**
   * When the object has properties, adds a comma after the last one and puts the caret after it, so
   * the template becomes the next property; otherwise puts it just before the closing brace's
   * preceding element, or on the closing brace itself, so the template lands between the braces.
   */
  private fun getOffsetToStartTemplate(envObject: JsonObject): Int =
    envObject.propertyList.lastOrNull()?.let { envObject.addAfter(JsonElementGenerator(project).createComma(), it).endOffset } ?:
    if (envObject.lastChild.prevSibling.elementType != JsonElementTypes.L_CURLY) {
      // For "{\n}" the closing brace's previous sibling is whitespace, so the offset is just after
      // "{". For "{}" it is L_CURLY, so the offset is that of "}". The comma insertion above
      // changes PSI, which is why callers invoke this inside writeCommand.
      envObject.lastChild.prevSibling.startOffset
    }
    else {
      envObject.lastChild.startOffset
    }

  /**
   * The order of each list decides which file ensureEnv finds first and which name a new file
   * gets.
   */
  private fun envFileNames(publicFile: Boolean) =
    if (publicFile) HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES
    else HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES

  companion object {
    /**
     * Runs block on the EDT dispatcher through a closure and casts the result to T without a
     * check. All PSI changes in this class go through it.
     */
    suspend fun <T> writeCommand(project: Project, block: () -> T): T =
      withContext(Dispatchers.EDT, EnvironmentFileModificatorCompanionWriteCommandClosure2(project, block)) as T
  }
}
