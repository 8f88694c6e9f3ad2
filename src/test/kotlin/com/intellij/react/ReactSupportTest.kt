/*
 * Reaches each React extension through the host's extension point, as the platform would. Each
 * test builds hand-made PSI files in a project, usually asserts that exactly one extension is
 * registered for the point, and checks its answer for a tag, value or declaration. Resolution,
 * indexing, expected types, completion, imports, implicit usages, Emmet, documentation,
 * highlighting, styled CSS, path offsets, renaming and the project wizard are covered in turn. The
 * file name's extension decides whether JSX rules apply, so several tests put the same code in a
 * .ts file to show that nothing is produced there.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.codeInsight.template.emmet.filters.ZenCodingFilter
import com.intellij.codeInsight.template.emmet.nodes.GenerationNode
import com.intellij.codeInsight.template.emmet.tokens.TemplateToken
import com.intellij.documentation.mdn.MdnApiNamespace
import com.intellij.documentation.mdn.registerMdnDocumentation
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.boilerplate.JavaScriptNewTemplatesFactoryBase
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor
import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.modules.JSImportPlaceInfo.ImportContext
import com.intellij.lang.javascript.modules.imports.JSImportCandidate
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor
import com.intellij.lang.javascript.refactoring.rename.JSInlineAutomaticRenamerFactoryBase
import com.intellij.openapi.editor.XmlCustomTagHighlightingStrategy
import com.intellij.openapi.paths.DynamicContextProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.css.resolve.CssInclusionContext
import com.intellij.psi.css.resolve.CssRelatedStylesheetsProvider
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JCheckBox
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/** The React extensions as the host reaches them (registered in plugin.xml), on stand-in PSI written by hand. */
class ReactSupportTest {
  /**
   * single() fails unless exactly one JSX implementation is registered.
   */
  private val jsx get() = JSXImplementation.EP_NAME.extensionList.single()

  /**
   * Maps each prop to its type text, with "?" added for optional props; an optional number gives
   * "number?".
   */
  private fun props(tag: XmlTag): Map<String, String> =
    jsx.resolveComponent(tag).props!!.properties.associate { it.memberName to (it.jsType.typeText + if (it.isOptional) "?" else "") }

  /** `class Greeting extends React.Component {}` with `propTypes` and `defaultProps` assigned below it, in [name]. */
  private fun classComponentFile(project: Project, name: String, vararg more: PsiElement): JSFileImpl {
    // The file holds the class first, then the propTypes and defaultProps assignments, then any
    // extra elements.
    val greeting = JsClass("Greeting", JsExtends(JsExtendsMember("React.Component")))
    return jsFile(project, name, greeting,
                  JsAssignment("Greeting.propTypes", JsObject(JsProperty("name", ref("PropTypes.string.isRequired")),
                                                              JsProperty("size", ref("PropTypes.number")))),
                  JsAssignment("Greeting.defaultProps", JsObject(JsProperty("size", JsLiteral("1")))),
                  *more)
  }

  @Test
  fun `a JSX tag resolves to a function component whose props come from its parameter type`() {
    // A "?" after the key in the record type makes that member optional.
    val greeting = JsFunction("Greeting", JsParameter("props", JsType(recordType("name" to stringType(), "size?" to numberType()))))
    val tag = tag("Greeting", attribute("name", JsLiteral("\"x\"")))
    val div = tag("div")
    jsFile(project(), "app.tsx", greeting, tag, div)

    assertSame(greeting, tag.reference!!.resolve())
    assertEquals(mapOf("name" to "string", "size" to "number?"), props(tag))
    // A lower-case tag resolves to nothing.
    assertTrue(jsx.resolveTagOrComponent(div).isEmpty(), "a lower-case tag is a DOM element, not a component")

    val card = JsFunction("Card", JsParameter("props", JsType(recordType("title" to stringType(), "size?" to numberType()))))
    jsFile(project(), "Card.tsx", card)
    val cardTag = tag("Card", attribute("title", JsLiteral("\"Hi\"")))
    // The Card tag resolves through the imported binding to the function in Card.tsx.
    jsFile(project(), "page.tsx", JsImportedBinding("Card", card), cardTag)
    assertEquals(mapOf("title" to "string", "size" to "number?"), props(cardTag), "an imported component gets the props of what it imports")
  }

  @Test
  fun `a class component's props come from propTypes, made optional by defaultProps`() {
    val tag = tag("Greeting", attribute("name", JsLiteral("\"x\"")))
    val file = classComponentFile(project(), "app.jsx", tag)

    // The first child of the file is the Greeting class, which the tag resolves to.
    assertSame(file.children[0], tag.reference!!.resolve())
    // "name" is required through isRequired; "size" is made optional because defaultProps supplies
    // it.
    assertEquals(mapOf("name" to "string", "size" to "number?"), props(tag))
  }

  @Test
  fun `indexing declares the component of createClass, the default export's name and the props of propTypes`() {
    val createClass = JsCall(ref("React.createClass"), JsObject(JsProperty("render", JsFunctionExpression(null))))
    val connected = JsCall(JsCall(ref("connect"), ref("mapState")), ref("Greeting"))
    val propTypes = JsObject(JsProperty("name", ref("PropTypes.string")))
    jsFile(project(), "app.jsx", JsVariable("Hello", createClass), JsExportDefault(connected), JsAssignment("Greeting.propTypes", propTypes))

    // The createClass call declares one class element named after the variable it is assigned to,
    // typed as a composite component.
    val hello = createClass.indexingData!!.implicitElements!!.single()
    assertEquals("Hello", hello.qualifiedName)
    assertEquals(JSImplicitElement.Type.Class, hello.type)
    assertEquals(ReactFrameworkIndexingHandler.REACT_COMPOSITE_COMPONENT, hello.jsType.typeText)

    // For connect(mapState)(Greeting) the component name is taken from the outer call's argument.
    assertEquals("Greeting", ReactFilterProvider.resolveCallComponentName(connected))

    val declared = propTypes.properties.single().indexingData!!.implicitElements!!
    // Each propTypes entry declares the prop itself, then the props container.
    assertEquals(listOf("Greeting.props.name", "Greeting.props"), declared.map { it.qualifiedName })
    assertEquals("string", declared.first().jsType.typeText)
  }

  @Test
  fun `a required prop stays required and a call without a component argument declares nothing`() {
    // "id" ends in isRequired, while "tags" uses arrayOf on a string type with no isRequired.
    val required = JsObject(JsProperty("id", ref("PropTypes.number.isRequired")), JsProperty("tags", JsCall(ref("PropTypes.arrayOf"), ref("PropTypes.string"))))
    val plain = JsCall(ref("useMemo"), ref("compute"))
    jsFile(project(), "app.jsx", JsAssignment("List.propTypes", required), JsExportDefault(plain))

    val (id, tags) = required.properties.map { it.indexingData!!.implicitElements!!.first() as com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl }
    assertFalse(id.isOptional)
    assertTrue(tags.isOptional)
    // arrayOf of PropTypes.string becomes "string[]".
    assertEquals("string[]", tags.jsType.typeText)
    // A call that wraps no component gets no indexing data.
    assertNull(plain.indexingData)
  }

  @Test
  fun `the expected type of an attribute value is its prop's type, of children props children`() {
    val reactNode = JSNamedType("ReactNode", JSTypeSource.EMPTY)
    val greeting = JsFunction("Greeting", JsParameter("props", JsType(recordType("name" to stringType(), "children?" to reactNode))))
    val value = ref("title")
    val valueContent = JsEmbedded(value)
    val child = ref("body")
    val childContent = JsEmbedded(child)
    jsFile(project(), "app.tsx", greeting, tag("Greeting", attribute("name", valueContent), childContent))
    val handler = JSFrameworkSpecificHandler.EP_NAME.extensionList.single()

    // The attribute value's expected type is its prop's type, and content between the tags expects
    // the children prop's type.
    assertEquals("string", handler.findExpectedType(value, valueContent, JSExpectedTypeKind.EXPECTED)!!.typeText)
    assertEquals("ReactNode", handler.findExpectedType(child, childContent, JSExpectedTypeKind.EXPECTED)!!.typeText)

    val plain = JsEmbedded(ref("x"))
    jsFile(project(), "app.ts", plain)
    // The same embedded reference in a .ts file gets no expected type.
    assertNull(handler.findExpectedType(plain.children[1], plain, JSExpectedTypeKind.EXPECTED), "only JSX files have React expectations")
  }

  @Test
  fun `completion in JSX accepts components and refuses other names`() {
    val place = ref("Gre")
    val component = JsFunction("Greeting", JsParameter("props"))
    val helper = JsFunction("helper", JsParameter("a"))
    val classComponent = JsClass("Panel", JsExtends(JsExtendsMember("React.PureComponent")))
    val plainClass = JsClass("Store")
    val outside = ref("x")
    jsFile(project(), "app.jsx", component, helper, classComponent, plainClass, tag("div", JsEmbedded(place)), outside)
    val provider = JSCompletionPlaceFilterProvider.EP_NAME.extensionList.single()

    // A reference inside JSX braces gets a filter; the reference outside JSX gets none.
    val filter = provider.forPlace(place)!!
    // Function and class components pass the filter, but a plain function and a class that extends
    // nothing do not.
    assertTrue(filter.isAcceptable(component))
    assertTrue(filter.isAcceptable(classComponent))
    assertFalse(filter.isAcceptable(helper))
    assertFalse(filter.isAcceptable(plainClass))
    assertNull(provider.forPlace(outside))
  }

  /** The bundled React library, as the stand-in host provides it, declaring [declarations]. */
  private fun reactLibrary(project: Project, vararg declarations: PsiElement): JSFileImpl =
    JSFileImpl(project, "index.d.ts", JSCorePredefinedLibrariesProvider.getReactLibraryFile()).apply { add(*declarations) }

  /**
   * Asks every registered factory for a provider at the place; factories that return null are
   * skipped, and all candidates are collected in order.
   */
  private fun candidates(place: PsiElement, context: ImportContext, name: String): List<JSImportCandidate> {
    val result = mutableListOf<JSImportCandidate>()
    for (factory in JSImportCandidatesProvider.CandidatesFactory.EP_NAME.extensionList) {
      factory.createProvider(JSImportPlaceInfo(place, context))?.processCandidates(name) { result += it }
    }
    return result
  }

  @Test
  fun `import candidates offer default-exported components and React, PropTypes and Fragment`() {
    val project = project()
    val library = reactLibrary(project, JsVariable("Fragment"))
    diskFile(project, "src/components/Greeting.jsx", JsExportDefault(JsCall(JsCall(ref("connect"), ref("mapState")), ref("Greeting"))))
    val place = ref("Greeting")
    diskFile(project, "src/app.jsx", place)

    val exported = candidates(place, ImportContext.SIMPLE, "Greeting").single() as JSImportCandidateDescriptor
    // The module path is relative to the importing file and has no extension.
    assertEquals("./components/Greeting", exported.moduleName, "the path from the importing file")
    val react = candidates(place, ImportContext.SIMPLE, "React").single() as JSImportCandidateDescriptor
    // React is offered as a default import from "react" with priority 2.
    assertEquals("react" to ES6ImportPsiUtil.ImportExportType.DEFAULT, react.moduleName to react.importType)
    assertEquals(2, react.priority)
    val fragment = candidates(place, ImportContext.TAG, "Fragment").single() as JSImportCandidateDescriptor
    assertEquals(ES6ImportPsiUtil.ImportExportType.SPECIFIER, fragment.importType)
    // In a tag context React is not offered, and PropTypes is not offered at all because no
    // prop-types module exists.
    assertTrue(candidates(place, ImportContext.TAG, "React").isEmpty(), "React is no tag")
    assertTrue(candidates(place, ImportContext.SIMPLE, "PropTypes").isEmpty(), "there is no prop-types module to import from")

    val contributor = JSModuleReferenceContributor.EP_NAME.extensionList.single()
    // "react" resolves to the library file, while "react-dom" has no reference.
    assertSame(library, contributor.getAllReferences("react", place, 0, null).single()!!.resolve())
    assertTrue(contributor.getAllReferences("react-dom", place, 0, null).isEmpty())
  }

  @Test
  fun `defaultProps, propTypes and lifecycle methods count as used, ordinary methods do not`() {
    val project = project()
    // The library's Component class declares componentDidMount and render, which serve as the
    // lifecycle names.
    reactLibrary(project, JsClass("Component", JsFunction("componentDidMount"), JsFunction("render")))
    val defaultProps = JsField("defaultProps", JsModifiers("static"))
    val state = JsField("state")
    val lifecycle = JsFunction("componentDidMount")
    val handler = JsFunction("handleClick")
    val react = JsVariable("React")
    jsFile(project, "app.jsx", react, JsClass("Panel", JsExtends(JsExtendsMember("React.Component")), defaultProps, state, lifecycle, handler))
    val provider = ImplicitUsageProvider.EP_NAME.extensionList.single()

    // The static defaultProps field, a lifecycle method and the React variable count as used; a
    // custom handler and a plain state field do not.
    assertTrue(provider.isImplicitUsage(defaultProps))
    assertTrue(provider.isImplicitUsage(lifecycle))
    assertTrue(provider.isImplicitUsage(react))
    assertFalse(provider.isImplicitUsage(handler))
    assertFalse(provider.isImplicitUsage(state))

    val elsewhere = JsFunction("componentDidMount")
    jsFile(project, "plain.ts", elsewhere)
    // A same-named method in a .ts file does not count as used.
    assertFalse(provider.isImplicitUsage(elsewhere), "outside JSX nothing is implied")
  }

  @Test
  fun `the Emmet filter writes class as className in JSX`() {
    val attribute = attribute("class")
    val htmlTag = tag("div", attribute)
    val place = ref("div")
    jsFile(project(), "app.jsx", place)
    // The token carries class="box" in its attribute map.
    val token = TemplateToken(htmlTag).apply { attributes["class"] = "box" }
    val filter = ZenCodingFilter.EP_NAME.extensionList.single()

    assertTrue(filter.isMyContext(place))
    // The filter renames the tag attribute and moves the token's value under "className".
    filter.filterNode(GenerationNode(token))
    assertEquals("className", attribute.name)
    assertEquals("box", token.attributes["className"])
  }

  @Test
  fun `documentation of a DOM attribute in the React typings comes from MDN`() {
    // Registers the documentation for "input.accept" so that the provider has something to return.
    registerMdnDocumentation(MdnApiNamespace.Html, "input.accept", "https://developer.mozilla.org/input#accept", "<p>File types</p>")
    val folder = Files.createTempDirectory("types")
    // An empty react.d.ts is written to a temporary folder so that both PSI files have a real
    // virtual file.
    val typings = LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve("react.d.ts"), "").toString())
    val accept = TsPropertySignature("accept")
    val other = TsPropertySignature("accept")
    JSFileImpl(project(), "react.d.ts", typings).add(TsInterface("InputHTMLAttributes", TsObjectType(accept)))
    // Both PSI files share the same virtual file and differ only in their names, so the null
    // result below shows that the match depends on the file name.
    JSFileImpl(project(), "lib.d.ts", typings).add(TsInterface("InputHTMLAttributes", TsObjectType(other)))
    val provider = DocumentationProvider.EP_NAME.extensionList.single()

    // The documentation puts the key in a definition block, followed by the registered HTML.
    assertEquals("<div class='definition'><pre>input.accept</pre></div><p>File types</p>", provider.generateDoc(accept, null))
    assertEquals(listOf("https://developer.mozilla.org/input#accept"), provider.getUrlFor(accept, null))
    assertNull(provider.generateDoc(other, null), "same-named typings of another library are not React's")
  }

  @Test
  fun `a tag whose component comes from a use client module is highlighted as a client component`() {
    val project = project()
    val button = JsFunction("Button", JsParameter("props"))
    jsFile(project, "button.jsx", button).pragmaFlags["use client"] = true
    val server = JsFunction("Server", JsParameter("props"))
    jsFile(project, "server.jsx", server)
    val clientTag = tag("Button")
    val serverTag = tag("Server")
    val app = jsFile(project, "app.jsx", JsImportedBinding("Button", button), JsImportedBinding("Server", server), clientTag, serverTag)
    val strategy = XmlCustomTagHighlightingStrategy.EP_NAME.extensionList.single()

    assertTrue(strategy.isAvailable(app, clientTag))
    // A tag that resolves into the client module gets the client-component highlight, and the
    // server tag gets none.
    assertSame(JSHighlighter.JSX_CLIENT_COMPONENT, strategy.highlightCustomTag(app, clientTag))
    assertNull(strategy.highlightCustomTag(app, serverTag))
  }

  @Test
  fun `a styled component tag gets the CSS of its tagged template`() {
    val project = project()
    val template = JsStringTemplate("`color: red`")
    val title = tag("Title")
    // Title is assigned a styled.h1 tagged template, so its template text is the tag's related
    // CSS.
    jsFile(project, "app.jsx", JsVariable("Title", JsTaggedTemplate(ref("styled.h1"), template)), title)

    val stylesheet = CssRelatedStylesheetsProvider.EP_NAME.extensionList.single().getRelatedStylesheets(title).single()
    // The stylesheet text is the template without its backticks.
    assertEquals("color: red", stylesheet.text)
    assertNotNull(CssInclusionContext.EP_NAME.extensionList.single().getGlobalUseScope(stylesheet.containingFile), "styled CSS is used project-wide")
  }

  @Test
  fun `a path starting with PUBLIC_URL starts after the placeholder`() {
    val provider = DynamicContextProvider.EP_NAME.extensionList.single()
    // "%PUBLIC_URL%" is 12 characters long, so the path starts at offset 12; a path without the
    // placeholder starts at 0.
    assertEquals(12, provider.getOffset(null, 0, "%PUBLIC_URL%/logo.png"))
    assertEquals(0, provider.getOffset(null, 0, "/logo.png"))
  }

  @Test
  fun `renaming a prop renames its propTypes and defaultProps entries`() {
    val project = project()
    val propTypesName = JsProperty("name", ref("PropTypes.string"))
    val defaultName = JsProperty("name", JsLiteral("\"World\""))
    jsFile(project, "app.jsx", JsClass("Greeting", JsExtends(JsExtendsMember("React.Component"))),
           JsAssignment("Greeting.propTypes", JsObject(propTypesName)), JsAssignment("Greeting.defaultProps", JsObject(defaultName)))
    val processor = JSDefaultRenameProcessor.EP_NAME.extensionList.single()

    // The propTypes property is swapped for the implicit prop element, which the processor then
    // accepts.
    val prop = processor.substituteElementToRename(propTypesName, null) as JSImplicitElement
    assertEquals("Greeting.props.name", prop.qualifiedName)
    assertTrue(processor.canProcessElement(prop))
    val renames = mutableMapOf<PsiElement, String>()
    processor.prepareRenaming(prop, "title", renames, GlobalSearchScope.projectScope(project))
    // The rename map covers both entries, the defaultProps one and the propTypes one that the
    // rename started from.
    assertEquals(mapOf<PsiElement, String>(defaultName to "title", propTypesName to "title"), renames)
  }

  @Test
  fun `renaming a useState value renames its setter`() {
    val count = JsVariable("count")
    val setCount = JsVariable("setCount")
    val other = JsVariable("ref")
    jsFile(project(), "app.jsx",
           JsDestructuring(JsDestructuringArray(count, setCount), JsCall(ref("React.useState"), JsLiteral("0"))),
           JsDestructuring(JsDestructuringArray(other, JsVariable("setRef")), JsCall(ref("useRef"))))
    val factory = JSInlineAutomaticRenamerFactoryBase.EP_NAME.extensionList.single()

    assertTrue(factory.isApplicable(count))
    // The setter is renamed to "set" plus the new name with a capital first letter, so "total"
    // gives "setTotal".
    assertEquals(mapOf<PsiElement, String>(setCount to "setTotal"), factory.createRenames(count, "total"))
    // Only the state value starts this rename: the setter does not, and neither does a useRef
    // destructuring.
    assertFalse(factory.isApplicable(setCount))
    assertFalse(factory.isApplicable(other))
  }

  @Test
  fun `the project wizard builds the create-react-app command line`() {
    // single() fails unless exactly one factory offers exactly one template.
    val generator = JavaScriptNewTemplatesFactoryBase.EP_NAME.extensionList.single().createTemplates(null).single() as NpmPackageProjectGenerator
    val project = project()
    val baseDir = LocalFileSystem.getInstance().findFileByPath(project.basePath!!)!!
    val peer = generator.createPeer() as NpmPackageProjectGenerator.NpmPackageGeneratorPeer
    val step = SettingsStep()
    peer.buildUI(step)
    // The generator's UI adds exactly one component, the TypeScript checkbox.
    val typescript = step.components.single() as JCheckBox

    assertEquals(listOf("npx", "create-react-app", "."), generator.commandLine(project, baseDir, peer.settings))
    typescript.isSelected = true
    // A checked box adds "--template typescript".
    assertEquals(listOf("npx", "create-react-app", ".", "--template", "typescript"), generator.commandLine(project, baseDir, peer.settings))
    peer.packageField.selected = NodePackage("create-react-app", SemVer(3, 2, 0))
    // With create-react-app 3.2.0 selected and the box still checked, the flag becomes
    // "--typescript" instead.
    assertEquals(listOf("npx", "create-react-app", ".", "--typescript"), generator.commandLine(project, baseDir, peer.settings))
  }
}
