/*
 * A quick fix that declares a React state variable for a reference and places it inside the
 * enclosing component. invoke finds the editor, then works in a coroutine under a read-and-write
 * action: it finds the containing component, builds a `const [name, setName] = useState()`
 * statement and inserts it after the last hook call in the outermost enclosing block. When the
 * reference has no enclosing block, the component body is first wrapped in a block with a return
 * statement. The inserted ranges are then reformatted, unambiguous imports are applied, and the
 * result is navigated to on the EDT.
 */
package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.lang.ecmascript6.psi.impl.applyUnambiguousImportsAsync
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSParenthesizedExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAndWriteAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.findTopmostParentOfType
import com.intellij.react.ReactBundle
import com.intellij.react.ReactComponentContentUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.PsiNavigateUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.VisibleForTesting

/**
 * Fix for React JS inspections
 */
internal class ReactUnresolvedReferenceToStateFix(
  unresolvedRef: JSReferenceExpression,
  componentName: String
) : LocalQuickFixOnPsiElement(unresolvedRef) {
  private val myComponentName = componentName
  /**
   * Reference text taken at construction, used only to build the fix's display text.
   */
  private var myRefName = unresolvedRef.text

  override fun getFamilyName(): @NlsSafe String {
    return ReactBundle.message("react.inspection.unresolved.ref.to.state.fix.family.name")
  }

  override fun getText(): @NlsSafe String {
    return ReactBundle.message("react.inspection.unresolved.ref.to.state.fix.text", myRefName, myComponentName)
  }

  override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    val unresolvedRef = startElement as JSReferenceExpression
    // With no editor for the element, the fix does nothing, since both the error hint and the
    // import step need one.
    val editor = PsiEditorUtil.findEditor(startElement) ?: return
    ReactFixCoroutineContext.get(project).launch {
      val result = readAndWriteAction {
        val component = ReactComponentContentUtil.getContainingComponent(startElement as JSExpression)
        val useStatePsi = createUseStatePsi(unresolvedRef)
        // Topmost block, so the statement lands in the component's body rather than in a nested
        // block such as an if-branch.
        val blockStatement = unresolvedRef.findTopmostParentOfType<JSBlockStatement>()
        if (component == null || useStatePsi == null) {
          showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.component.source.not.found"))
          // Shows the error hint and ends the action with a null result, so nothing is written.
          return@readAndWriteAction value(null)
        }
        else {
          return@readAndWriteAction writeCommandAction(project, ReactBundle.message("react.inspection.unresolved.prop.action.name")) {
            val rangesToReformat = ArrayList<TextRange>()
            val element: PsiElement
            if (blockStatement == null) {
              // Expression-bodied component, e.g. `() => <div/>`, is rewritten to `() =>
              // {return(<div/>)}` and the new block is returned; a null result leaves the file
              // unchanged.
              val newBlockStatement = addReturnStatement(component) ?: return@writeCommandAction null
              rangesToReformat.add(newBlockStatement.textRange)
              // Inserted right after the opening brace, ahead of the return.
              element = JSChangeUtil.doAddAfter(newBlockStatement, useStatePsi, newBlockStatement.firstChild)
            } else {
              val anchor = findHookAnchor(blockStatement)
              element = JSChangeUtil.doAddAfter(blockStatement, useStatePsi, anchor)
            }

            // Flushes pending PSI changes into the document so reformatting and the document-based
            // import step see the new text.
            PsiDocumentManager.getInstance(project)
              .doPostponedOperationsAndUnblockDocument(element.containingFile.fileDocument)
            rangesToReformat.add(element.textRange)

            // Reformats only the new block (when one was created) and the inserted statement.
            CodeStyleManager.getInstance(project).reformatText(element.containingFile, rangesToReformat, false)
            applyUnambiguousImportsAsync(project, element.textRange, editor.document, editor)

            return@writeCommandAction element
          }
        }
      }
      // Navigation touches the editor, so it has to run on the EDT.
      withContext(Dispatchers.EDT) {
        PsiNavigateUtil.navigate(result)
      }
    }
  }

  // either after last hook or at the top
  @VisibleForTesting
    internal fun findHookAnchor(blockStatement: JSBlockStatement): PsiElement {
    // Return statements are excluded, so the anchor is never a return.
    val statements = blockStatement.getStatementListItems().filter { it !is JSReturnStatement }
    // A statement counts when it is a hook call itself or a variable statement whose first
    // declaration is initialized by one, e.g. `const [a, setA] = useState(0)`.
    val anchorStatement = statements.lastOrNull {
      val expression =
        it as? JSCallExpression ?: (it as? JSVarStatement)?.declarations?.firstOrNull()?.initializerOrStub as? JSCallExpression
      expression != null && ReactComponentContentUtil.isHookCall(expression)
    }
    // Without a hook call the anchor is the block's first child, its opening brace, so the
    // statement goes to the top.
    return anchorStatement ?: blockStatement.firstChild
  }

  @VisibleForTesting
  internal fun createUseStatePsi(ref: JSReferenceExpression): PsiElement? {
    val language = ref.language
    // Type argument only in TSX. A found `string` becomes `string | undefined`, a missing type
    // becomes `unknown | undefined`, and a type that already includes undefined is kept as is.
    val refTypeText = if (language is JSLanguageDialect && language.optionHolder.isTSX) {
      val refType = ReactComponentContentUtil.findStateOrPropType(ref)
      val typeText = refType?.getTypeText(JSType.TypeTextFormat.CODE) ?: "unknown"
      if (JSTypeUtils.hasTypes(refType, JSUndefinedType::class.java)) typeText
      else typeText + " | undefined"
    }
    else {
      null
    }
    val useStatePsi = JSChangeUtil.createStatementFromText(ref.project, getUseStateText(ref.text, refTypeText), language as JSLanguageDialect, false)
    return useStatePsi?.psi
  }

  private fun getUseStateText(stateName: @NlsSafe String, typeText: @NlsSafe String?): @NlsSafe String {
    // Only the first character is title-cased with the default locale, so "count" gives setCount
    // and "Count" is left unchanged. An empty name yields just "set".
    val setStateName = if (stateName.isNotEmpty()) stateName[0].let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + stateName.substring(1) else stateName
    val builder = StringBuilder()
    builder.append("const [$stateName, set$setStateName] = useState")
    typeText?.also {
      builder.append("<$it>")
    }
    // No initial value is passed, so the state starts undefined, which is why the TSX type gets `|
    // undefined`.
    builder.append("()")
    return builder.toString()
  }

  @VisibleForTesting
  internal fun addReturnStatement(component: PsiElement): PsiElement? {
    // Template whose `return()` parentheses are replaced by the component's existing body.
    val tempFunction: JSExpression = JSPsiElementFactory.createJSExpression("function foo() {return()}", component)
    val parentheses = PsiTreeUtil.findChildOfType(tempFunction, JSParenthesizedExpression::class.java) ?: return null
    val componentContent = component.lastChild
    parentheses.replace(componentContent)
    // Swaps the component's last child for the template's block and returns that block, now in the
    // tree.
    return componentContent.replace(tempFunction.lastChild)
  }

  @VisibleForTesting
  internal fun showError(project: Project, editor: Editor, @NlsSafe errorText: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorText, "", null)
  }
}
