/*
 * Provides one visit method per HTTP request PSI element type, and by default each one forwards
 * the element to the visit method for a broader category it belongs to. Every chain ends in
 * visitRequestCompositeElement, which hands off to the platform's generic visitElement. A subclass
 * can therefore override a category method such as visitVariableBase or visitRequestBody to handle
 * all of that category's members at once. An override of a specific method that does not call
 * super stops the element from reaching the broader methods.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state and does only forwarding, so a subclass's behaviour depends entirely on which
 * methods it overrides and whether each override calls super.
 */
public class HttpVisitor extends PsiElementVisitor {

  /**
   * Goes straight to visitRequestCompositeElement without passing through any intermediate
   * category method.
   */
  public void visitMethod(@NotNull HttpMethod o) {
    visitRequestCompositeElement(o);
  }


  public void visitDifferenceFile(@NotNull HttpDifferenceFile o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Shares visitVariableBase with visitVariable, so overriding visitVariableBase covers both kinds
   * of variable.
   */
  public void visitDynamicVariable(@NotNull HttpDynamicVariable o) {
    visitVariableBase(o);
  }


  public void visitDynamicVariableArg(@NotNull HttpDynamicVariableArg o) {
    visitRequestCompositeElement(o);
  }


  public void visitDynamicVariableArgs(@NotNull HttpDynamicVariableArgs o) {
    visitRequestCompositeElement(o);
  }


  public void visitDynamicVariableExpr(@NotNull HttpDynamicVariableExpr o) {
    visitRequestCompositeElement(o);
  }


  /**
   * This is the only method here that routes through visitRequestNamedReferenceElement.
   */
  public void visitDynamicVariableReference(@NotNull HttpDynamicVariableReference o) {
    visitRequestNamedReferenceElement(o);
  }


  public void visitFilePath(@NotNull HttpFilePath o) {
    visitRequestCompositeElement(o);
  }


  /**
   * This is the only method here that routes through visitRequestNamedElement.
   */
  public void visitFileVariable(@NotNull HttpFileVariable o) {
    visitRequestNamedElement(o);
  }


  public void visitFileVariableEscapedPart(@NotNull HttpFileVariableEscapedPart o) {
    visitRequestCompositeElement(o);
  }


  public void visitFileVariableName(@NotNull HttpFileVariableName o) {
    visitRequestCompositeElement(o);
  }


  public void visitFileVariableValue(@NotNull HttpFileVariableValue o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Form-urlencoded bodies, multipart messages and message groups all pass through
   * visitRequestBody.
   */
  public void visitFormUrlencodedBody(@NotNull HttpFormUrlencodedBody o) {
    visitRequestBody(o);
  }


  /**
   * Form-urlencoded parameters and query parameters both pass through visitKeyValueElement, so one
   * override handles keys and values of either kind.
   */
  public void visitFormUrlencodedParameter(@NotNull HttpFormUrlencodedParameter o) {
    visitKeyValueElement(o);
  }


  public void visitFormUrlencodedParameterKey(@NotNull HttpFormUrlencodedParameterKey o) {
    visitRequestCompositeElement(o);
  }


  public void visitFormUrlencodedParameterValue(@NotNull HttpFormUrlencodedParameterValue o) {
    visitRequestCompositeElement(o);
  }


  public void visitFragment(@NotNull HttpFragment o) {
    visitRequestCompositeElement(o);
  }


  public void visitHeaderField(@NotNull HttpHeaderField o) {
    visitRequestCompositeElement(o);
  }


  public void visitHeaderFieldName(@NotNull HttpHeaderFieldName o) {
    visitRequestCompositeElement(o);
  }


  public void visitHeaderFieldValue(@NotNull HttpHeaderFieldValue o) {
    visitRequestCompositeElement(o);
  }


  public void visitHost(@NotNull HttpHost o) {
    visitRequestCompositeElement(o);
  }


  public void visitImportBlock(@NotNull HttpImportBlock o) {
    visitRequestCompositeElement(o);
  }


  public void visitIncludeFilePath(@NotNull HttpIncludeFilePath o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Input files and message bodies both pass through visitRequestMessage before reaching
   * visitRequestCompositeElement.
   */
  public void visitInputFile(@NotNull HttpInputFile o) {
    visitRequestMessage(o);
  }


  public void visitMessageBody(@NotNull HttpMessageBody o) {
    visitRequestMessage(o);
  }


  /**
   * Multipart fields and requests share visitRequestContentDescriptor.
   */
  public void visitMultipartField(@NotNull HttpMultipartField o) {
    visitRequestContentDescriptor(o);
  }


  public void visitMultipartMessage(@NotNull HttpMultipartMessage o) {
    visitRequestBody(o);
  }


  public void visitOutputFile(@NotNull HttpOutputFile o) {
    visitRequestCompositeElement(o);
  }


  public void visitOutputFilePath(@NotNull HttpOutputFilePath o) {
    visitRequestCompositeElement(o);
  }


  public void visitPathAbsolute(@NotNull HttpPathAbsolute o) {
    visitRequestCompositeElement(o);
  }


  public void visitPort(@NotNull HttpPort o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Pre-request and response handlers both pass through visitHandlerScriptDescriptor, while the
   * script elements below skip it and go straight to the composite method.
   */
  public void visitPreRequestHandler(@NotNull HttpPreRequestHandler o) {
    visitHandlerScriptDescriptor(o);
  }


  public void visitPreRequestScript(@NotNull HttpPreRequestScript o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Queries are the only elements routed through visitParametersList.
   */
  public void visitQuery(@NotNull HttpQuery o) {
    visitParametersList(o);
  }


  public void visitQueryParameter(@NotNull HttpQueryParameter o) {
    visitKeyValueElement(o);
  }


  public void visitQueryParameterKey(@NotNull HttpQueryParameterKey o) {
    visitRequestCompositeElement(o);
  }


  public void visitQueryParameterValue(@NotNull HttpQueryParameterValue o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequest(@NotNull HttpRequest o) {
    visitRequestContentDescriptor(o);
  }


  /**
   * Request blocks and run blocks share visitClientExecutionBlock.
   */
  public void visitRequestBlock(@NotNull HttpRequestBlock o) {
    visitClientExecutionBlock(o);
  }


  public void visitRequestBody(@NotNull HttpRequestBody o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequestMessage(@NotNull HttpRequestMessage o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequestMessageSeparator(@NotNull HttpRequestMessageSeparator o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Takes two hops, through visitRequestBody and then visitRequestCompositeElement, before
   * reaching visitElement.
   */
  public void visitRequestMessagesGroup(@NotNull HttpRequestMessagesGroup o) {
    visitRequestBody(o);
  }


  public void visitRequestName(@NotNull HttpRequestName o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequestTarget(@NotNull HttpRequestTarget o) {
    visitRequestCompositeElement(o);
  }


  public void visitResponseHandler(@NotNull HttpResponseHandler o) {
    visitHandlerScriptDescriptor(o);
  }


  public void visitResponseScript(@NotNull HttpResponseScript o) {
    visitRequestCompositeElement(o);
  }


  public void visitRunBlock(@NotNull HttpRunBlock o) {
    visitClientExecutionBlock(o);
  }


  public void visitRunBlockOverride(@NotNull HttpRunBlockOverride o) {
    visitRequestCompositeElement(o);
  }


  public void visitScheme(@NotNull HttpScheme o) {
    visitRequestCompositeElement(o);
  }


  public void visitScriptBody(@NotNull HttpScriptBody o) {
    visitRequestCompositeElement(o);
  }


  public void visitVariable(@NotNull HttpVariable o) {
    visitVariableBase(o);
  }


  public void visitWaitServerOption(@NotNull HttpWaitServerOption o) {
    visitRequestCompositeElement(o);
  }


  /**
   * The category methods from here down are reached from the specific methods above, and each
   * forwards directly to visitRequestCompositeElement.
   */
  public void visitClientExecutionBlock(@NotNull HttpClientExecutionBlock o) {
    visitRequestCompositeElement(o);
  }


  public void visitHandlerScriptDescriptor(@NotNull HttpHandlerScriptDescriptor o) {
    visitRequestCompositeElement(o);
  }


  public void visitKeyValueElement(@NotNull HttpKeyValueElement o) {
    visitRequestCompositeElement(o);
  }


  public void visitParametersList(@NotNull HttpParametersList o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequestContentDescriptor(@NotNull HttpRequestContentDescriptor o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequestNamedElement(@NotNull HttpRequestNamedElement o) {
    visitRequestCompositeElement(o);
  }


  public void visitRequestNamedReferenceElement(@NotNull HttpRequestNamedReferenceElement o) {
    visitRequestCompositeElement(o);
  }


  public void visitVariableBase(@NotNull HttpVariableBase o) {
    visitRequestCompositeElement(o);
  }


  /**
   * Terminal step of every chain. Overriding it sees each element type defined here, and calling
   * super hands the element to PsiElementVisitor.visitElement.
   */
  public void visitRequestCompositeElement(@NotNull HttpRequestCompositeElement o) {
    visitElement(o);
  }

}
