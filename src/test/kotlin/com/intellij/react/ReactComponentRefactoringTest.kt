/*
 * Drives the React component refactorings on hand-built JSX PSI and compares the resulting file
 * text. Creating a component gathers the fixes that the registered unresolved-reference updaters
 * offer for a tag and invokes the chosen one. Extraction and the class and function conversions
 * run as registered actions or intentions in an editor over a snapshot of the file's text, with
 * the selection or caret placed on the target element. The extract action receives its component
 * name and type through data keys, so no input is needed.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.validation.JSUnresolvedReferenceErrorUpdater
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.httpClient.captureOutput
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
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

/**
 * Components made from JSX: the create-component fix of an unresolved tag and the extract-component action; class
 * components made function components and back.
 */
class ReactComponentRefactoringTest {
  /**
   * The editor wraps a document built from the file's current text, so it must be created after
   * the PSI is in place.
   */
  private fun editor(file: JSFileImpl) = EditorImpl(Document(file.text))

  private fun createComponent(fileName: String, typeIndex: Int): String {
    // Builds `<Foo title="Hi" count={size}/>`, returned from a function App, and lets every
    // registered updater add its fixes.
    val foo = tag("Foo", attribute("title", JsLiteral("\"Hi\"")), attribute("count", JsEmbedded(ref("size"))))
    val file = jsFile(project(), fileName, JsFunction("App", JsParameter("props"), JsBlock(JsReturn(foo))))
    val info = JSUnresolvedReferenceErrorUpdater.ErrorInfo()
    // All registered updaters add their fixes to the same info, so fix indexes follow the order of
    // registration and of the fixes each updater adds.
    for (updater in JSUnresolvedReferenceErrorUpdater.EP_NAME.extensionList) updater.updateError(info, foo as JSXmlLiteralExpression)
    // Index 0 is the function-component fix and index 1 the class-component fix, matching the fix
    // texts checked in the next test.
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
    // In a .tsx file a props interface is generated as well: "title" gets string from its string
    // literal, and "count" gets any from the embedded reference.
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
    // Only the React updater is used here, so the fix list contains nothing from other updaters.
    val updater = JSUnresolvedReferenceErrorUpdater.EP_NAME.extensionList.first { it is ReactJSXReferenceErrorUpdater }
    val foo = tag("Foo")
    jsFile(project(), "app.jsx", foo)
    updater.updateError(info, foo as JSXmlLiteralExpression)
    assertEquals(listOf("Create function component 'Foo'", "Create class component 'Foo'"), info.fixes.map { (it as ReactCreateComponentFix).text })

    val qualified = tag("Icons.Star")
    jsFile(project(), "icons.jsx", qualified)
    val none = JSUnresolvedReferenceErrorUpdater.ErrorInfo()
    updater.updateError(none, qualified as JSXmlLiteralExpression)
    // A dotted tag name such as Icons.Star gets no fixes at all.
    assertEquals(listOf(), none.fixes)
  }

  /** Runs the registered action in [editor] (with [more] data); answers whether the action was enabled there. */
  private fun perform(actionId: String, file: JSFileImpl, editor: Editor, vararg more: Pair<String, Any>): Boolean {
    // Data is keyed by data-key names; pairs in more are added last and replace an earlier entry
    // with the same name.
    val data = mapOf(CommonDataKeys.PROJECT.name to file.project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.PSI_FILE.name to file) + more
    val action = ActionManager.getInstance().getAction(actionId)
    // Looks data up by name; any key not in the map yields null.
    val event = AnActionEvent { data[it] }
    action.update(event)
    action.actionPerformed(event)
    // Reports whether the action was enabled after update, whatever actionPerformed then did.
    return event.presentation.isEnabled
  }

  /** Runs the extract action on the selection. */
  private fun extract(file: JSFileImpl, selected: PsiElement, name: String = "Heading"): Boolean {
    val editor = editor(file)
    // The selection covers exactly the selected element's text range.
    editor.selectionModel.setSelection(selected.textRange.startOffset, selected.textRange.endOffset)
    // The property is cleared in finally, so it does not outlive the call even when extraction
    // throws, as in the no-JSX test.
    System.setProperty("stub.unit.test.mode", "true")
    try {
      // The component name and the Function type reach the handler through its test data keys.
      return perform("ReactExtractComponentAction", file, editor, ReactExtractComponentHandlerBase.TEST_NAME_KEY.name to name,
                     ReactExtractComponentHandlerBase.TEST_COMPONENT_TYPE_KEY.name to ComponentType.Function)
    }
    finally {
      System.clearProperty("stub.unit.test.mode")
    }
  }

  @Test
  fun `a selected JSX fragment becomes a component, used with its props`() {
    // The heading reads props.kind and props.title and the local label, which shows how each kind
    // of read becomes a prop.
    val heading = tag("h1", attribute("className", JsEmbedded(ref("props.kind"))), JsEmbedded(ref("props.title")), JsEmbedded(ref("label")))
    val file = jsFile(project(), "app.jsx", JsFunction("App", JsParameter("props"), JsBlock(
      JsVarStatement(JsVariable("label", JsLiteral("\"x\""))),
      JsReturn(tag("div", heading)))))

    assertTrue(extract(file, heading))

    // Reads of props.x are passed as x={props.x}, and the local label is passed as label={label}
    // and read as props.label inside the new component.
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

    // Selecting only the reference inside the braces is refused with a refactoring hint, and the
    // file text stays unchanged.
    val error = assertThrows<CommonRefactoringUtil.RefactoringErrorHintException> { extract(file, count) }
    assertEquals("Cannot find an expression to extract", error.message)
    assertEquals(before, file.text)
  }

  /**
   * The editor is a fresh snapshot with its caret at the element's start offset.
   */
  private fun editorAt(file: JSFileImpl, element: PsiElement) = editor(file).apply { caretModel.moveToOffset(element.textRange.startOffset) }

  /**
   * single() fails unless exactly one registered intention has this family name.
   */
  private fun intention(familyName: String) =
    ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it.familyName == familyName }

  /** `export class Greeting extends React.Component { render() { return <h1>{this.props.name}</h1>; } }`. */
  private fun greetingClass(shown: String = "this.props.name") = JsClass("Greeting", JsModifiers("export "), leaf("class Greeting extends "), JsExtends(JsExtendsMember("React.Component")),
    leaf(" { "), JsFunction("render", listOf(leaf("render"), JsParameterList(), leaf(" "), JsBlock(leaf(" "), JsReturn(tag("h1", JsEmbedded(ref(shown)))), leaf(" ")))),
    leaf(" }"))

  @Test
  fun `a class component becomes a function component that keeps its export and propTypes`() {
    val greeting = greetingClass()
    val file = jsFile(project(), "greeting.jsx", greeting, leaf("\n"),
                      JsExpressionStatement(JsAssignment("Greeting.propTypes", JsObject(leaf("{name: PropTypes.string}")))))

    // The export modifier survives, this.props becomes props, and the propTypes assignment after
    // the class is left as it is.
    assertTrue(perform("ReactClassToFunctionComponentAction", file, editorAt(file, greeting)))
    assertEquals("export function Greeting(props) { return <h1>{props.name}</h1>; }\nGreeting.propTypes = {name: PropTypes.string};", file.text)

    // Props stay as the first parameter when only the context is read.
    val themed = greetingClass("this.context.theme")
    val themedFile = jsFile(project(), "themed.jsx", themed)
    // When render reads this.context, context becomes a second parameter after props.
    assertTrue(perform("ReactClassToFunctionComponentAction", themedFile, editorAt(themedFile, themed)))
    assertEquals("export function Greeting(props, context) { return <h1>{context.theme}</h1>; }", themedFile.text)
  }

  @Test
  fun `a class component used with a ref is reported and stays`() {
    val greeting = greetingClass()
    val file = jsFile(project(), "greeting.jsx", greeting, JsFunction("App", JsBlock(JsReturn(tag("Greeting", attribute("ref", JsEmbedded(ref("box"))))))))
    val before = file.text

    // The conflict is printed to standard output and captured; the action is still enabled, but
    // the file keeps its text.
    val output = captureOutput { assertTrue(perform("ReactClassToFunctionComponentAction", file, editorAt(file, greeting))) }
    assertEquals("[conflict] Class Greeting is used with a ref\n", output)
    assertEquals(before, file.text)
  }

  @Test
  fun `a function component becomes a class component and back`() {
    val card = JsFunction("Card", JsParameter("props"), JsBlock(JsReturn(tag("div", JsEmbedded(ref("props.title"))))))
    val file = jsFile(project(), "card.jsx", card)
    val toClass = intention("Convert to class component")
    assertTrue(toClass.isAvailable(file.project, editorAt(file, card), file))
    // The function body becomes render's body, and props.title is read as this.props.title.
    toClass.invoke(file.project, editorAt(file, card), file)
    assertEquals("class Card extends React.Component {\n    render() {return <div>{this.props.title}</div>;}\n}", file.text)

    val toFunction = intention("Convert to function component")
    // After the first conversion the file's first child is the class, so the caret is placed on
    // it.
    assertTrue(toFunction.isAvailable(file.project, editorAt(file, file.firstChild), file))
    toFunction.invoke(file.project, editorAt(file, file.firstChild), file)
    // Converting back removes the this. prefix and restores the original function text.
    assertEquals("function Card(props) {return <div>{props.title}</div>;}", file.text)
  }

  @Test
  fun `a destructured props parameter is read from this props in render`() {
    val card = JsFunction("Card", JsDestructuringParameter(JsDestructuringObject(JsDestructuringProperty(JsVariable("title")))),
                          JsBlock(JsReturn(tag("div", JsEmbedded(ref("title"))))))
    val file = jsFile(project(), "card.jsx", card)

    assertTrue(perform("ReactFunctionToClassComponentAction", file, editorAt(file, card)))
    // The destructuring pattern moves into render as a let statement that reads from this.props.
    assertEquals("class Card extends React.Component {\n    render() {\nlet {title} = this.props;\nreturn <div>{title}</div>;}\n}", file.text)
  }
}
