// Stand-in for the host IDE's HTTP client framework (engine choice): only the members this code calls.
package io.ktor.client.engine.cio

/**
 * Only a marker here, unlike Ktor's CIO, which is an engine factory.
 */
object CIO
