/*
 * A web reference on a request element that resolves to a synthetic element holding the request's
 * full URL. The URL is built by filling variables into the request URL and adding its query
 * parameters. Navigating to that synthetic element opens the URL in the browser, and its text
 * range is mapped back onto the reference's element in the file.
 */
package com.intellij.httpClient.http.request.psi.references;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.paths.WebReference;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestWebReference extends WebReference {
  public HttpRequestWebReference(@NotNull PsiElement element, @Nullable String href) {
    super(element, href);
  }

  @Override
  public PsiElement resolve() {
    // It resolves only when the reference's element sits directly under an HttpRequest; any other
    // parent gives null.
    PsiElement parent = myElement.getParent();
    if (parent instanceof HttpRequest) {
      PsiFile containingFile = parent.getContainingFile();
      // One default substitutor fills variables in both the base URL and the query parameters.
      HttpRequestVariableSubstitutor substitutor = HttpRequestVariableSubstitutor.getDefault(parent.getProject(), containingFile);
      String httpUrl = ((HttpRequest)parent).getHttpUrl(substitutor);
      // An empty or null URL leaves the reference unresolved.
      if (StringUtil.isNotEmpty(httpUrl)) {
        HttpRequestTarget requestTarget = ((HttpRequest)parent).getRequestTarget();
        String url = httpUrl + (requestTarget != null ? getQueryString(requestTarget.getQuery(), substitutor) : "");
        return new HttpRequestFakePsiElement(url);
      }
    }
    return null;
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    // The reference spans the whole element text; an element 20 characters long gives the range 0
    // to 20.
    return new TextRange(0, myElement.getTextLength());
  }

  public static @NotNull String getQueryString(@Nullable HttpQuery httpQuery,
                                               @NotNull HttpRequestVariableSubstitutor substitutor) {
    // A null query counts as having no parameters, so the method then returns an empty string with
    // no "?".
    List<HttpQueryParameter> queryParameters = httpQuery != null ? httpQuery.getQueryParameterList() : Collections.emptyList();
    if (queryParameters.isEmpty()) {
      return "";
    }
    return "?" +
           StringUtil.join(
             queryParameters,
             httpQueryParameter -> {
               String key = httpQueryParameter.getKey(substitutor);
               String value = httpQueryParameter.getValue(substitutor);

               // A missing key or value becomes an empty string, so a key "a" with no value gives
               // "a=". Parameters a=1 and b=2 join to "?a=1&b=2".
               return StringUtil.notNullize(key) + "=" + StringUtil.notNullize(value);
             }, "&");
  }

  /**
   * An inner class, so it can reach the enclosing reference's myElement and its range in the
   * element.
   */
  public class HttpRequestFakePsiElement extends FakePsiElement {
    public HttpRequestFakePsiElement(@Nullable String fullUrl) {
      myFullUrl = fullUrl;
    }

    @Override
    public PsiElement getParent() {
      // The parent is the reference's own element, which places the synthetic element in the real
      // tree.
      return myElement;
    }

    @Override
    public void navigate(boolean requestFocus) {
      BrowserUtil.browse(myFullUrl);
    }

    @Override
    public String getPresentableText() {
      return myFullUrl;
    }

    @Override
    public String getName() {
      return myFullUrl;
    }

    @Override
    public TextRange getTextRange() {
      // The element-relative range is shifted to file offsets. A range of 0 to 20 on an element
      // starting at 100 becomes 100 to 120. If the element has no range, the relative range is
      // returned as it is.
      TextRange range = getRangeInElement();
      TextRange elementRange = myElement.getTextRange();
      if (elementRange != null) {
        range = range.shiftRight(elementRange.getStartOffset());
      }
      return range;
    }

    private final String myFullUrl;
  }
}
