/*
 * Tests how a client certificate passphrase is obtained, stored and reused for https runs.
 * `keyStoreFile` creates a PKCS12 store with `keytool`, and `writeSslEnvironment` points an
 * environment's private SSL configuration at that store. `withTlsServer` serves a loopback TLS
 * endpoint that demands the same certificate from each client and records its subject. Password
 * prompts go through `Messages.testPasswordAnswer`, whose hook records each prompt into `asked`;
 * `forgetAnswers` clears both after every test. Each test compares the runs that reached the
 * server with the number of prompts.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.run.HttpRequestRunTestBase
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentPasswordSafeSecretsManager
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * A client certificate whose passphrase is kept by the secrets manager (the project service registered in plugin.xml,
 * over the password store), used by runs over https against a loopback TLS server that requires that certificate.
 */
class HttpRequestEnvironmentSecretsTest : HttpRequestRunTestBase() {
  /**
   * Prompt texts in order, appended by the password answer hook.
   */
  private val asked = CopyOnWriteArrayList<String>()

  @AfterEach
  fun forgetAnswers() {
    Messages.testPasswordAnswer = null
    asked.clear()
  }

  /** A PKCS12 file holding a self-signed certificate and its key, protected by [passphrase]. */
  private fun keyStoreFile(passphrase: String): File = File(dir, "client.p12").apply {
    // The file is deleted first so `keytool` writes a fresh store instead of adding to an existing
    // one.
    delete()
    // The `keytool` of the running JDK, found under `java.home`.
    val keytool = File(System.getProperty("java.home"), "bin/keytool").path
    // A self-signed RSA key pair for CN=localhost, valid for two days; the store and the key share
    // the passphrase, which the server's key manager is given.
    val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048",
                                 "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", path,
                                 "-storepass", passphrase, "-keypass", passphrase).redirectErrorStream(true).start()
    // Reads the merged output to the end, so the process cannot block on a full pipe before
    // `waitFor`.
    process.inputStream.readAllBytes()
    // Exit code 0 means the store was written.
    assertEquals(0, process.waitFor())
  }

  /** Serves GET / over TLS with the certificate of [keyStore], accepting only clients that present that certificate. */
  private fun <T> withTlsServer(keyStore: File, passphrase: String, block: (url: String, clients: List<String>) -> T): T {
    // The same store serves as key store and trust store, so the server presents this certificate
    // and trusts clients that hold it.
    val store = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, passphrase.toCharArray()) } }
    val context = SSLContext.getInstance("TLS").apply {
      init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, passphrase.toCharArray()) }.keyManagers,
           TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }.trustManagers, null)
    }
    val clients = CopyOnWriteArrayList<String>()
    val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.httpsConfigurator = object : HttpsConfigurator(context) {
      override fun configure(params: HttpsParameters) {
        // `needClientAuth` makes the handshake fail for a client without a trusted certificate, so
        // every recorded request proves the certificate was presented.
        params.setSSLParameters(context.defaultSSLParameters.apply { needClientAuth = true })
      }
    }
    server.createContext("/") { exchange ->
      clients += ((exchange as com.sun.net.httpserver.HttpsExchange).sslSession.peerCertificates[0] as X509Certificate).subjectX500Principal.name
      val answer = "secured".toByteArray()
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    // `finally` stops the server even when the block fails an assertion.
    try {
      return block("https://127.0.0.1:${server.address.port}", clients)
    }
    finally {
      server.stop(0)
    }
  }

  private fun writeSslEnvironment(env: String = "dev"): File {
    // The public file holds only an empty environment, and the SSL settings go into the private
    // file.
    File(dir, "http-client.env.json").writeText("""{"$env": {}}""")
    return File(dir, "http-client.private.env.json").apply {
      // The certificate path is relative to `dir`, and host verification is off because the
      // server's certificate is self-signed.
      writeText("""
        {"$env": {"SSLConfiguration": {"clientCertificate": "client.p12", "hasCertificatePassphrase": true, "verifyHostCertificate": false}}}
      """.trimIndent())
    }
  }

  @Test
  fun `the certificate passphrase is asked once, kept in the password store and used by later runs over https`() {
    val keyStore = keyStoreFile("s3cret")
    writeSslEnvironment()
    // Answers with the right passphrase and records each prompt.
    Messages.testPasswordAnswer = { asked += it; "s3cret" }
    withTlsServer(keyStore, "s3cret") { url, clients ->
      assertContains(run("GET $url/", environment = "dev"), "secured")
      assertContains(run("GET $url/", environment = "dev"), "secured")
      // Both runs presented the certificate.
      assertEquals(listOf("CN=localhost", "CN=localhost"), clients)
    }
    // One prompt across two runs means the second run used the stored passphrase.
    assertEquals(listOf("Enter the certificate passphrase"), asked)
  }

  @Test
  fun `set secured value on hasCertificatePassphrase stores the passphrase that a later https run uses without asking`() {
    val keyStore = keyStoreFile("p4ssw0rd")
    val envFile = writeSslEnvironment("test")
    val project = Project(dir.path)
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(envFile.path)!!)!!
    FileEditorManager.getInstance(project).openFile(psiFile.virtualFile!!, true, true)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
    // The intention is found by family name, and `single` requires exactly one such intention.
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it.familyName == "Set secured value" }

    // Adding 3 lands inside the `clientCertificate` key, where the intention does not apply; on
    // `hasCertificatePassphrase` it does.
    editor.caretModel.moveToOffset(envFile.readText().indexOf("clientCertificate") + 3)
    assertFalse(intention.isAvailable(project, editor, psiFile))
    editor.caretModel.moveToOffset(envFile.readText().indexOf("hasCertificatePassphrase") + 3)
    assertTrue(intention.isAvailable(project, editor, psiFile))
    assertEquals("Set the certificate passphrase", intention.text)

    val saved = CountDownLatch(1)
    (HttpRequestEnvironmentSecretsManager.getInstance(project) as HttpRequestEnvironmentPasswordSafeSecretsManager).testingMode(project) { saved.countDown() }
    Messages.testPasswordAnswer = { asked += it; "p4ssw0rd" }
    intention.invoke(project, editor, psiFile)
    // Waits up to ten seconds; `false` means the passphrase was never saved.
    assertTrue(saved.await(10, TimeUnit.SECONDS))

    // Any further prompt now fails, so the https run must use the stored passphrase.
    Messages.testPasswordAnswer = { error("asked again: $it") }
    withTlsServer(keyStore, "p4ssw0rd") { url, clients ->
      assertContains(run("GET $url/", environment = "test"), "secured")
      assertEquals(listOf("CN=localhost"), clients)
    }
    // The only prompt came from the intention.
    assertEquals(listOf("Enter the certificate passphrase"), asked)
  }
}
