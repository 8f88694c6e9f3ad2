/*
 * Each test writes a small TSX file under a temporary project folder, collects the fixes that the
 * registered unresolved-reference updaters offer for one reference in it, applies the fix picked
 * by its text, and compares the whole file text. The state fix finishes its edit in coroutines, so
 * that test waits for them before reading the text.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.validation.JSUnresolvedReferenceErrorUpdater
import com.intellij.react.fix.ReactFixCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

/** The fixes of an unresolved name in a component: make it a prop, or a state hook. */
class ReactUnresolvedReferenceFixTest {
  /**
   * Every registered updater fills the same ErrorInfo, so the list holds the fixes of all of them;
   * only fixes applied to a PSI element are kept, because the tests invoke them with the file and
   * the reference.
   */
  private fun fixes(reference: JSReferenceExpression): List<LocalQuickFixOnPsiElement> {
    val info = JSUnresolvedReferenceErrorUpdater.ErrorInfo()
    for (updater in JSUnresolvedReferenceErrorUpdater.EP_NAME.extensionList) updater.updateError(info, reference, emptyArray(), false)
    return info.fixes.filterIsInstance<LocalQuickFixOnPsiElement>()
  }

  @Test
  fun `to prop adds the prop to the props type, creating FooProps when there is none, and reads it from props`() {
    val project = project()
    val title = ref("title")
    val file = diskFile(project, "foo.tsx", JsFunction("Foo", JsParameter("props"), JsBlock(JsReturn(tag("h1", JsEmbedded(title))))))
    // single fails the test when no fix, or more than one, has this text.
    val toProp = fixes(title).single { it.text == "Create property 'title' in 'Foo'" }

    toProp.invoke(project, file, title, title)
    // With no props type, an interface FooProps with an optional string title is added, the
    // parameter is typed with it, and the bare name becomes props.title.
    assertEquals("interface FooProps {title?: string}\nfunction Foo(props: FooProps) {return <h1>{props.title}</h1>;}", file.text)

    val count = ref("count")
    val typed = diskFile(project, "bar.tsx", TsInterface("BarProps", TsObjectType(TsPropertySignature("name", "name: string"))),
                     JsFunction("Bar", JsParameter("props", leaf(": "), TsSingleType("BarProps")),
                                JsBlock(JsReturn(tag("p", JsEmbedded(JsBinary(count, ">", JsLiteral("1"))))))))
    // BarProps already exists, so count is appended to it rather than a new interface being made.
    fixes(count).single { it.text == "Create property 'count' in 'Bar'" }.invoke(project, typed, count, count)
    assertEquals("interface BarProps {name: string; count?: number}function Bar(props: BarProps) {return <p>{props.count > 1}</p>;}", typed.text)
  }

  @Test
  fun `to state declares a useState pair after the component's last hook`() {
    val project = project()
    val title = ref("title")
    val file = diskFile(project, "counter.tsx", JsFunction("Counter", JsBlock(
      JsVarStatement(JsVariable("box", JsCall(ref("useRef")))),
      JsReturn(tag("p", JsEmbedded(title))))))
    val toState = fixes(title).single { it.text == "Create state 'title' in 'Counter'" }

    toState.invoke(project, file, title, title)
    // Joining every child job of the project's fix context waits for the state edit; the !! fails
    // if that context has no Job.
    runBlocking { ReactFixCoroutineContext.get(project).coroutineContext[Job]!!.children.forEach { it.join() } }
    // The declaration lands after the useRef statement, the last hook, and before the return.
    assertEquals("function Counter() {const box = useRef(); \nconst [title, setTitle] = useState<string | undefined>()\nreturn <p>{title}</p>;}", file.text)
  }

  @Test
  fun `a qualified name or a name outside a component gets no fixes`() {
    val qualified = ref("props.title")
    val outside = ref("title")
    // Creating the file gives both references a containing file: qualified sits in App's JSX,
    // outside in a top-level variable.
    diskFile(project(), "app.tsx", JsFunction("App", JsParameter("props"), JsBlock(JsReturn(tag("p", JsEmbedded(qualified))))),
         JsVarStatement(JsVariable("x", JsEmbedded(outside))))
    assertEquals(listOf(), fixes(qualified))
    assertEquals(listOf(), fixes(outside))
  }
}
