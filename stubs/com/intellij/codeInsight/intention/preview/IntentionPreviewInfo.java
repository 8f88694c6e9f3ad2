// Stand-in for the host IDE's intention previews: only the members this code calls.
package com.intellij.codeInsight.intention.preview;

import com.intellij.openapi.fileTypes.FileType;

import java.util.List;

public interface IntentionPreviewInfo {
  /** A file's text before and after the change. */
  record CustomDiff(FileType fileType, String fileName, String originalText, String modifiedText) implements IntentionPreviewInfo {
  }

  record MultiFileDiff(List<CustomDiff> diffs) implements IntentionPreviewInfo {
  }
}
