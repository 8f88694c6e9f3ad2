package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.validation.JSUnresolvedReferenceErrorUpdater
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiElement
import com.intellij.react.fix.ReactCreateComponentFix
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase.ComponentType
import com.intellij.refactoring.util.CommonRefactoringUtil
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Components made from JSX: the create-component fix of an unresolved tag and the extract-component action. */
class ReactComponentRefactoringTest {
  private fun editor(file: JSFileImpl) = EditorImpl(Document(file.text))

  private fun createComponent(fileName: String, typeIndex: Int): String {
    val foo = tag("Foo", attribute("title", JsLiteral("\"Hi\"")), attribute("count", JsEmbedded(ref("size"))))
    val file = jsFile(project(), fileName, JsFunction("App", JsParameter("props"), JsBlock(JsReturn(foo))))
    val info = JSUnresolvedReferenceErrorUpdater.ErrorInfo()
    for (updater in JSUnresolvedReferenceErrorUpdater.EP_NAME.extensionList) updater.updateError(info, foo as JSXmlLiteralExpression)
    val fix = info.fixes[typeIndex] as ReactCreateComponentFix
    fix.invoke(file.project, file, editor(file), foo, foo)
    return file.text
  }

  @Test
  fun `an unresolved tag gets a function or a class component from the templates`() {
    assertEquals("""
      function Foo(props) {
          return null;
      }
      function App(props) {return <Foo title="Hi" count={size}/>;}""".trimIndent(),
                 createComponent("app.jsx", 0))
    assertEquals("""
      class Foo extends React.Component {
          render() {
              return null;
          }
      }
      function App(props) {return <Foo title="Hi" count={size}/>;}""".trimIndent(),
                 createComponent("app.jsx", 1))
    assertEquals("""
      interface FooProps {title: string,count: any}

      function Foo(props: FooProps) {
          return null;
      }
      function App(props) {return <Foo title="Hi" count={size}/>;}""".trimIndent(),
                 createComponent("app.tsx", 0))
  }

  @Test
  fun `the fixes name the tag and a qualified tag gets none`() {
    val info = JSUnresolvedReferenceErrorUpdater.ErrorInfo()
    val updater = JSUnresolvedReferenceErrorUpdater.EP_NAME.extensionList.first { it is ReactJSXReferenceErrorUpdater }
    val foo = tag("Foo")
    jsFile(project(), "app.jsx", foo)
    updater.updateError(info, foo as JSXmlLiteralExpression)
    assertEquals(listOf("Create function component 'Foo'", "Create class component 'Foo'"), info.fixes.map { (it as ReactCreateComponentFix).text })

    val qualified = tag("Icons.Star")
    jsFile(project(), "icons.jsx", qualified)
    val none = JSUnresolvedReferenceErrorUpdater.ErrorInfo()
    updater.updateError(none, qualified as JSXmlLiteralExpression)
    assertEquals(listOf(), none.fixes)
  }

  /** Runs the registered action on the selection; answers whether the action was enabled there. */
  private fun extract(file: JSFileImpl, selected: PsiElement, name: String = "Heading"): Boolean {
    val editor = editor(file)
    editor.selectionModel.setSelection(selected.textRange.startOffset, selected.textRange.endOffset)
    val data = mapOf(CommonDataKeys.PROJECT.name to file.project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.PSI_FILE.name to file,
                     ReactExtractComponentHandlerBase.TEST_NAME_KEY.name to name,
                     ReactExtractComponentHandlerBase.TEST_COMPONENT_TYPE_KEY.name to ComponentType.Function)
    System.setProperty("stub.unit.test.mode", "true")
    try {
      val action = ActionManager.getInstance().getAction("ReactExtractComponentAction")
      val event = AnActionEvent { data[it] }
      action.update(event)
      action.actionPerformed(event)
      return event.presentation.isEnabled
    }
    finally {
      System.clearProperty("stub.unit.test.mode")
    }
  }

  @Test
  fun `a selected JSX fragment becomes a component, used with its props`() {
    val heading = tag("h1", attribute("className", JsEmbedded(ref("props.kind"))), JsEmbedded(ref("props.title")), JsEmbedded(ref("label")))
    val file = jsFile(project(), "app.jsx", JsFunction("App", JsParameter("props"), JsBlock(
      JsVarStatement(JsVariable("label", JsLiteral("\"x\""))),
      JsReturn(tag("div", heading)))))

    assertTrue(extract(file, heading))

    assertEquals("""
      function Heading(props) {
          return <h1 className={props.kind}>{props.title}{props.label}</h1>;
      }
      function App(props) {const label = "x"; return <div><Heading kind={props.kind} title={props.title} label={label}/></div>;}""".trimIndent(),
                 file.text)
  }

  @Test
  fun `a selection that is no JSX is reported`() {
    val count = ref("count")
    val file = jsFile(project(), "app.jsx", JsFunction("App", JsParameter("props"), JsBlock(JsReturn(tag("div", JsEmbedded(count))))))
    val before = file.text

    val error = assertThrows<CommonRefactoringUtil.RefactoringErrorHintException> { extract(file, count) }
    assertEquals("Cannot find an expression to extract", error.message)
    assertEquals(before, file.text)
  }
}
