/*
 * Checks that a dropped collection file is turned into a .http file, env files and saved-response
 * files beside it. drop offers the files to the registered drop handlers, then waits for every job
 * the project's coroutine scope has started. collection writes the JSON with the given items and
 * optional top-level extras. http and requestBlocks read back the generated text. Most tests
 * compare exact lines or fragments of that text and the env files. The digest test also runs the
 * generated pre-request script in Rhino against small Kotlin objects that provide the calls it
 * makes.
 */
package com.intellij.httpClient.postman

import com.intellij.httpClient.captureOutput
import com.intellij.openapi.editor.FileDropEvent
import com.intellij.openapi.editor.FileDropHandler
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * A collection file dropped on the host goes through the registered drop handler, the conversion dialog (answered
 * OK) and the conversion service, which writes the .http file, environments and response files beside it.
 */
class PostmanCollectionImportTest {
  /**
   * Each test gets a fresh directory, so generated files from one test cannot be seen by another.
   */
  @TempDir
  lateinit var dir: Path

  /** Drops the files on the host as a user does and waits until the plugin's work is done. */
  private fun drop(vararg files: Path): Boolean = runBlocking {
    // The project is rooted at the temp dir, so the conversion writes its outputs next to the
    // dropped file.
    val project = Project(dir.toString())
    val event = FileDropEvent(project, files.map { it.toFile() })
    // any stops at the first handler that takes the event, and the result tells whether any did.
    val taken = ExtensionPointName<FileDropHandler>("com.intellij.fileDropHandler").extensionList.any { it.handleDrop(event) }
    // Joining the current children can let them launch more. So the loop re-reads the children
    // until the scope has none left, and only then are the outputs complete.
    while (true) {
      val jobs = project.coroutineScope.coroutineContext.job.children.toList()
      if (jobs.isEmpty()) break
      jobs.joinAll()
    }
    taken
  }

  /**
   * Writes `<name>` plus the collection suffix into the temp dir. extra is appended after the item
   * array inside the root object, for collection-level fields such as auth.
   */
  private fun collection(items: String, extra: String = "", name: String = "shop"): Path =
    dir.resolve("$name.postman_collection.json").apply {
      writeText("""{"info": {"name": "$name", "schema": "https://schema.getpostman.com/json/collection/v2.1.0/collection.json"},
                   "item": [$items] $extra}""")
    }

  /**
   * The converted file is named after the collection, so `shop` is read from shop.http.
   */
  private fun http(name: String = "shop") = dir.resolve("$name.http").readText()

  /**
   * drop(1) discards the text before the first `###`, which is the collection's title line.
   */
  private fun requestBlocks() = http().split("###").drop(1)

  @Test
  fun `dropped collection becomes http requests`() {
    val file = collection("""
      {"name": "List items", "request": {"method": "GET",
        "header": [{"key": "Accept", "value": "application/json"}, {"key": "X-Old", "value": "1", "disabled": true}],
        "url": {"raw": "https://api.example.com/items?page=2&size=10", "protocol": "https", "host": ["api", "example", "com"],
                "path": ["items"], "query": [{"key": "page", "value": "2"}, {"key": "size", "value": "10"}]}}},
      {"name": "Create item", "request": {"method": "POST", "url": "https://api.example.com/items",
        "body": {"mode": "raw", "raw": "{\"name\": \"pen\"}", "options": {"raw": {"language": "json"}}}}},
      {"name": "Upload", "request": {"method": "POST", "url": "https://api.example.com/upload",
        "body": {"mode": "formdata", "formdata": [{"key": "title", "value": "photo", "type": "text"},
                                                  {"key": "file", "type": "file", "src": "/tmp/photo.png"}]}}},
      {"name": "Login", "request": {"method": "POST", "url": "https://api.example.com/login",
        "body": {"mode": "urlencoded", "urlencoded": [{"key": "user", "value": "ann"}, {"key": "pass", "value": "secret"},
                                                      {"key": "debug", "value": "1", "disabled": true}]}}}
    """)

    // true means a handler took the drop.
    assertTrue(drop(file))
    // The expected conversion puts each query parameter on its own line joined with `&`, and
    // comments out the disabled header. A JSON body gets a Content-Type. Form data becomes a
    // multipart body whose file part reads the source path with `<`. The disabled urlencoded field
    // is dropped.
    assertEquals("""
      # shop

      ###
      # @name List items
      GET https://api.example.com/items?
          page=2&
          size=10
      Accept: application/json
      #X-Old: 1

      ###
      # @name Create item
      POST https://api.example.com/items
      Content-Type: application/json

      {"name": "pen"}

      ###
      # @name Upload
      POST https://api.example.com/upload
      Content-Type: multipart/form-data; boundary=WebAppBoundary

      --WebAppBoundary
      Content-Disposition: form-data; name="title"

      photo
      --WebAppBoundary
      Content-Disposition: form-data; name="file"; filename="photo.png"

      < /tmp/photo.png
      --WebAppBoundary--

      ###
      # @name Login
      POST https://api.example.com/login
      Content-Type: application/x-www-form-urlencoded

      user=ann&
      pass=secret
    """.trimIndent(), http())
    // With no variables in the collection, no environment file is written.
    assertFalse(dir.resolve("http-client.env.json").exists())
  }

  @Test
  fun `nested folders give groups in collection order`() {
    // Users holds two requests around the Admin folder, followed by a top-level Ping.
    collection("""
      {"name": "Users", "item": [
        {"name": "List users", "request": "https://api.example.com/users"},
        {"name": "Admin", "item": [{"name": "Ban user", "request": {"method": "delete", "url": "https://api.example.com/users/1"}}]},
        {"name": "Count users", "request": {"method": "GET", "url": "https://api.example.com/users/count"}}
      ]},
      {"name": "Ping", "request": {"method": "HEAD", "url": "https://api.example.com/ping"}}
    """).let { drop(it) }

    // Each block repeats its folder path as a group line, with nested folders joined by ` / `. A
    // request given as a bare URL string becomes GET with no name line, and the lower-case method
    // is upper-cased.
    assertEquals(listOf(
      listOf("# group: Users", "GET https://api.example.com/users"),
      listOf("# group: Users / Admin", "# @name Ban user", "DELETE https://api.example.com/users/1"),
      listOf("# group: Users", "# @name Count users", "GET https://api.example.com/users/count"),
      listOf("# @name Ping", "HEAD https://api.example.com/ping"),
    ), requestBlocks().map { it.trim().lines() })
  }

  @Test
  fun `url variables become an environment and references`() {
    collection("""
      {"name": "Get user", "request": {"method": "GET", "url": {"raw": "{{baseUrl}}/users/:id", "host": ["{{baseUrl}}"],
        "path": ["users", ":id"], "variable": [{"key": "id", "value": "42"}]}}},
      {"name": "Get order", "request": {"method": "GET", "url": {"raw": "{{baseUrl}}/orders/:id", "host": ["{{baseUrl}}"],
        "path": ["orders", ":id"], "variable": [{"key": "id", "value": 7}]}}}
    """).let { drop(it) }

    // Both requests use a path variable `:id`.
    val lines = http().lines()
    // `:id` becomes `{{id}}`.
    assertTrue("GET {{baseUrl}}/users/{{id}}" in lines, http())
    // A second variable of the same name gets the suffix `_1`.
    assertTrue("GET {{baseUrl}}/orders/{{id_1}}" in lines, http())
    // Both values are stored as strings under the collection name, including the number 7.
    assertEquals("""{"shop":{"id":"42","id_1":"7"}}""", compact(dir.resolve("http-client.env.json").readText()))
  }

  @Test
  fun `auth becomes a header, a query parameter or a pre-request script`() {
    // extra gives the collection a basic auth that requests without their own auth inherit, while
    // noauth turns it off.
    collection("""
      {"name": "Basic", "request": {"method": "GET", "url": "https://api.example.com/a"}},
      {"name": "Bearer", "request": {"method": "GET", "url": "https://api.example.com/b",
        "auth": {"type": "bearer", "bearer": [{"key": "token", "value": "t0k3n", "type": "string"}]}}},
      {"name": "Key in query", "request": {"method": "GET", "url": "https://api.example.com/c",
        "auth": {"type": "apikey", "apikey": [{"key": "key", "value": "api_key"}, {"key": "value", "value": "k1"}, {"key": "in", "value": "query"}]}}},
      {"name": "Key in header", "request": {"method": "GET", "url": "https://api.example.com/d",
        "auth": {"type": "apikey", "apikey": {"key": "X-Key", "value": "{{myKey}}"}}}},
      {"name": "Digest", "request": {"method": "GET", "url": "https://api.example.com/e?x=1",
        "auth": {"type": "digest", "digest": [{"key": "username", "value": "ann"}, {"key": "password", "value": "pw"},
          {"key": "realm", "value": "shop"}, {"key": "nonce", "value": "n1"}, {"key": "algorithm", "value": "MD5"},
          {"key": "qop", "value": "auth"}, {"key": "nonceCount", "value": "00000001"}, {"key": "clientNonce", "value": "c1"}]}}},
      {"name": "Old digest", "request": {"method": "GET", "url": "https://api.example.com/f",
        "auth": {"type": "digest", "digest": [{"key": "algorithm", "value": "MD4"}]}}},
      {"name": "Scripted digest", "event": [{"listen": "prerequest", "script": {"exec": ["a()"]}}],
        "request": {"method": "GET", "url": "https://api.example.com/h", "auth": {"type": "digest", "digest": [{"key": "algorithm", "value": "MD5"}]}}},
      {"name": "None", "request": {"method": "GET", "url": "https://api.example.com/g", "auth": {"type": "noauth"}}}
    """, extra = """, "auth": {"type": "basic", "basic": [{"key": "username", "value": "ann"}, {"key": "password", "value": "secret"}]}""")
      .let { drop(it) }

    // Keys each block by its `@name` line and keeps the trimmed block text.
    val blocks = requestBlocks().associate { block -> block.lines().first { it.startsWith("# @name") }.removePrefix("# @name ") to block.trim() }
    // The user name stays inline and the password becomes a variable.
    assertTrue("Authorization: Basic ann {{password}}" in blocks.getValue("Basic").lines())
    assertTrue("Authorization: Bearer {{token}}" in blocks.getValue("Bearer").lines())
    // An apikey placed in the query is added as a parameter on its own line.
    assertTrue(blocks.getValue("Key in query").contains("GET https://api.example.com/c?\n    api_key={{api_key}}"))
    // An apikey given as an object instead of a list still becomes a header, and its value keeps
    // the collection's own variable reference.
    assertTrue("X-Key: {{myKey}}" in blocks.getValue("Key in header").lines())
    assertTrue(blocks.getValue("None").lines().none { it.startsWith("Authorization") })
    // The private env file holds the secret values behind the variables used above: the password,
    // the token and the key.
    assertEquals("""{"shop":{"password":"secret","token":"t0k3n","api_key":"k1"}}""",
                 compact(dir.resolve("http-client.private.env.json").readText()))

    // Digest auth becomes a pre-request script that hashes the credentials and stores the result
    // in the request variable `response`. The Authorization header then refers to that variable
    // and to `opaque`.
    val digest = blocks.getValue("Digest")
    assertTrue(digest.startsWith("# @name Digest\n< {%\n    let ha1 = crypto.md5().updateWithText(\"ann\" + \":\" + \"shop\" + \":\" + \"pw\")"), digest)
    assertTrue("    request.variables.set(\"response\", digest);" in digest.lines(), digest)
    assertTrue("Authorization: Digest username=\"ann\", realm=\"shop\", nonce=\"n1\", uri=\"/e?x=1\", algorithm=MD5, qop=auth, " +
               "nc=00000001, cnonce=\"c1\", response=\"{{response}}\", opaque=\"{{opaque}}\"" in digest.lines(), digest)
    // A second pre-request script starts on a line of its own.
    assertTrue("%}\n//< {%" in blocks.getValue("Scripted digest"), blocks.getValue("Scripted digest"))
    // An algorithm the converter cannot compute leaves an inert script that says so.
    assertTrue(blocks.getValue("Old digest").contains("//< {%\n    // algorithm=MD4 is not supported\n//%}"), blocks.getValue("Old digest"))
  }

  @Test
  fun `digest pre-request script computes the RFC 2617 response`() {
    // A digest request with fixed nonce, counter and client nonce, so the computed response is
    // deterministic.
    collection("""
      {"name": "Digest", "request": {"method": "GET", "url": "http://www.nowhere.org/dir/index.html",
        "auth": {"type": "digest", "digest": [{"key": "username", "value": "Mufasa"}, {"key": "password", "value": "Circle Of Life"},
          {"key": "realm", "value": "testrealm@host.com"}, {"key": "nonce", "value": "dcd98b7102dd2f0e8b11d0f600bfb0c093"},
          {"key": "algorithm", "value": "MD5"}, {"key": "qop", "value": "auth"}, {"key": "nonceCount", "value": "00000001"},
          {"key": "clientNonce", "value": "0a4f113b"}]}}}
    """).let { drop(it) }
    // The script body is the text between the first `< {%` and the next `%}`.
    val script = http().substringAfter("< {%").substringBefore("%}")

    // The client's script API, as far as the script uses it.
    class Hasher {
      // Each Hasher keeps its own MD5 state. updateWithText feeds the UTF-8 bytes of the text, and
      // toHex prints each byte as two lowercase hex digits.
      private val digest = MessageDigest.getInstance("MD5")
      fun updateWithText(text: String) = apply { digest.update(text.toByteArray()) }
      fun digest() = object { fun toHex() = digest.digest().joinToString("") { "%02x".format(it) } }
    }
    // md5() returns a new Hasher, so each hash the script starts begins from an empty state.
    val crypto = object { fun md5() = Hasher() }
    // Receives what the script sets through request.variables.set, and is compared as a whole
    // below.
    val variables = mutableMapOf<String, String>()
    val request = object { val variables = object { fun set(name: String, value: String) { variables[name] = value } } }
    // Context.enter binds a context to this thread, and the finally block exits it even when the
    // script throws.
    val context = Context.enter()
    try {
      // ES6 is set because the generated script uses `let`.
      context.languageVersion = Context.VERSION_ES6
      val scope = context.initStandardObjects()
      // javaToJS wraps the Kotlin objects so the script can call their methods by name.
      ScriptableObject.putProperty(scope, "crypto", Context.javaToJS(crypto, scope))
      ScriptableObject.putProperty(scope, "request", Context.javaToJS(request, scope))
      context.evaluateString(scope, script, "digest", 1, null)
    }
    finally {
      Context.exit()
    }
    // The only variable the script sets is the response value the test name refers to.
    assertEquals(mapOf("response" to "6629fae49393a05397450978507c4ef1"), variables)
  }

  @Test
  fun `saved responses become response files`() {
    // Two saved responses share the name and code Found, one has no headers, and the last has no
    // body.
    collection("""
      {"name": "Get item", "request": {"method": "GET", "url": "https://api.example.com/items/1"}, "response": [
        {"name": "Found", "code": 200, "header": [{"key": "Content-Type", "value": "application/json; charset=utf-8"}],
         "body": "{\"id\": 1}", "originalRequest": {"method": "GET", "url": "https://api.example.com/items/1?full=true"}},
        {"name": "Found", "code": 200, "header": [{"key": "Content-Type", "value": "application/json"}],
         "body": "{\"id\": 2}", "originalRequest": {"method": "GET", "url": "https://api.example.com/items/2"}},
        {"name": "Gone", "code": 404, "body": "no such item"},
        {"name": "Empty", "code": 204}
      ]}
    """).let { drop(it) }

    // The file ends with a `<>` line per saved response, each followed by a comment line holding
    // its original request URL, which is empty when there is none. The 204 response without a body
    // gets no file.
    assertTrue(http().endsWith("""
      <> ./shop_responses/found.200.json
      // https://api.example.com/items/1?full=true
      <> ./shop_responses/found.200_1.json
      // https://api.example.com/items/2
      <> ./shop_responses/gone.404.txt
      // 
    """.trimIndent().trimEnd()), http())
    // The same name and code give `found.200` and then `found.200_1`. The JSON content type gives
    // .json, while a response without one gets .txt.
    val responses = dir.resolve("shop_responses")
    assertEquals("{\"id\": 1}", responses.resolve("found.200.json").readText())
    assertEquals("{\"id\": 2}", responses.resolve("found.200_1.json").readText())
    assertEquals("no such item", responses.resolve("gone.404.txt").readText())
  }

  @Test
  fun `request without url does not leave parameters on another request`() {
    // Two requests with no URL, each with its own apikey in the query.
    collection("""
      {"name": "First", "request": {"method": "GET",
        "auth": {"type": "apikey", "apikey": [{"key": "key", "value": "a"}, {"key": "value", "value": "1"}, {"key": "in", "value": "query"}]}}},
      {"name": "Second", "request": {"method": "GET",
        "auth": {"type": "apikey", "apikey": [{"key": "key", "value": "b"}, {"key": "value", "value": "2"}, {"key": "in", "value": "query"}]}}}
    """).let { drop(it) }

    // Each request keeps only its own parameter after an empty URL, so nothing from the first
    // appears on the second.
    val (first, second) = requestBlocks().map { it.trim() }
    assertEquals("# @name First\nGET ?\n    a={{a}}", first)
    assertEquals("# @name Second\nGET ?\n    b={{b}}", second)
  }

  @Test
  fun `file that is not a single collection is not taken`() {
    // A .json file without the collection suffix, and two collections dropped together, are both
    // refused. Neither produces a .http file.
    val notes = dir.resolve("notes.json").apply { writeText("""{"info": {"name": "notes", "schema": "x"}, "item": []}""") }
    assertFalse(drop(notes))
    assertFalse(drop(collection("", name = "a"), collection("", name = "b")))
    assertFalse(dir.resolve("notes.http").exists())
    assertFalse(dir.resolve("a.http").exists())
  }

  @Test
  fun `malformed collection reports its error`() {
    // Truncated JSON with the collection suffix is still taken, but the error is reported and no
    // .http file is written.
    val file = dir.resolve("broken.postman_collection.json").apply { writeText("""{"info": {"name": "broken"}, "item": [""") }
    val output = captureOutput { assertTrue(drop(file)) }
    assertTrue(output.contains("[ERROR] Postman collection not converted: Cannot convert broken.postman_collection.json: "), output)
    assertFalse(dir.resolve("broken.http").exists())
  }

  /**
   * Reparses and reprints the JSON, so the comparisons ignore whitespace and layout.
   */
  private fun compact(json: String) = postmanMapper.readTree(json).toString()
}
