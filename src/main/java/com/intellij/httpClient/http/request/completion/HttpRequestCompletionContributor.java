/*
 * Provides code completion in HTTP request files. The constructor registers one provider per
 * element pattern: header names and values, methods, includes, dynamic variables, run blocks,
 * doc-comment tags, message-body separators, auth arguments and protocol versions. The platform
 * calls beforeCompletion first. It moves the replacement offset or empties the dummy identifier so
 * the completion copy parses as the providers expect. Afterwards, the addCompletions of every
 * provider whose pattern matches the caret leaf fills the shared result set. The static helpers
 * isRequestStart and updatePrefixMatcherByElement, and the static isLastChild condition, are
 * shared by the providers and patterns.
 */
package com.intellij.httpClient.http.request.completion;

import com.intellij.codeInsight.completion.AddSpaceInsertHandler;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.common.RequestExecutionSupport;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.completion.provider.HttpVariableCompletionProviderKt;
import com.intellij.httpClient.http.request.completion.provider.HttpVariableInMessageBodyCompletionProvider;
import com.intellij.httpClient.http.request.completion.provider.ProviderType;
import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTagDescriptor;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTags;
import com.intellij.httpClient.http.request.dynamicVariables.AuthDynamicVariables;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.index.HttpRequestHeaderIndex;
import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableReference;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldName;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpHost;
import com.intellij.httpClient.http.request.psi.HttpPathAbsolute;
import com.intellij.httpClient.http.request.psi.HttpPreRequestHandler;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpRunBlock;
import com.intellij.httpClient.http.request.psi.HttpScheme;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.microservices.http.HttpHeaderDocumentation;
import com.intellij.microservices.http.HttpHeadersDictionary;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.CollectionFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.getNextSiblingIgnoreWhitespace;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.getPrevSiblingIgnoreWhitespace;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.isOfType;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.isOfTypes;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.DYNAMIC_SIGN;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.DYNAMIC_VARIABLE_IDENTIFIER;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.FIELD_VALUE;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.HOST;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.HTTP_REQUEST_NAME;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.IDENTIFIER;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.MESSAGE_SEPARATOR;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.MESSAGE_TEXT;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.QUERY_PARAMETER_KEY;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.QUERY_PARAMETER_VALUE;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.REQUEST_SEPARATOR;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.SCHEME_SEPARATOR;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.SEGMENT;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.SEPARATOR;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.STRING;
import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.or;

public class HttpRequestCompletionContributor extends CompletionContributor {
  /**
   * Token types that getReplacedIdentifier accepts at the character just before the caret; when
   * one is found there, the replacement range is stretched to that token's end.
   */
  private static final TokenSet IDENTIFIER_PREDECESSOR = TokenSet.create(
    HttpRequestElementTypes.IDENTIFIER,
    HttpRequestElementTypes.LBRACES,
    HttpRequestElementTypes.DYNAMIC_SIGN,
    HttpDocCommentElementTypes.UNKNOWN
  );

  /**
   * More than one provider can match the same leaf: the method and include providers share one
   * pattern, and message text matches both the body-variable provider and the separator provider.
   * The platform runs every matching provider, so their items are merged into one list.
   */
  public HttpRequestCompletionContributor() {
    extend(CompletionType.BASIC, psiElement().withParent(HttpHeaderFieldName.class), new HttpHeaderFieldNamesProvider());
    extend(CompletionType.BASIC, psiElement().withParent(HttpHeaderFieldValue.class), new HttpHeaderFieldValuesProvider());
    extend(CompletionType.BASIC, psiElement(HttpRequestElementTypes.HOST_VALUE).withParent(HttpHost.class), new HttpMethodsProvider());
    extend(CompletionType.BASIC, psiElement(HttpRequestElementTypes.HOST_VALUE).withParent(HttpHost.class), new HttpIncludeCompletionProvider());
    extend(CompletionType.BASIC, psiElement().withParent(HttpDynamicVariableReference.class), HttpVariableCompletionProviderKt.getProvider(ProviderType.DYNAMIC_VARIABLE));
    extend(CompletionType.BASIC, psiElement(MESSAGE_TEXT), new HttpVariableInMessageBodyCompletionProvider());
    extend(CompletionType.BASIC, or(psiElement(HTTP_REQUEST_NAME), psiElement(HttpRequestElementTypes.INCLUDE_HTTP_FILE_PATH)), new HttpRunRequestNameCompletionProvider());
    // Accepts a leaf only inside a run block and only when an opening parenthesis precedes it
    // among its siblings, so override completion is limited to the part after that parenthesis.
    PatternCondition<PsiElement> runOverrideCompletionCondition  = new PatternCondition<>("Run override completion condition") {
      @Override
      public boolean accepts(@NotNull PsiElement o, ProcessingContext context) {
        final HttpRunBlock runParent = PsiTreeUtil.getParentOfType(o, HttpRunBlock.class);
        if (runParent == null) return false;

        final IElementType type = o.getNode().getElementType();
        // A bare IDENTIFIER leaf is searched from itself; any other leaf is searched from its
        // parent, because that leaf sits one level deeper than the parenthesis it must follow.
        final PsiElement elementToCheck = type == HttpRequestElementTypes.IDENTIFIER ? o : o.getParent();

        // With a null stop element, the backward search walks the whole sibling list.
        final PsiElement leftBrace = PsiTreeUtil.findSiblingBackward(elementToCheck, HttpRequestElementTypes.LPAR, null);
        if (leftBrace == null) return false;
        return true;
      }
    };
    extend(CompletionType.BASIC, psiElement().with(runOverrideCompletionCondition ), new HttpRunOverrideCompletionProvider());
    // Doc-comment tags are offered both while typing an unknown word inside a tag and in plain
    // comment text.
    final PsiElementPattern.Capture<PsiElement> inTag = psiElement(HttpDocCommentElementTypes.UNKNOWN).withParent(HttpDocCommentTag.class);
    final PsiElementPattern.Capture<PsiElement> inComment = psiElement(HttpDocCommentElementTypes.COMMENT_TEXT).withParent(HttpDocComment.class);
    extend(CompletionType.BASIC, or(inComment, inTag), new HttpDocCommentsCompletionProvider());
    // Whitespace right after message text is included so that separators are also offered on a
    // blank line following the body.
    extend(CompletionType.BASIC, or(psiElement(MESSAGE_TEXT), psiElement(TokenType.WHITE_SPACE).afterLeaf(psiElement(MESSAGE_TEXT))), new HttpMessageBodySeparatorCompletion());
    // Error elements and bad characters are skipped so that options are still offered after a
    // separator followed by partly typed, unparsed text.
    extend(CompletionType.BASIC, psiElement().afterLeafSkipping(or(psiElement(PsiErrorElement.class), psiElement(TokenType.BAD_CHARACTER)), psiElement(MESSAGE_SEPARATOR)), new HttpMessageBodySeparatorOptionsCompletion());

    // Auth-argument completion matches either an identifier leaf standing as an auth variable's
    // argument or a string four levels below an auth dynamic variable.
    extend(CompletionType.BASIC,
           or(psiElement(DYNAMIC_VARIABLE_IDENTIFIER)
                .with(new PatternCondition<>("Not Dynamic Variable Reference") {
                  @Override
                  public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
                    // argument of an auth dynamic variable, not a variable reference
                    PsiElement prev1 = PsiTreeUtil.prevLeaf(element);
                    // Walks three leaves back. The third previous leaf must be a dynamic-variable
                    // identifier whose text names an auth variable; any missing leaf rejects the
                    // position.
                    if (prev1 == null) return false;
                    PsiElement prev2 = PsiTreeUtil.prevLeaf(prev1);
                    if (prev2 == null) return false;
                    PsiElement prev3 = PsiTreeUtil.prevLeaf(prev2);
                    if (prev3 != null && prev3.getNode().getElementType() == DYNAMIC_VARIABLE_IDENTIFIER) {
                      if (!AuthDynamicVariables.isAuthVariable(prev3.getText())) return false;
                      // A leaf that is itself inside a dynamic variable reference is a variable
                      // name, not an argument, so it is rejected here and left to the
                      // dynamic-variable provider.
                      return !(element.getParent() instanceof HttpDynamicVariableReference);
                    }
                    return false;
                  }
                }),
              psiElement(STRING).withSuperParent(4, psiElement(HttpDynamicVariable.class).withName(AuthDynamicVariables.AUTH_VARIABLES))),
           new HttpDynamicVariablesAuthArgumentCompletion());

    // Matches requests whose method is in the default method list and that have no protocol yet;
    // only such requests get protocol-version suggestions.
    PsiElementPattern.Capture<HttpRequest> requestWithHttpMethod = psiElement(HttpRequest.class)
      .with(new PatternCondition<>("With HTTP method and no HTTP protocol") {
        @Override
        public boolean accepts(@NotNull HttpRequest request, ProcessingContext context) {
          if (HttpRequestPsiUtils.getProtocol(request) != null) {
            return false;
          }
          return HttpClientExtensionLexemesDefaultManager.getMethods().contains(request.getHttpMethod());
        }
      });

    // Caret in the key or value that ends the last query parameter of the target, so protocol
    // versions appear only at the very end of a target with a query.
    PsiElementPattern<PsiElement, ?> lastElementInQuery = psiElement()
                                                            .withParent(psiElement()
                                                                          .withElementType(TokenSet.create(QUERY_PARAMETER_KEY, QUERY_PARAMETER_VALUE))
                                                                          .with(isLastChild)
                                                                          .withParent(psiElement(HttpQueryParameter.class).with(isLastChild)))
                                                            .inside(requestWithHttpMethod);
    // Same rule for targets without a query: the leaf must be the final segment of an absolute
    // path that is itself its parent's last child.
    PsiElementPattern<PsiElement, ?> lastSegment = psiElement(SEGMENT).with(isLastChild)
                                                     .withParent(psiElement(HttpPathAbsolute.class).with(isLastChild)).inside(requestWithHttpMethod);
    extend(CompletionType.BASIC, or(lastSegment, lastElementInQuery), new HttpProtocolsCompletion());
  }

  /**
   * Branches are checked in order and only the first that applies runs. Header values come first,
   * then blank lines after a body, then a pre-request handler ahead, and last the offsets derived
   * from the parent element.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    super.beforeCompletion(context);
    PsiElement psiElement = context.getFile().findElementAt(context.getStartOffset());
    if (psiElement != null && isOfType(psiElement, FIELD_VALUE)) {
      int startOffset = psiElement.getTextRange().getStartOffset();
      // Searches for a comma from the caret's position inside the value, so only the
      // comma-separated item under the caret is replaced. Example: value "gzip, deflate" starting
      // at offset 100 with the caret at 102 gives indexOf(",", 2) = 4, so replacement ends at 104.
      // With no comma, it ends at the value's end.
      int separator = psiElement.getText().indexOf(",", context.getStartOffset() - startOffset);
      context.setReplacementOffset(separator < 0 ? psiElement.getTextRange().getEndOffset() : startOffset + separator);
    } else if (isDummyIdentifierCanExtendMessageBody(psiElement, context)) {
      // An empty dummy identifier inserts nothing into the completion copy. This keeps the copy's
      // body from growing by a line, which would otherwise change how the following lines parse.
      context.setDummyIdentifier("");
    }  else if (isBeforePossiblePreRequestHandler(context)) {
      // Likewise no dummy text is inserted in front of a pre-request handler, so the handler still
      // parses where it starts.
      context.setDummyIdentifier("");
    } else {
      // findElementAt may return null at the end of the file; the parent is then null and no
      // branch below changes the offset.
      PsiElement parent = psiElement != null ? psiElement.getParent() : null;

      // Choosing a scheme replaces through the separator and host, so the old scheme text does not
      // stay behind the inserted one.
      if (parent instanceof HttpScheme) {
        context.setReplacementOffset(getSchemeReplacementOffset(parent));
      }
      // Header names and hosts are replaced whole, up to their end, not only up to the caret.
      if (parent instanceof HttpHeaderFieldName || parent instanceof HttpHost) {
        context.setReplacementOffset(parent.getTextRange().getEndOffset());
      }
      // Inside a request target nothing after the caret is replaced, so the rest of the target
      // (a port, a query) stays.
      if (parent instanceof HttpRequestTarget) {
        context.setReplacementOffset(context.getStartOffset());

        if (context.getStartOffset() > 0) {
          PsiElement previousElement = context.getFile().findElementAt(context.getStartOffset() - 1);
          PsiElement previousElementParent = previousElement != null ? previousElement.getParent() : null;
          // When the caret sits right after a scheme, the scheme's replacement rules win over the
          // caret offset set just above.
          if (previousElementParent instanceof HttpScheme) {
            // When the caret is inside a target right after a scheme, the replacement offset is
            // taken from that scheme instead of the caret.
            context.setReplacementOffset(getSchemeReplacementOffset(previousElementParent));
          }
        }
      } else {
        // Outside targets, a variable, dynamic variable or identifier under or just before the
        // caret is replaced up to its end; when none is found, the default offset is kept.
        PsiElement toReplace = getReplacedIdentifier(context, psiElement, parent);
        if (toReplace != null) {
          context.setReplacementOffset(toReplace.getTextRange().getEndOffset());
        }
      }
    }
  }

  /**
   * True only when the caret is in whitespace whose previous leaf is message text and the caret is
   * on a later line than that text's end, such as a blank line below a body.
   */
  private static boolean isDummyIdentifierCanExtendMessageBody(
    @Nullable PsiElement element,
    @NotNull CompletionInitializationContext context
  ) {
    if (!(element instanceof PsiWhiteSpace)) {
      return false;
    }

    PsiElement prevLeaf = PsiTreeUtil.prevLeaf(element);
    if (prevLeaf == null || !isOfType(prevLeaf, MESSAGE_TEXT)) {
      return false;
    }

    Document document = context.getEditor().getDocument();
    // Comparing line numbers keeps completion at the end of the last body line itself out of this
    // branch, so the normal dummy identifier is used there.
    return document.getLineNumber(prevLeaf.getTextRange().getEndOffset()) != document.getLineNumber(context.getStartOffset());
  }

  /**
   * True when a pre-request handler starts exactly at the caret. It is also true when the rest of
   * the caret's line holds a '<' followed, after optional whitespace, by "{%", as in a caret
   * before "< {% ... %}".
   */
  private static boolean isBeforePossiblePreRequestHandler(@NotNull CompletionInitializationContext context) {
    HttpPreRequestHandler preHandler = PsiTreeUtil.findElementOfClassAtOffset(context.getFile(), context.getStartOffset(), HttpPreRequestHandler.class, false);
    if (preHandler != null && preHandler.getTextRange().getStartOffset() == context.getStartOffset()) {
      return true;
    }

    Document document = context.getEditor().getDocument();
    int currentIndex = context.getStartOffset();
    CharSequence sequence = document.getCharsSequence();
    // Scans forward until a line break, a '<' or the end of the document, so only the caret's own
    // line is examined.
    while (currentIndex < sequence.length()
           && !StringUtil.isLineBreak(sequence.charAt(currentIndex))
           && sequence.charAt(currentIndex) != '<') {
      currentIndex++;
    }
    // Reaching the document end or a line break without a '<' means no handler opener on this
    // line.
    if (currentIndex > sequence.length() - 1 || sequence.charAt(currentIndex) != '<') {
      return false;
    }
    int possibleOpenBracePosition = StringUtil.skipWhitespaceForward(sequence, currentIndex + 1);
    // The length check guards the case where only whitespace is left, where the skip lands on the
    // document length.
    return possibleOpenBracePosition != sequence.length() && StringUtil.startsWith(sequence, possibleOpenBracePosition, "{%");
  }

  private static int getSchemeReplacementOffset(@NotNull PsiElement scheme) {
    PsiElement possibleSeparator = scheme.getNextSibling();
    if (possibleSeparator != null && isOfType(possibleSeparator, SCHEME_SEPARATOR)) {
      PsiElement possibleHost = possibleSeparator.getNextSibling();
      if (possibleHost != null && isOfType(possibleHost, HOST)) {
        return possibleHost.getTextRange().getEndOffset();
      } else {
        return possibleSeparator.getTextRange().getEndOffset();
      }
    }
    return scheme.getTextRange().getEndOffset();
  }

  /**
   * Returns the element whose end becomes the replacement offset, or null to keep the default.
   * Checks run in order: variable, dynamic variable, dynamic variable reference, identifier or
   * dynamic sign under the caret, then a predecessor token one character to the left.
   */
  @Nullable
  private static PsiElement getReplacedIdentifier(
    @NotNull CompletionInitializationContext context,
    @Nullable PsiElement element,
    @Nullable PsiElement parent
  ) {
    if (parent instanceof HttpVariable) {
      HttpVariable variable = (HttpVariable)parent;
      PsiElement toReplace = variable.getNameIdentifier();
      // Without a name identifier the variable's first child is used, so there is still an end
      // offset to replace up to.
      return toReplace != null ? toReplace : parent.getFirstChild();
    }
    if (parent instanceof HttpDynamicVariable) {
      HttpDynamicVariable variable = (HttpDynamicVariable)parent;
      PsiElement toReplace = variable.getDynamicVariableExpr();
      // Without an expression the fallback is the second child; the first child is skipped.
      return toReplace != null ? toReplace : parent.getFirstChild().getNextSibling();
    }
    if (parent instanceof HttpDynamicVariableReference) {
      HttpDynamicVariableReference reference = (HttpDynamicVariableReference)parent;
      PsiElement toReplace = reference.getNameIdentifier();
      return toReplace != null ? toReplace : parent.getFirstChild();
    }
    if (element != null && isOfTypes(element, TokenSet.create(IDENTIFIER, DYNAMIC_SIGN))) {
      return element;
    }
    // Looking one character back covers a caret right after an identifier, brace or dynamic sign,
    // where the leaf at the caret is something else such as whitespace.
    if (context.getStartOffset() > 0) {
      PsiElement prevElement = context.getFile().findElementAt(context.getStartOffset() - 1);
      if (prevElement != null && isOfTypes(prevElement, IDENTIFIER_PREDECESSOR)) {
        return prevElement;
      }
    }
    return null;
  }

  /**
   * True when the position starts its request, or when the request has no method and the position
   * starts the target. In either case the word being typed can still become a method.
   */
  private static boolean isRequestStart(@NotNull CompletionParameters parameters) {
    HttpRequest request = PsiTreeUtil.getParentOfType(parameters.getPosition(), HttpRequest.class);
    HttpRequestTarget target = PsiTreeUtil.getParentOfType(parameters.getPosition(), HttpRequestTarget.class);
    if (request == null || target == null) return false;

    int currentStartOffset = parameters.getPosition().getTextRange().getStartOffset();
    return request.getTextRange().getStartOffset() == currentStartOffset ||
           (request.getMethod() == null && target.getTextRange().getStartOffset() == currentStartOffset);
  }

  /**
   * Recomputes the prefix as the original file's text from the element's start to the caret.
   * Example: an element at offset 10 with the caret at 13 gives a three-character prefix. When the
   * element does not start before the caret, the incoming result set is returned unchanged.
   */
  @NotNull
  private static CompletionResultSet updatePrefixMatcherByElement(
    @NotNull CompletionParameters parameters,
    @NotNull CompletionResultSet result,
    @NotNull PsiElement element
  ) {
    int startOffset = element.getTextRange().getStartOffset();
    int endOffset = parameters.getOffset();

    if (startOffset < endOffset) {
      result = result.withPrefixMatcher(parameters.getOriginalFile().getText().substring(startOffset, endOffset));
    }

    return result;
  }

  /**
   * Suggests the known doc-comment tags, but only when the comment belongs to a request.
   */
  private static class HttpDocCommentsCompletionProvider extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition();
      HttpDocComment comment = getParentComment(position);

      if (comment != null && hasCorrespondingRequest(comment)) {
        if (isOfType(position, HttpDocCommentElementTypes.UNKNOWN)) {
          // Inside an unknown tag token, the prefix is taken from the token's start, so the whole
          // typed tag text up to the caret is matched against the tag texts.
          result = updatePrefixMatcherByElement(parameters, result, position);
        }
        for (HttpDocCommentTagDescriptor tag : HttpDocCommentTags.TAGS) {
          LookupElementBuilder elementBuilder = LookupElementBuilder.create(tag, tag.getText());
          // Only the @name tag gets a space appended on insertion; all other tags are inserted as
          // they are.
          if ("@name".equals(tag.getText())) {
            result.addElement(elementBuilder.withInsertHandler(AddSpaceInsertHandler.INSTANCE));
          }
          else {
            result.addElement(elementBuilder);
          }
        }
      }
    }

    @Nullable
    private static HttpDocComment getParentComment(@NotNull PsiElement element) {
      PsiElement parent = element.getParent();

      if (!(parent instanceof HttpDocComment)) {
        parent = parent.getParent();
      }

      return parent instanceof HttpDocComment ? (HttpDocComment) parent : null;
    }

    /**
     * A comment belongs to a request when the next non-whitespace sibling is a request, or a block
     * whose first child is one. Failing that, it belongs when the previous sibling is missing or
     * is a request separator, directly or as a block's last child.
     */
    private static boolean hasCorrespondingRequest(@NotNull PsiElement comment) {
      PsiElement next = getNextSiblingIgnoreWhitespace(comment, true);

      if (next instanceof HttpRequestBlock) {
        next = next.getFirstChild();
      }

      if (next instanceof HttpRequest) {
        return true;
      }

      PsiElement prev = getPrevSiblingIgnoreWhitespace(comment);

      if (prev instanceof HttpRequestBlock) {
        prev = prev.getLastChild();
      }

      return prev == null || isOfType(prev, REQUEST_SEPARATOR);
    }
  }

  /**
   * Offers dictionary headers first, then header names found in the project index. Dictionary
   * entries win on case-insensitive duplicates.
   */
  private static class HttpHeaderFieldNamesProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Case-insensitive, so an indexed "content-type" is dropped when the dictionary already has
      // "Content-Type".
      Set<String> alreadyAdded = CollectionFactory.createCaseInsensitiveStringSet();
      for (HttpHeaderDocumentation header : HttpHeadersDictionary.getHeaders().values()) {
        // Deprecated dictionary headers are struck out and ranked at 100, below the 200 of current
        // ones; indexed headers get the same 100.
        result.addElement(
          PrioritizedLookupElement.withPriority(
            LookupElementBuilder
              .create(header, header.getName())
              .withStrikeoutness(header.isDeprecated())
              .withInsertHandler(HttpSuffixInsertHandler.FIELD_SEPARATOR),
            header.isDeprecated() ? 100 : 200
          )
        );
        alreadyAdded.add(header.getName());
      }

      Project project = parameters.getOriginalFile().getProject();
      HttpHeaderField currentHeader = PsiTreeUtil.getParentOfType(CompletionUtil.getOriginalOrSelf(parameters.getPosition()), HttpHeaderField.class);
      // The name of the header being edited, or an empty string when the caret is not inside a
      // header, is passed to the index query.
      String currentHeaderValue = currentHeader != null ? currentHeader.getName() : "";
      for (String header : HttpRequestHeaderIndex.getAllHeaders(project, currentHeaderValue)) {
        if (alreadyAdded.contains(header)) {
          continue;
        }
        result.addElement(
          PrioritizedLookupElement.withPriority(
            LookupElementBuilder.create(header, header).withInsertHandler(HttpSuffixInsertHandler.FIELD_SEPARATOR),
            100
          )
        );
      }
    }
  }


  /**
   * Collects value suggestions for the header under the caret; a null or empty header name yields
   * nothing.
   */
  private static class HttpHeaderFieldValuesProvider extends CompletionProvider<CompletionParameters> {
    private static final List<String> myWebSocketProtocols = List.of("graphql-ws", "subscriptions-transport-ws", "aws-app-sync");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      HttpHeaderField header = PsiTreeUtil.getParentOfType(CompletionUtil.getOriginalOrSelf(parameters.getPosition()), HttpHeaderField.class);
      String headerName = header != null ? header.getName() : null;

      if (StringUtil.isNotEmpty(headerName)) {
        Set<String> alreadyAdded = CollectionFactory.createCaseInsensitiveStringSet();
        // For Sec-WebSocket-Protocol the three fixed protocol names come first, at priority 200.
        if (headerName.equalsIgnoreCase("Sec-WebSocket-Protocol")) {
          for (String protocol : myWebSocketProtocols) {
            alreadyAdded.add(protocol);
            result.addElement(PrioritizedLookupElement.withPriority(
              LookupElementBuilder.create(protocol),
              200
            ));
          }
        }
        // Dictionary values also rank 200 and are recorded so the index pass below skips them
        // case-insensitively.
        for (String value : HttpHeadersDictionary.getHeaderValues(header.getProject(), headerName)) {
          alreadyAdded.add(value);
          result.addElement(PrioritizedLookupElement.withPriority(
            LookupElementBuilder.create(value),
            200
          ));
        }
        // The current value is read with an empty substitutor and handed to the index query along
        // with the header name.
        String currentHeaderValue = header.getValue(HttpRequestVariableSubstitutor.empty());
        for (String value : HttpRequestHeaderIndex.getAllHeaderValues(header.getProject(), headerName, currentHeaderValue)) {
          if (alreadyAdded.contains(value)) {
            continue;
          }
          result.addElement(
            PrioritizedLookupElement.withPriority(
              LookupElementBuilder.create(value),
              100
            )
          );
        }
        // Option names are added without a priority and are not checked against the values added
        // above.
        for (String option : HttpHeadersDictionary.getHeaderOptionNames(headerName)) {
          result.addElement(
            LookupElementBuilder
              .create(option)
              .withInsertHandler(HttpSuffixInsertHandler.HEADER_OPTION)
          );
        }
      }

    }
  }

  /**
   * Accepts an element that is its parent's last child; an element without a parent is rejected.
   */
  private static class IsLastChildCondition extends PatternCondition<PsiElement> {
    IsLastChildCondition() {
      super("Is last child");
    }

    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      PsiElement parent = element.getParent();
      if (parent == null) return false;

      return parent.getLastChild() == element;
    }
  }

  /**
   * One shared instance, used by the query and path patterns built in the constructor.
   */
  private static final IsLastChildCondition isLastChild = new IsLastChildCondition();

  /**
   * Offers the body separator lines, but only on a line made up of nothing but whitespace and '='
   * characters.
   */
  private static class HttpMessageBodySeparatorCompletion extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      int offset = parameters.getOffset();
      int currentLine = parameters.getEditor().getDocument().getLineNumber(offset);
      int lineStartOffset = parameters.getEditor().getDocument().getLineStartOffset(currentLine);
      int lineEndOffset = parameters.getEditor().getDocument().getLineEndOffset(currentLine);
      String text = parameters.getEditor().getDocument().getText(TextRange.create(lineStartOffset, lineEndOffset));
      // An empty line also passes, because allMatch on an empty stream is true.
      if (!text.chars().allMatch(i -> Character.isWhitespace((char)i) || i == '=')) {
        return;
      }

      // Replaces everything from the line start to the tail with the lookup string and puts the
      // caret after it. Example: a line "==" completed with "=== " becomes exactly "=== ", not
      // "===== ".
      InsertHandler<LookupElement> insertHandler = (insertionContext, item) -> {
        Document document = insertionContext.getDocument();
        int line = document.getLineNumber(insertionContext.getStartOffset());
        int newStartOffset = document.getLineStartOffset(line);
        document.replaceString(newStartOffset, insertionContext.getTailOffset(), item.getLookupString());
        insertionContext.getEditor().getCaretModel().moveToOffset(newStartOffset + item.getLookupString().length());
      };
      result.addElement(LookupElementBuilder.create("=== ").withInsertHandler(insertHandler));
      result.addElement(LookupElementBuilder.create("=== wait-for-server").withInsertHandler(insertHandler));
    }
  }

  /**
   * Offers the wait-for-server option after a message separator.
   */
  private static class HttpMessageBodySeparatorOptionsCompletion extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      result.addElement(
        LookupElementBuilder
          .create("wait-for-server")
          .withInsertHandler((insertionContext, item) -> {
            Document document = insertionContext.getEditor().getDocument();
            int line = document.getLineNumber(insertionContext.getStartOffset());
            // Finds the last '=' between the line start and the inserted text. Replacing from just
            // after it to the tail leaves exactly one space before the option, whatever spacing
            // was typed.
            int lastEqualSign = StringUtil.lastIndexOf(document.getCharsSequence(), '=', document.getLineStartOffset(line), insertionContext.getStartOffset());
            // With no '=' on the line, the text inserted by the platform is kept as is.
            if (lastEqualSign != -1) {
              document.replaceString(lastEqualSign + 1, insertionContext.getTailOffset(), " wait-for-server");
            }
          })
      );
    }
  }

  private static class HttpMethodsProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Methods are offered only where isRequestStart holds, so the host-value pattern shared with
      // the include provider does not produce methods mid-target.
      if (!isRequestStart(parameters)) return;

      // Swaps the matcher for a PlainPrefixMatcher built from the same prefix before adding the
      // methods.
      CompletionResultSet properPrefixResult = result.withPrefixMatcher(new PlainPrefixMatcher(result.getPrefixMatcher().getPrefix()));

      Project project = parameters.getOriginalFile().getProject();
      for (String method : RequestExecutionSupport.All.allSupportedMethods(project)) {
        // Methods are bold and ranked 100; insertion adds a space and reopens the completion popup
        // for the target.
        properPrefixResult.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(method)
                                                           .withBoldness(true)
                                                           .withInsertHandler(AddSpaceInsertHandler.INSTANCE_WITH_AUTO_POPUP),
                                                         100));
      }
    }
  }
  private static class HttpProtocolsCompletion extends CompletionProvider<CompletionParameters> {

    /**
     * True when the element follows a separator that follows a segment ending in "HTTP" (any
     * case), as when "HTTP/" has already been typed.
     */
    private static boolean previousEndsWithHttp(@NotNull PsiElement element) {
      PsiElement previous = element.getPrevSibling();
      if (PsiUtilCore.getElementType(previous) != SEPARATOR) return false;
      PsiElement prevSegment = previous.getPrevSibling();
      if (PsiUtilCore.getElementType(prevSegment) != SEGMENT) return false;
      return StringUtil.endsWithIgnoreCase(prevSegment.getText(), "HTTP");
    }

    @Nullable
    private static String getTextBetweenSpaceAndPosition(@NotNull PsiElement element, int offsetInFile) {
      String text = element.getText();
      int charIndex;
      boolean foundSpace = false;
      // The caret offset is made relative to the element's text offset so it can index into the
      // element's text.
      int offsetInElement = offsetInFile - element.getTextOffset();

      for (charIndex = offsetInElement - 1; charIndex >= 0; charIndex--) {
        if (Character.isWhitespace(text.charAt(charIndex))) {
          foundSpace = true;
          break;
        }
      }
      // With no whitespace inside the element, a preceding whitespace sibling means the whole text
      // up to the caret is the prefix. Otherwise the prefix is "HTTP/" after an HTTP segment and
      // separator, and null, meaning no suggestions, in every other case.
      if (!foundSpace) {
        if (!(element.getPrevSibling() instanceof PsiWhiteSpace)) {
          return previousEndsWithHttp(element) ? "HTTP/" : null;
        }
        // Setting -1 makes the substring below start at index 0.
        charIndex = -1;
      }

      return text.substring(charIndex + 1, offsetInElement);
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      String prefix = getTextBetweenSpaceAndPosition(parameters.getPosition(), parameters.getOffset());
      if (prefix == null) return;
      HttpRequestTarget requestTarget = PsiTreeUtil.getParentOfType(parameters.getPosition(), HttpRequestTarget.class);
      if (requestTarget == null) return;

      // textMatches compares exactly, so only the lowercase "https" selects the TLS descriptions
      // of the HTTP/2 variants.
      boolean isHttps = requestTarget.getScheme() != null && requestTarget.getScheme().textMatches("https");
      // The computed prefix replaces the default, so "HTTP/" typed before the caret still matches
      // every version.
      CompletionResultSet newResult = result.withPrefixMatcher(new PlainPrefixMatcher(prefix));
      newResult.addElement(LookupElementBuilder.create("HTTP/2").withTailText(wrap(
        isHttps
        ? RestClientBundle.message("http.client.h2.lookup.element.description")
        : RestClientBundle.message("http.client.h2c.lookup.element.description"))));
      newResult.addElement(LookupElementBuilder.create("HTTP/1.1").withTailText(wrap(
        RestClientBundle.message("http.client.http11.lookup.element.description"))));
      newResult.addElement(LookupElementBuilder.create("HTTP/2 (Prior Knowledge)").withTailText(wrap(
        isHttps
        ? RestClientBundle.message("http.client.h2.pk.lookup.element.description")
        : RestClientBundle.message("http.client.h2c.pk.lookup.element.description"))));
    }

    /**
     * Surrounds a description with a leading space and parentheses for use as the lookup's tail
     * text.
     */
    private static String wrap(@NotNull String s) {
      return " (" + s + ")";
    }
  }

  /**
   * Suggests auth ids from the public environment files. When no environment is selected it draws
   * on all environments; otherwise only the selected one.
   */
  private static class HttpDynamicVariablesAuthArgumentCompletion extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiFile file = parameters.getOriginalFile();
      String environment = HttpClientSelectedEnvironments.getInstance(file.getProject()).get(file.getVirtualFile());
      // A null or empty selection means no environment is chosen, so every environment the
      // provider returns is scanned.
      if (environment == null || environment.equals("")) {
        fillResultFromDescriptors(result, HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(file).asList());
      }
      else {
        HttpClientEnvironmentsProvider.EnvironmentDescriptor env = HttpClientEnvironmentsProvider.INSTANCE.getByName(file, environment);
        // A selected name that no environment matches yields no suggestions.
        if (env == null) return;
        fillResultFromDescriptors(result, List.of(env));
      }
    }

    @NotNull
    private static Map<String, String> getAuthIdsFromFile(@NotNull JsonFile file, @NotNull String environment) {
      Map<String, String> result = new LinkedHashMap<>();
      JsonObject object = JsonUtil.getTopLevelObject(file);
      if (object == null) return result;

      for (JsonProperty property : object.getPropertyList()) {
        if (!environment.equals(property.getName())) continue;
        if (!(property.getValue() instanceof JsonObject)) continue;
        JsonObject envObj = (JsonObject)property.getValue();
        JsonProperty securityProperty = envObj.findProperty("Security");
        if (securityProperty == null) continue;
        if (!(securityProperty.getValue() instanceof JsonObject)) continue;
        JsonObject securityObj = (JsonObject)securityProperty.getValue();
        JsonProperty authProperty = securityObj.findProperty("Auth");
        if (authProperty == null) continue;
        if (!(authProperty.getValue() instanceof JsonObject)) continue;
        JsonObject authObj = (JsonObject)authProperty.getValue();

        for (JsonProperty authIdProperty : authObj.getPropertyList()) {
          String name = authIdProperty.getName();
          // The type text stays empty when the id's value is not an object, or when neither key
          // below holds a string.
          String type = "";
          if (authIdProperty.getValue() instanceof JsonObject) {
            JsonObject authConfig = (JsonObject)authIdProperty.getValue();
            // "Type" is tried first; "type" is read only when "Type" is missing or not a string.
            JsonProperty typeProperty = authConfig.findProperty("Type");
            if (typeProperty != null && typeProperty.getValue() instanceof JsonStringLiteral) {
              type = ((JsonStringLiteral)typeProperty.getValue()).getValue();
            } else {
              typeProperty = authConfig.findProperty("type");
              if (typeProperty != null && typeProperty.getValue() instanceof JsonStringLiteral) {
                type = ((JsonStringLiteral)typeProperty.getValue()).getValue();
              }
            }
            JsonProperty grantTypeProperty = authConfig.findProperty("Grant Type");
            if (grantTypeProperty != null && grantTypeProperty.getValue() instanceof JsonStringLiteral) {
              // A grant type is joined with '/'. Example: type "OAuth2" with grant type "Client
              // Credentials" gives "OAuth2/Client Credentials"; a grant type alone is used without
              // a slash.
              if (!type.isEmpty()) type += "/";
              type += ((JsonStringLiteral)grantTypeProperty.getValue()).getValue();
            }
          }
          result.put(name, type);
        }
      }
      return result;
    }

    private static void fillResultFromDescriptors(@NotNull CompletionResultSet result,
                                                  @NotNull List<HttpClientEnvironmentsProvider.EnvironmentDescriptor> descriptors) {
      // Ids merged from several environments keep their first position. A later environment with
      // the same id overwrites only the shown type.
      LinkedHashMap<String, String> allIds = new LinkedHashMap<>();

      for (HttpClientEnvironmentsProvider.EnvironmentDescriptor descriptor : descriptors) {
        // Only public environment files parsed as JSON are read; other descriptors contribute
        // nothing.
        if (descriptor.getPublicEnvFile() instanceof JsonFile) {
          allIds.putAll(getAuthIdsFromFile((JsonFile)descriptor.getPublicEnvFile(), descriptor.getName()));
        }
      }

      for (Map.Entry<String, String> id : allIds.entrySet()) {
        result.addElement(LookupElementBuilder.create(id.getKey()).withInsertHandler(new InsertHandler<>() {
          @Override
          public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
            Document document = context.getDocument();
            // Adds an opening quote unless the character before the inserted id is already one;
            // the zero check keeps the lookup in bounds at the document start.
            if (context.getStartOffset() == 0 || document.getCharsSequence().charAt(context.getStartOffset() - 1) != '"') {
              document.insertString(context.getStartOffset(), "\"");
            }
            // Adds a closing quote unless one already follows. The length check covers an id
            // inserted at the very end of the document.
            if (context.getTailOffset() >= document.getTextLength() ||
                document.getCharsSequence().charAt(context.getTailOffset()) != '"') {
              document.insertString(context.getTailOffset(), "\"");
            }
          }
        }).withTypeText(id.getValue()));
      }
    }
  }
}
