package com.intellij.httpClient.http.request.run.js

import org.jetbrains.annotations.Nls

/** An import or export that cannot be processed, at [offset] in the script text. */
class ExportImportProcessingException(val offset: Int, @Nls val errorDescription: String) : Exception(errorDescription)
