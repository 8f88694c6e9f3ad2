package com.intellij.react

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.xml.XmlAttributeImpl
import java.nio.file.Files
import java.nio.file.Path

/** Small builders of the stand-in JavaScript PSI that the React tests need (trees built with the stand-in's elements). */
fun project(): Project = Project(Files.createTempDirectory("react").toString())

/**
 * The file has no virtual file behind it, so nothing is written to disk.
 */
fun jsFile(project: Project, name: String, vararg children: PsiElement): JSFileImpl =
  JSFileImpl(project, name, null).apply { add(*children) }

/** A file on disk at [path] under the project folder, holding [children]. */
fun diskFile(project: Project, path: String, vararg children: PsiElement): JSFileImpl {
  // Creates the folders of path under the project folder and writes an empty file there. For
  // "src/components/Greeting.jsx" that means src/components and Greeting.jsx. The file must exist
  // before findFileByPath looks it up.
  val file = Files.writeString(Files.createDirectories(Path.of(project.basePath!!, path).parent).resolve(path.substringAfterLast('/')), "")
  return JSFileImpl(project, file.fileName.toString(), LocalFileSystem.getInstance().findFileByPath(file.toString())).apply { add(*children) }
}

fun tag(name: String, vararg children: PsiElement) = JSXXmlLiteralExpressionImpl(name).apply { add(*children) }
fun attribute(name: String, vararg value: PsiElement) = XmlAttributeImpl(name).apply { add(*value) }

/**
 * The types count as explicitly written TypeScript, so the props show their declared type text,
 * e.g. "string".
 */
fun stringType() = JSStringType(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)
fun numberType() = JSNumberType(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)

/** A written object type `{name: type, ...}` (a trailing `?` makes a property optional). */
fun recordType(vararg properties: Pair<String, JSType>): JSType = JSRecordTypeImpl(
  JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED,
  properties.map { (name, type) -> PropertySignatureImpl(name.removeSuffix("?"), type, name.endsWith("?"), false) })
