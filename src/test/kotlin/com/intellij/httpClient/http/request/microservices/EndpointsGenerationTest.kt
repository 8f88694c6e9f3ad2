/*
 * Tests that turn the endpoints of an OpenAPI file into HTTP Client requests. The requests are
 * written into .http files, shown in an endpoints side panel with an embedded editor, offered
 * through gutter markers, turned into curl commands and given a JSON schema for their bodies.
 * setUp starts a loopback HttpServer on a free port and writes api.json, whose servers entry names
 * that port. Because of that, generated hosts equal host, and submitted requests land in received.
 * Expected request texts are templates whose HOST is replaced by host at assertion time.
 * Submissions are checked by capturing System.out until the response code line appears.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.createGenerationRequest
import com.intellij.httpClient.actions.generation.toUrlPathInfo
import com.intellij.httpClient.converters.curl.CurlClientGenerator
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.waitUntil
import com.intellij.icons.AllIcons
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.microservices.client.generator.ClientGenerator
import com.intellij.microservices.endpoints.EndpointsElementItem
import com.intellij.microservices.endpoints.EndpointsSidePanelProvider
import com.intellij.microservices.oas.OpenApiSpecifications
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditor
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.jsonSchema.extension.ContentAwareJsonSchemaFileProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.event.MouseEvent
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JPanel
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/**
 * Requests from the endpoints of an OpenAPI file in a project folder: `GET /users/{id}` with a query parameter and
 * `POST /users` with a JSON body (a `User` with a nested `Address`), served by the file's server, a loopback server that
 * echoes what it receives.
 */
class EndpointsGenerationTest {
  /**
   * JUnit injects a fresh directory for each test before setUp runs. The lazily built project
   * reads it, so the project must not be touched before injection.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * Assigned in setUp. host reads its bound port, so host and anything built from it are only
   * usable after setUp.
   */
  private lateinit var server: HttpServer
  /**
   * The server's handler thread appends to this list while the test thread reads it, hence a
   * concurrent list. Each entry is one request line, such as "GET /users/7?limit=42".
   */
  private val received = CopyOnWriteArrayList<String>()
  /**
   * Built on first use from dir, giving one project per test instance.
   */
  private val project by lazy { Project(dir.toString()) }
  private val host get() = "127.0.0.1:${server.address.port}"

  @BeforeEach
  fun setUp() {
    // Port 0 asks the OS for any free port. A backlog of 0 leaves the queue length to the system
    // default.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // A single context on "/" catches every path, so both /users and /users/7 reach this handler.
    server.createContext("/") { exchange ->
      val body = exchange.requestBody.readBytes().decodeToString()
      // trim drops the trailing space that an empty body leaves, so a GET is recorded as "GET
      // /users/7?limit=42" with nothing after it.
      received += "${exchange.requestMethod} ${exchange.requestURI} $body".trim()
      val answer = """{"created": $body}"""
      exchange.responseHeaders.add("Content-Type", "application/json")
      // The length is the byte count of the answer, not its character count. The 201 code is what
      // outputUntilResponse waits for.
      exchange.sendResponseHeaders(201, answer.toByteArray().size.toLong())
      exchange.responseBody.use { it.write(answer.toByteArray()) }
    }
    // The server is already bound at create, so host can be read when api.json is written just
    // below.
    server.start()
    // GET /users/{id} has a path parameter id and a query parameter limit. POST /users takes a
    // User that refers to Address, and geo has no schema. In the raw string, ${'$'} writes a
    // literal $ for $ref.
    dir.resolve("api.json").writeText("""
      {
        "openapi": "3.0.1",
        "servers": [{"url": "http://$host"}],
        "paths": {
          "/users/{id}": {
            "get": {"parameters": [{"name": "id", "in": "path", "schema": {"type": "integer"}},
                                   {"name": "limit", "in": "query", "schema": {"type": "integer"}}]}
          },
          "/users": {
            "post": {"requestBody": {"content": {"application/json": {"schema": {"${'$'}ref": "#/components/schemas/User"}}}}}
          }
        },
        "components": {
          "schemas": {"User": {"type": "object", "properties": {"name": {"type": "string"}, "age": {"type": "integer"},
                                                                "address": {"${'$'}ref": "#/components/schemas/Address"}}},
                      "Address": {"type": "object", "properties": {"city": {"type": "string"}, "geo": {}}}}
        }
      }
    """.trimIndent())
  }

  /**
   * A delay of 0 stops the server at once, without waiting for open exchanges.
   */
  @AfterEach
  fun tearDown() = server.stop(0)

  /**
   * Every URL target the resolver finds in the project. The tests narrow this to one endpoint by
   * filtering on methods.
   */
  private fun targets(): List<UrlTargetInfo> = UrlResolverManager.getInstance(project).getVariants()

  /**
   * The expected GET request: the path parameter becomes the variable {{id}}, and limit becomes a
   * random-integer dynamic variable on a continuation line.
   */
  private val getUser = """
    ###
    GET http://HOST/users/{{id}}?
            limit={{${'$'}random.integer(100)}}
  """.trimIndent()

  /**
   * The expected POST request: User's properties get empty defaults ("" for the string, 0 for the
   * integer), and the nested address stays {}. The curl test below expands it instead.
   */
  private val postUser = """
    ###
    POST http://HOST/users
    Content-Type: application/json

    {
      "name": "",
      "age": 0,
      "address": {}
    }
  """.trimIndent()

  /** Generates the requests of [targets] (one generation request: they share the server) into the file [name]. */
  private fun generateInto(name: String, targets: List<UrlTargetInfo>): String {
    // An existing file is left as it is, so a second generation into the same name appends to it.
    val file = dir.resolve(name)
    // The file must exist on disk before the VFS lookup on the next line can find it.
    if (!file.toFile().exists()) file.writeText("")
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(file.toString())!!
    val psiFile = PsiManager.getInstance(project).findFile(virtualFile)!!
    // The editor on the file's document is handed to the generation as the place to write.
    val editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(project).getDocument(psiFile))
    // Schemes and authorities come from the first target only, so targets must not be empty, or
    // targets[0] throws.
    val request = createGenerationRequest(project, targets[0].schemes, targets[0].authorities, targets.map { it.toUrlPathInfo() })
    // Generation suspends, hence runBlocking. unwrapRequest fails with a cast error if the request
    // was not built.
    runBlocking { HttpRequestGenerationManager(project).generateRequestsInGivenFile(listOf(request.unwrapRequest()), virtualFile, editor) }
    // The text is read back from disk, so the assertions check what was saved, not just the editor
    // contents.
    return file.readText()
  }

  /**
   * Casts to Success and returns its result. Any other PartialResult throws ClassCastException.
   */
  private fun com.intellij.httpClient.executor.util.PartialResult<com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest, *>.unwrapRequest() =
    (this as com.intellij.httpClient.executor.util.PartialResult.Success).result

  @Test
  fun `the requests of two endpoints are written into a file with their host, placeholders, Content-Type and body, and a second generation appends`() {
    // Generating both targets into an empty file yields the GET block, a newline, then the POST
    // block.
    val text = generateInto("requests.http", targets())
    assertEquals("$getUser\n$postUser".replace("HOST", host), text)

    // The second generation contains only POST and is expected to add "\n" plus the POST block
    // after the existing text.
    val appended = generateInto("requests.http", targets().filter { "POST" in it.methods })
    assertEquals("$text\n$postUser".replace("HOST", host), appended)
  }

  @Test
  fun `the side panel of a selected endpoint shows its request in an embedded editor and submits it once its variable has a value`() {
    // Exactly one side-panel provider must be registered, or single throws.
    val panel = EndpointsSidePanelProvider.EP_NAME.extensionList.single().create(project)
    val items = listOf(EndpointsElementItem(targets().filter { "GET" in it.methods }))
    runBlocking {
      assertTrue(panel.isAvailable(items))
      panel.update(items)
    }
    // The button is found by its text anywhere in the panel's component tree.
    val submit = buttons(panel.component).single { it.text == "Submit Request" }
    assertFalse(submit.isEnabled, "a request with a variable in its path cannot be submitted")
    // The panel holds exactly one child, the embedded editor.
    val document = (panel.component.components.single() as EmbeddedHttpClientEditor).document
    // Only {{id}} is replaced. The {{$random.integer(100)}} left behind is a dynamic variable,
    // which the next assertion shows does not block submission.
    val id = document.text.indexOf("{{id}}")
    // Document edits need a write action, which suspends, hence runBlocking.
    runBlocking { writeAction { document.replaceString(id, id + "{{id}}".length, "7") } }
    assertTrue(submit.isEnabled, "the typed value leaves no variable")
    val output = outputUntilResponse { submit.doClick() }
    // limit is random, so the pattern accepts any digits after it.
    assertTrue(received.single().matches(Regex("GET /users/7\\?limit=\\d+")), received.toString())
    assertTrue(output.contains("GET http://$host/users/7?limit="), output)
    assertTrue(output.contains("Response code: 201"), output)
  }

  /** What [submit] and the run it starts print, until the response is shown (at most 30 s). */
  private fun outputUntilResponse(submit: () -> Unit): String {
    val output = ByteArrayOutputStream()
    val out = System.out
    try {
      System.setOut(PrintStream(output, true))
      submit()
      // Polls for up to 30 000 ms until the response code line shows up.
      waitUntil(30_000) { output.toString().contains("Response code: 201") }
    }
    finally {
      System.setOut(out)
    }
    return output.toString()
  }

  @Test
  fun `the side panel brings back the edited request of an endpoint selected again, which can be submitted at once`() {
    val panel = EndpointsSidePanelProvider.EP_NAME.extensionList.single().create(project)
    val post = listOf(EndpointsElementItem(targets().filter { "POST" in it.methods }))
    val get = listOf(EndpointsElementItem(targets().filter { "GET" in it.methods }))
    // Reads the current editor fresh each time, since updating the panel may swap what it shows.
    fun editorText() = (panel.component.components.single() as EmbeddedHttpClientEditor).document.text

    runBlocking { panel.update(post) }
    // The POST body has no variables, so the edited text stays submittable.
    val edited = editorText().replace("\"age\": 0", "\"age\": 42")
    runBlocking { writeAction { (panel.component.components.single() as EmbeddedHttpClientEditor).document.setText(edited) } }
    // Switching to GET must show GET's own generated text. Its {{id}} keeps the submit button
    // disabled.
    runBlocking { panel.update(get) }
    assertTrue(editorText().startsWith("###\nGET http://$host/users/{{id}}?"), editorText())
    val submit = buttons(panel.component).single { it.text == "Submit Request" }
    assertFalse(submit.isEnabled)

    // Selecting POST again must bring back the edited text instead of regenerating it. With no
    // variables, the button enables at once.
    runBlocking { panel.update(post) }
    assertEquals(edited, editorText())
    assertTrue(submit.isEnabled, "the restored request has no variables")
  }

  @Test
  fun `the run marker of the embedded editor's request is disabled while a variable is left and then runs the request`() {
    val panel = EndpointsSidePanelProvider.EP_NAME.extensionList.single().create(project)
    runBlocking { panel.update(listOf(EndpointsElementItem(targets().filter { "GET" in it.methods }))) }
    val editor = panel.component.components.single() as EmbeddedHttpClientEditor
    // Collects the line marker providers registered for the file's language, asks each about every
    // leaf, and expects exactly one marker in the whole file.
    fun marker(): LineMarkerInfo<PsiElement> {
      val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)!!
      val providers = PluginDescriptor.extensions("com.intellij.codeInsight.lineMarkerProvider")
        .filter { it["language"] == file.language.id }.map { PluginDescriptor.instance(it) as LineMarkerProvider }
      // Leaves are elements with no first child, the elements the providers are asked about.
      val leaves = PsiTreeUtil.findChildrenOfType(file, PsiElement::class.java).filter { it.firstChild == null }
      @Suppress("UNCHECKED_CAST")
      return leaves.flatMap { leaf -> providers.mapNotNull { it.getLineMarkerInfo(leaf) } }.single() as LineMarkerInfo<PsiElement>
    }
    // A synthetic single click on a throwaway panel, enough to call navigation handlers.
    val click = MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)
    val disabled = marker()
    assertEquals("Enter values for the variables of the request to run it", disabled.lineMarkerTooltip)
    // Clicking the disabled marker must send nothing. The received.single() below would fail if it
    // had sent a request as well.
    disabled.navigationHandler!!.navigate(click, disabled.element)

    val id = editor.document.text.indexOf("{{id}}")
    runBlocking { writeAction { editor.document.replaceString(id, id + "{{id}}".length, "7") } }
    // The marker is recomputed from the edited document, so its tooltip reflects that no plain
    // variable is left.
    val enabled = marker()
    assertEquals("Run the request", enabled.lineMarkerTooltip)
    val output = outputUntilResponse { enabled.navigationHandler!!.navigate(click, enabled.element) }
    assertTrue(received.single().matches(Regex("GET /users/7\\?limit=\\d+")), received.toString())
    assertTrue(output.contains("Response code: 201"), output)
  }

  /**
   * Searches depth first. A JButton is itself a Container, so its children are searched as well.
   */
  private fun buttons(container: Container): List<JButton> =
    container.components.flatMap { listOfNotNull(it as? JButton) + ((it as? Container)?.let(::buttons) ?: emptyList()) }

  @Test
  fun `the JSON schema of a request body generated from the specification is the body schema of its endpoint`() {
    val text = generateInto("users.http", targets().filter { "POST" in it.methods })
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("users.http").toString())!!)!!
    // The generated file holds one request block, and its body is required to exist.
    val body = HttpRequestPsiUtils.getRequestBlocks(psiFile).single().request!!.requestBody!!
    // One character past the start of the body lands inside the injected JSON, whose containing
    // file is the injected fragment.
    val injected = InjectedLanguageManager.getInstance(project).findInjectedElementAt(psiFile, body.textRange.startOffset + 1)!!.containingFile
    val provider = ContentAwareJsonSchemaFileProvider.EP_NAME.extensionList.single()

    // assertNotNull returns the schema file and shows the generated text if it is missing.
    val schema = assertNotNull(provider.getSchemaFile(injected), text)
    val json = com.fasterxml.jackson.databind.ObjectMapper().readTree(schema.contentsToString())
    assertEquals("object", json.path("type").asText())
    // Property names must keep the order they have in the specification.
    assertEquals(listOf("name", "age", "address"), json.path("properties").fieldNames().asSequence().toList())
    assertEquals("integer", json.path("properties").path("age").path("type").asText())
  }

  @Test
  fun `curl commands of a specification's two operations are joined by separators`() {
    val generator = ClientGenerator.EP_NAME.extensionList.single { it is CurlClientGenerator }
    // The specification is read straight from api.json, not through the resolver targets.
    val specification = OpenApiSpecifications.read(LocalFileSystem.getInstance().findFileByPath(dir.resolve("api.json").toString())!!)

    // Unlike generateInto, this path writes localhost without the server's port, puts 0 for id and
    // limit, and expands the nested Address. Unlike postUser, the name gets "string" and the
    // schema-less geo gets "value". Commands are separated by ###.
    val example = generator.generate(project, specification)!!
    assertEquals("sh", example.fileExtension)
    assertEquals("""
      curl -X GET --location "http://localhost/users/0?limit=0"
      ###
      curl -X POST --location "http://localhost/users" \
        -H "Content-Type: application/json" \
        -d '{
        "name": "string",
        "age": 0,
        "address": {
          "city": "string",
          "geo": "value"
        }
      }'
    """.trimIndent(), example.text)
  }

  @Test
  fun `a click on the gutter item of a URL writes its request into a new scratch file opened in an editor`() {
    // Completes with the first file whose editor gets selected. Later calls to complete are
    // ignored.
    val opened = CompletableFuture<VirtualFile>()
    // The subscription is made before the click, so the selection event cannot be missed.
    project.messageBus.connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun selectionChanged(event: FileEditorManagerEvent) {
        event.newFile?.let(opened::complete)
      }
    })
    // The context has one scheme, the loopback host as authority, the exact path /users, and only
    // the POST method.
    val context = UrlPathContext(listOf("http://"), listOf(host), UrlPath.fromExactString("/users"), setOf("POST"), emptySet())
    val anchor = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("api.json").toString())!!)!!
    // api.json serves only as the anchor element. The request comes from the context.
    val marker = OpenInHttpClientLineMarkerBuilder.fromUrlPathContext(project, context)!!.createLineMarkerInfo(anchor, AllIcons.General.Web)
    assertEquals("Open in HTTP Client [POST] /users", marker.lineMarkerTooltip)

    marker.navigationHandler!!.navigate(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), anchor)
    // Fails with a TimeoutException if no editor opens within 10 seconds.
    val file = opened.get(10, TimeUnit.SECONDS)
    assertEquals("generated-requests.http", file.name)
    val expected = postUser.replace("HOST", host)
    // The contents are polled because they can arrive after the editor has opened.
    waitUntil { file.contentsToString() == expected }
    assertEquals(expected, file.contentsToString())
  }

  @Test
  fun `a URL without a valid host or with a bad template gives the presentable error in the gutter tooltip`() {
    // eagerTooltip returns the error text when no request can be built, and the normal label
    // otherwise.
    fun tooltip(authority: String, path: String) = OpenInHttpClientLineMarkerBuilder.fromUrlPathContext(
      project, UrlPathContext(listOf("http://"), listOf(authority), UrlPath.fromExactString(path), setOf("GET"), emptySet()))!!.eagerTooltip

    assertEquals("Open in HTTP Client [GET] /users", tooltip("localhost:8080", "/users"))
    // A space in the authority makes the address invalid, so the error message echoes "bad host".
    assertEquals("Cannot generate a request: No valid request URL with the address: bad host", tooltip("bad host", "/users"))
    // A space in the path fails as a request URL while the host stays valid.
    assertEquals("Cannot generate a request: Not a valid request URL: /users/a b", tooltip("localhost:8080", "/users/a b"))
  }
}
