// Stand-in for the host IDE's progress indicator: only the members this code calls.
package com.intellij.openapi.progress

interface ProgressIndicator
