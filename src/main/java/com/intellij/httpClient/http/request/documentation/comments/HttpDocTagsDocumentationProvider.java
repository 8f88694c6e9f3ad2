/*
 * Supplies quick documentation for the option tags in HTTP request doc comments.
 * getCustomDocumentationElement maps the caret position to the node above a doc-tag token, and
 * generateDoc turns a tag element into a localized description.
 * getDocumentationElementForLookupItem finds an element for a completion entry, either from the
 * token under the caret or by parsing the entry's text in a throwaway file. Tags with no branch in
 * generateDoc, such as the name and unknown tags, get no text.
 */
package com.intellij.httpClient.http.request.documentation.comments;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTagDescriptor;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocConnectionTimeoutTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocSocketTimeoutTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpDocTagsDocumentationProvider implements DocumentationProvider {

  @Override
  public @Nullable @Nls String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    // The instanceof chain stops at the first match, and each branch returns a fixed
    // RestClientBundle message key. Any other element, null included, falls through to the final
    // null.
    if (element instanceof HttpDocNoRedirectTag) {
      return RestClientBundle.message("http.request.doc.comment.documentation.no.redirect");
    }
    else if (element instanceof HttpDocNoLogResponseTag) {
      return RestClientBundle.message("http.request.doc.comment.documentation.no.log");
    }
    else if (element instanceof HttpDocNoCookieJarTag) {
      return RestClientBundle.message("http.request.doc.comment.documentation.no.cookie");
    }
    else if (element instanceof HttpDocUseOsCredentialsTag) {
      return RestClientBundle.message("http.request.doc.comment.documentation.use.os.credentials");
    }
    else if (element instanceof HttpDocSocketTimeoutTag) {
      return RestClientBundle.message("http.request.doc.comment.documentation.socket.timeout");
    }
    else if (element instanceof HttpDocConnectionTimeoutTag) {
      return RestClientBundle.message("http.request.doc.comment.documentation.connection.timeout");
    }

    return null;
  }

  @Override
  public @Nullable PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    if (object instanceof HttpDocCommentTagDescriptor) {
      String text = ((HttpDocCommentTagDescriptor)object).getText();

      // When the caret already sits on a doc-tag token whose text equals the lookup entry's text,
      // that token itself is returned and no parsing is needed.
      if (HttpRequestPsiUtils.isOfTypes(element, HttpRequestTokenTypeSets.DOC_TAGS) && StringUtil.equals(text, element.getText())) {
        return element;
      }

      // Parse the tag text in a throwaway file to obtain a PSI element for it
      Project project = psiManager != null ? psiManager.getProject() : null;
      if (StringUtil.isNotEmpty(text) && project != null) {
        // The leading "#" makes the tag text parse as a comment line, whose HttpDocComment child
        // is looked up next. The cast assumes the factory returns an HttpRequestPsiFile.
        HttpRequestPsiFile file = (HttpRequestPsiFile)HttpRequestPsiFactory.createDummyFile(project, "#" + text);
        HttpDocComment docComment = PsiTreeUtil.getChildOfType(file, HttpDocComment.class);
        List<HttpDocCommentTag> tags = docComment != null ? docComment.getTags() : Collections.emptyList();
        // Only an unambiguous result is used: text that parses into no tag, or into several tags,
        // yields null.
        if (tags.size() == 1) {
          return tags.get(0);
        }
      }
    }

    return null;
  }

  @Override
  public @Nullable PsiElement getCustomDocumentationElement(@NotNull Editor editor,
                                                            @NotNull PsiFile file,
                                                            @Nullable PsiElement contextElement,
                                                            int targetOffset) {
    if (file instanceof HttpRequestPsiFile) {
      // With the caret just past the end of a tag, the element at the offset can be the following
      // whitespace or nothing, so the character before the caret is tried instead. For example,
      // with the caret at offset 20 and the tag's last character at 19, the element at 19 is read.
      if (contextElement == null || contextElement instanceof PsiWhiteSpace) {
        contextElement = file.findElementAt(targetOffset - 1);
      }
      if (contextElement != null && HttpRequestPsiUtils.isOfTypes(contextElement, HttpRequestTokenTypeSets.DOC_TAGS)) {
        // The token's parent is returned rather than the token, so the documentation lookup works
        // on the enclosing node.
        return contextElement.getParent();
      }
    }
    return null;
  }
}
