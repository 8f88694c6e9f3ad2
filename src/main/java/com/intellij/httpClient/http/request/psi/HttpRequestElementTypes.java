/*
 * Defines the element types of the HTTP request language tree and turns tree nodes into PSI
 * objects. Composite node types are built as HttpRequestElementType instances and leaf token types
 * as HttpRequestTokenType instances, each held once in a constant of this interface.
 * Factory.createElement reads a node's element type and compares it by reference with the
 * composite constants. On a match it wraps the node in the corresponding Impl class; a type with
 * no matching branch ends in an AssertionError. Because the match is by reference, callers must
 * use these exact constants rather than new instances built with the same name.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.psi.impl.HttpDifferenceFileImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpDynamicVariableArgImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpDynamicVariableArgsImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpDynamicVariableExprImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpDynamicVariableImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpDynamicVariableReferenceImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFilePathImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFileVariableEscapedPartImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFileVariableImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFileVariableNameImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFileVariableValueImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFormUrlencodedBodyImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFormUrlencodedParameterImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFormUrlencodedParameterKeyImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFormUrlencodedParameterValueImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpFragmentImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpHeaderFieldImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpHeaderFieldNameImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpHeaderFieldValueImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpHostImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpImportBlockImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpIncludeFilePathImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpInputFileImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpMessageBodyImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpMethodImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpMultipartFieldImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpMultipartMessageImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpOutputFileImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpOutputFilePathImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpPathAbsoluteImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpPortImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpPreRequestHandlerImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpPreRequestScriptImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpQueryImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpQueryParameterImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpQueryParameterKeyImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpQueryParameterValueImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestBlockImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestMessageSeparatorImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestMessagesGroupImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestNameImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestTargetImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpResponseHandlerImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpResponseScriptImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRunBlockImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpRunBlockOverrideImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpSchemeImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpScriptBodyImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpVariableImpl;
import com.intellij.httpClient.http.request.psi.impl.HttpWaitServerOptionImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Fields of an interface are implicitly public, static and final, so each constant here is created
 * once when the interface is initialized and then shared by every caller. The annotation silences
 * unused-member warnings for constants that nothing in this code reads.
 */
@SuppressWarnings("unused")
public interface HttpRequestElementTypes {

  // nodes
  IElementType DIFFERENCE_FILE = new HttpRequestElementType("DIFFERENCE_FILE");
  /**
   * Each node constant wraps a single string, but Factory matches it by object identity, not by
   * that string. A second HttpRequestElementType built with the name DYNAMIC_VARIABLE would be a
   * different type, and createElement would reject it.
   */
  IElementType DYNAMIC_VARIABLE = new HttpRequestElementType("DYNAMIC_VARIABLE");
  IElementType DYNAMIC_VARIABLE_ARG = new HttpRequestElementType("DYNAMIC_VARIABLE_ARG");
  IElementType DYNAMIC_VARIABLE_ARGS = new HttpRequestElementType("DYNAMIC_VARIABLE_ARGS");
  IElementType DYNAMIC_VARIABLE_EXPR = new HttpRequestElementType("DYNAMIC_VARIABLE_EXPR");
  IElementType DYNAMIC_VARIABLE_REFERENCE = new HttpRequestElementType("DYNAMIC_VARIABLE_REFERENCE");
  /**
   * FILE_PATH, INCLUDE_FILE_PATH and OUTPUT_FILE_PATH are separate node types, each mapped to its
   * own Impl class in Factory, so a check against one of them never matches the others.
   */
  IElementType FILE_PATH = new HttpRequestElementType("FILE_PATH");
  IElementType FILE_VARIABLE = new HttpRequestElementType("FILE_VARIABLE");
  IElementType FILE_VARIABLE_ESCAPED_PART = new HttpRequestElementType("FILE_VARIABLE_ESCAPED_PART");
  IElementType FILE_VARIABLE_NAME = new HttpRequestElementType("FILE_VARIABLE_NAME");
  IElementType FILE_VARIABLE_VALUE = new HttpRequestElementType("FILE_VARIABLE_VALUE");
  IElementType FORM_URLENCODED_BODY = new HttpRequestElementType("FORM_URLENCODED_BODY");
  IElementType FORM_URLENCODED_PARAMETER = new HttpRequestElementType("FORM_URLENCODED_PARAMETER");
  IElementType FORM_URLENCODED_PARAMETER_KEY = new HttpRequestElementType("FORM_URLENCODED_PARAMETER_KEY");
  IElementType FORM_URLENCODED_PARAMETER_VALUE = new HttpRequestElementType("FORM_URLENCODED_PARAMETER_VALUE");
  IElementType FRAGMENT = new HttpRequestElementType("FRAGMENT");
  IElementType HEADER_FIELD = new HttpRequestElementType("HEADER_FIELD");
  IElementType HEADER_FIELD_NAME = new HttpRequestElementType("HEADER_FIELD_NAME");
  IElementType HEADER_FIELD_VALUE = new HttpRequestElementType("HEADER_FIELD_VALUE");
  IElementType HOST = new HttpRequestElementType("HOST");
  IElementType IMPORT_BLOCK = new HttpRequestElementType("IMPORT_BLOCK");
  IElementType INCLUDE_FILE_PATH = new HttpRequestElementType("INCLUDE_FILE_PATH");
  IElementType INPUT_FILE = new HttpRequestElementType("INPUT_FILE");
  IElementType MESSAGE_BODY = new HttpRequestElementType("MESSAGE_BODY");
  IElementType METHOD = new HttpRequestElementType("METHOD");
  IElementType MULTIPART_FIELD = new HttpRequestElementType("MULTIPART_FIELD");
  IElementType MULTIPART_MESSAGE = new HttpRequestElementType("MULTIPART_MESSAGE");
  IElementType OUTPUT_FILE = new HttpRequestElementType("OUTPUT_FILE");
  IElementType OUTPUT_FILE_PATH = new HttpRequestElementType("OUTPUT_FILE_PATH");
  IElementType PATH_ABSOLUTE = new HttpRequestElementType("PATH_ABSOLUTE");
  IElementType PORT = new HttpRequestElementType("PORT");
  IElementType PRE_REQUEST_HANDLER = new HttpRequestElementType("PRE_REQUEST_HANDLER");
  IElementType PRE_REQUEST_SCRIPT = new HttpRequestElementType("PRE_REQUEST_SCRIPT");
  IElementType QUERY = new HttpRequestElementType("QUERY");
  IElementType QUERY_PARAMETER = new HttpRequestElementType("QUERY_PARAMETER");
  IElementType QUERY_PARAMETER_KEY = new HttpRequestElementType("QUERY_PARAMETER_KEY");
  IElementType QUERY_PARAMETER_VALUE = new HttpRequestElementType("QUERY_PARAMETER_VALUE");
  /**
   * REQUEST, REQUEST_BLOCK and REQUEST_MESSAGES_GROUP are distinct types with distinct Impl
   * classes in Factory, so a node of one kind is never wrapped as another.
   */
  IElementType REQUEST = new HttpRequestElementType("REQUEST");
  IElementType REQUEST_BLOCK = new HttpRequestElementType("REQUEST_BLOCK");
  /**
   * Not every node constant has a branch in Factory.createElement. A node whose type has none,
   * such as this one, reaches the AssertionError at the end of that method.
   */
  IElementType REQUEST_BODY = new HttpRequestElementType("REQUEST_BODY");
  IElementType REQUEST_MESSAGE = new HttpRequestElementType("REQUEST_MESSAGE");
  IElementType REQUEST_MESSAGES_GROUP = new HttpRequestElementType("REQUEST_MESSAGES_GROUP");
  IElementType REQUEST_MESSAGE_SEPARATOR = new HttpRequestElementType("REQUEST_MESSAGE_SEPARATOR");
  IElementType REQUEST_NAME = new HttpRequestElementType("REQUEST_NAME");
  IElementType REQUEST_TARGET = new HttpRequestElementType("REQUEST_TARGET");
  IElementType RESPONSE_HANDLER = new HttpRequestElementType("RESPONSE_HANDLER");
  IElementType RESPONSE_SCRIPT = new HttpRequestElementType("RESPONSE_SCRIPT");
  /**
   * RUN_BLOCK and RUN_BLOCK_OVERRIDE are separate types; Factory wraps them in HttpRunBlockImpl
   * and HttpRunBlockOverrideImpl respectively.
   */
  IElementType RUN_BLOCK = new HttpRequestElementType("RUN_BLOCK");
  IElementType RUN_BLOCK_OVERRIDE = new HttpRequestElementType("RUN_BLOCK_OVERRIDE");
  IElementType SCHEME = new HttpRequestElementType("SCHEME");
  IElementType SCRIPT_BODY = new HttpRequestElementType("SCRIPT_BODY");
  IElementType VARIABLE = new HttpRequestElementType("VARIABLE");
  /**
   * A node type added to this list also needs a branch in Factory.createElement, or every node of
   * that type will end in its AssertionError.
   */
  IElementType WAIT_SERVER_OPTION = new HttpRequestElementType("WAIT_SERVER_OPTION");

  // leafs
  IElementType AND = new HttpRequestTokenType("&");
  /**
   * Leaf constants are HttpRequestTokenType instances, and Factory.createElement has no branch for
   * any of them, so passing it a leaf node always ends in its AssertionError.
   */
  IElementType CLIENT_SCHEME = new HttpRequestTokenType("CLIENT_SCHEME");
  IElementType COLON = new HttpRequestTokenType(":");
  IElementType COMMA = new HttpRequestTokenType(",");
  IElementType DIFFERENCE_FILE_PATH = new HttpRequestTokenType("DIFFERENCE_FILE_PATH");
  IElementType DIFFERENCE_SIGN = new HttpRequestTokenType("DIFFERENCE_SIGN");
  /**
   * Punctuation tokens such as this one take their literal text as the string, while the others
   * take an upper-case name. In this file the string is only passed to the constructor, and tokens
   * are told apart by identity, not by that text.
   */
  IElementType DYNAMIC_SIGN = new HttpRequestTokenType("$");
  IElementType DYNAMIC_VARIABLE_IDENTIFIER = new HttpRequestTokenType("DYNAMIC_VARIABLE_IDENTIFIER");
  IElementType END_SCRIPT_BRACE = new HttpRequestTokenType("END_SCRIPT_BRACE");
  IElementType EQUALS = new HttpRequestTokenType("=");
  IElementType FIELD_NAME = new HttpRequestTokenType("FIELD_NAME");
  IElementType FIELD_VALUE = new HttpRequestTokenType("FIELD_VALUE");
  IElementType FILE_VARIABLE_BEGIN = new HttpRequestTokenType("FILE_VARIABLE_BEGIN");
  IElementType FILE_VARIABLE_VALUE_PART = new HttpRequestTokenType("FILE_VARIABLE_VALUE_PART");
  IElementType FLOAT = new HttpRequestTokenType("FLOAT");
  IElementType FORCE_OUTPUT_FILE_SIGN = new HttpRequestTokenType("FORCE_OUTPUT_FILE_SIGN");
  IElementType HANDLER_FILE_PATH = new HttpRequestTokenType("HANDLER_FILE_PATH");
  IElementType HASH = new HttpRequestTokenType("#");
  IElementType HOST_VALUE = new HttpRequestTokenType("HOST_VALUE");
  IElementType HTTP = new HttpRequestTokenType("http");
  IElementType HTTPS = new HttpRequestTokenType("https");
  IElementType HTTP_IMPORT = new HttpRequestTokenType("HTTP_IMPORT");
  IElementType HTTP_REQUEST_NAME = new HttpRequestTokenType("HTTP_REQUEST_NAME");
  IElementType HTTP_RUN = new HttpRequestTokenType("HTTP_RUN");
  IElementType IDENTIFIER = new HttpRequestTokenType("IDENTIFIER");
  IElementType INCLUDE_HTTP_FILE_PATH = new HttpRequestTokenType("INCLUDE_HTTP_FILE_PATH");
  IElementType INPUT_FILE_PATH = new HttpRequestTokenType("INPUT_FILE_PATH");
  IElementType INPUT_SIGN = new HttpRequestTokenType("INPUT_SIGN");
  IElementType INTEGER = new HttpRequestTokenType("INTEGER");
  IElementType INTERMEDIATE_WHITESPACE = new HttpRequestTokenType("INTERMEDIATE_WHITESPACE");
  IElementType LBRACES = new HttpRequestTokenType("{{");
  IElementType LPAR = new HttpRequestTokenType("(");
  IElementType MESSAGE_BOUNDARY = new HttpRequestTokenType("MESSAGE_BOUNDARY");
  IElementType MESSAGE_SEPARATOR = new HttpRequestTokenType("MESSAGE_SEPARATOR");
  IElementType MESSAGE_TEXT = new HttpRequestTokenType("MESSAGE_TEXT");
  IElementType OUTPUT_FILE_PATH_PART = new HttpRequestTokenType("OUTPUT_FILE_PATH_PART");
  IElementType OUTPUT_FILE_SIGN = new HttpRequestTokenType("OUTPUT_FILE_SIGN");
  IElementType OUTPUT_SIGN = new HttpRequestTokenType("OUTPUT_SIGN");
  IElementType PERCENT_ESCAPED = new HttpRequestTokenType("PERCENT_ESCAPED");
  IElementType PORT_SEGMENT = new HttpRequestTokenType("PORT_SEGMENT");
  /**
   * PROTOCOL is built with the upper-case string HTTP, while the HTTP constant above uses
   * lower-case http. The two are still different token types, because each constant is its own
   * instance whatever its string.
   */
  IElementType PROTOCOL = new HttpRequestTokenType("HTTP");
  IElementType QUERY_NAME = new HttpRequestTokenType("QUERY_NAME");
  IElementType QUERY_VALUE = new HttpRequestTokenType("QUERY_VALUE");
  IElementType QUESTION = new HttpRequestTokenType("?");
  IElementType RBRACES = new HttpRequestTokenType("}}");
  IElementType REQUEST_METHOD = new HttpRequestTokenType("REQUEST_METHOD");
  IElementType REQUEST_SEPARATOR = new HttpRequestTokenType("REQUEST_SEPARATOR");
  IElementType RPAR = new HttpRequestTokenType(")");
  /**
   * SCHEME_SEPARATOR is one token whose string holds three characters. It is separate from COLON
   * and SEPARATOR, whose strings hold one character each.
   */
  IElementType SCHEME_SEPARATOR = new HttpRequestTokenType("://");
  IElementType SEGMENT = new HttpRequestTokenType("SEGMENT");
  IElementType SEMICOLON = new HttpRequestTokenType(";");
  /**
   * The name SEPARATOR belongs to the slash token. MESSAGE_SEPARATOR, REQUEST_SEPARATOR and
   * WAIT_SERVER_SEPARATOR_OPTION are other constants, and REQUEST_MESSAGE_SEPARATOR is a composite
   * node type that Factory handles.
   */
  IElementType SEPARATOR = new HttpRequestTokenType("/");
  IElementType START_SCRIPT_BRACE = new HttpRequestTokenType("START_SCRIPT_BRACE");
  IElementType STRING = new HttpRequestTokenType("STRING");
  IElementType VARIABLE_EXPRESSION = new HttpRequestTokenType("VARIABLE_EXPRESSION");
  IElementType VAR_VALUE_ESCAPED = new HttpRequestTokenType("VAR_VALUE_ESCAPED");
  IElementType WAIT_SERVER_SEPARATOR_OPTION = new HttpRequestTokenType("WAIT_SERVER_SEPARATOR_OPTION");

  /**
   * As a member of an interface, Factory is implicitly public and static. It holds no state, so
   * createElement can be called from anywhere without creating an instance.
   */
  class Factory {
    /**
     * Builds a new Impl object around the given node on every call, so two calls for the same node
     * give two distinct objects. A null node fails with a NullPointerException on the first line,
     * before any branch runs.
     */
    public static PsiElement createElement(ASTNode node) {
      // The type is read once and then compared with == in every branch. This works only because
      // each constant is one shared instance, so an equal-looking type created elsewhere would
      // fall through to the error.
      IElementType type = node.getElementType();
      // The branches follow the alphabetical order of the constant names and are tested one after
      // another, 51 in all. WAIT_SERVER_OPTION, the last one, matches only after 50 failed
      // comparisons. The order never changes the result, because each constant can match only
      // itself.
      if (type == DIFFERENCE_FILE) {
        return new HttpDifferenceFileImpl(node);
      }
      else if (type == DYNAMIC_VARIABLE) {
        // DYNAMIC_VARIABLE and the related types ARG, ARGS, EXPR and REFERENCE each get their own
        // Impl class. The class a node receives depends only on its exact element type.
        return new HttpDynamicVariableImpl(node);
      }
      else if (type == DYNAMIC_VARIABLE_ARG) {
        return new HttpDynamicVariableArgImpl(node);
      }
      else if (type == DYNAMIC_VARIABLE_ARGS) {
        return new HttpDynamicVariableArgsImpl(node);
      }
      else if (type == DYNAMIC_VARIABLE_EXPR) {
        return new HttpDynamicVariableExprImpl(node);
      }
      else if (type == DYNAMIC_VARIABLE_REFERENCE) {
        return new HttpDynamicVariableReferenceImpl(node);
      }
      else if (type == FILE_PATH) {
        return new HttpFilePathImpl(node);
      }
      else if (type == FILE_VARIABLE) {
        // The FILE_VARIABLE group of types maps to five separate classes. A node of type
        // FILE_VARIABLE_VALUE becomes an HttpFileVariableValueImpl, never an HttpFileVariableImpl.
        return new HttpFileVariableImpl(node);
      }
      else if (type == FILE_VARIABLE_ESCAPED_PART) {
        return new HttpFileVariableEscapedPartImpl(node);
      }
      else if (type == FILE_VARIABLE_NAME) {
        return new HttpFileVariableNameImpl(node);
      }
      else if (type == FILE_VARIABLE_VALUE) {
        return new HttpFileVariableValueImpl(node);
      }
      else if (type == FORM_URLENCODED_BODY) {
        return new HttpFormUrlencodedBodyImpl(node);
      }
      else if (type == FORM_URLENCODED_PARAMETER) {
        return new HttpFormUrlencodedParameterImpl(node);
      }
      else if (type == FORM_URLENCODED_PARAMETER_KEY) {
        return new HttpFormUrlencodedParameterKeyImpl(node);
      }
      else if (type == FORM_URLENCODED_PARAMETER_VALUE) {
        return new HttpFormUrlencodedParameterValueImpl(node);
      }
      else if (type == FRAGMENT) {
        return new HttpFragmentImpl(node);
      }
      else if (type == HEADER_FIELD) {
        // HEADER_FIELD, HEADER_FIELD_NAME and HEADER_FIELD_VALUE each map one to one onto their
        // own Impl class.
        return new HttpHeaderFieldImpl(node);
      }
      else if (type == HEADER_FIELD_NAME) {
        return new HttpHeaderFieldNameImpl(node);
      }
      else if (type == HEADER_FIELD_VALUE) {
        return new HttpHeaderFieldValueImpl(node);
      }
      else if (type == HOST) {
        return new HttpHostImpl(node);
      }
      else if (type == IMPORT_BLOCK) {
        return new HttpImportBlockImpl(node);
      }
      else if (type == INCLUDE_FILE_PATH) {
        return new HttpIncludeFilePathImpl(node);
      }
      else if (type == INPUT_FILE) {
        return new HttpInputFileImpl(node);
      }
      else if (type == MESSAGE_BODY) {
        return new HttpMessageBodyImpl(node);
      }
      else if (type == METHOD) {
        return new HttpMethodImpl(node);
      }
      else if (type == MULTIPART_FIELD) {
        return new HttpMultipartFieldImpl(node);
      }
      else if (type == MULTIPART_MESSAGE) {
        return new HttpMultipartMessageImpl(node);
      }
      else if (type == OUTPUT_FILE) {
        return new HttpOutputFileImpl(node);
      }
      else if (type == OUTPUT_FILE_PATH) {
        return new HttpOutputFilePathImpl(node);
      }
      else if (type == PATH_ABSOLUTE) {
        return new HttpPathAbsoluteImpl(node);
      }
      else if (type == PORT) {
        return new HttpPortImpl(node);
      }
      else if (type == PRE_REQUEST_HANDLER) {
        return new HttpPreRequestHandlerImpl(node);
      }
      else if (type == PRE_REQUEST_SCRIPT) {
        return new HttpPreRequestScriptImpl(node);
      }
      else if (type == QUERY) {
        // QUERY and the three QUERY_PARAMETER types are matched separately. A QUERY_PARAMETER_KEY
        // node becomes an HttpQueryParameterKeyImpl, not an HttpQueryImpl.
        return new HttpQueryImpl(node);
      }
      else if (type == QUERY_PARAMETER) {
        return new HttpQueryParameterImpl(node);
      }
      else if (type == QUERY_PARAMETER_KEY) {
        return new HttpQueryParameterKeyImpl(node);
      }
      else if (type == QUERY_PARAMETER_VALUE) {
        return new HttpQueryParameterValueImpl(node);
      }
      else if (type == REQUEST) {
        // REQUEST and REQUEST_BLOCK map to HttpRequestImpl and HttpRequestBlockImpl respectively,
        // so only the node's type decides which wrapper it gets.
        return new HttpRequestImpl(node);
      }
      else if (type == REQUEST_BLOCK) {
        return new HttpRequestBlockImpl(node);
      }
      else if (type == REQUEST_MESSAGES_GROUP) {
        return new HttpRequestMessagesGroupImpl(node);
      }
      else if (type == REQUEST_MESSAGE_SEPARATOR) {
        return new HttpRequestMessageSeparatorImpl(node);
      }
      else if (type == REQUEST_NAME) {
        return new HttpRequestNameImpl(node);
      }
      else if (type == REQUEST_TARGET) {
        return new HttpRequestTargetImpl(node);
      }
      else if (type == RESPONSE_HANDLER) {
        return new HttpResponseHandlerImpl(node);
      }
      else if (type == RESPONSE_SCRIPT) {
        return new HttpResponseScriptImpl(node);
      }
      else if (type == RUN_BLOCK) {
        // RUN_BLOCK is tested just before RUN_BLOCK_OVERRIDE. The order does not matter, because
        // identity comparison cannot confuse the two.
        return new HttpRunBlockImpl(node);
      }
      else if (type == RUN_BLOCK_OVERRIDE) {
        return new HttpRunBlockOverrideImpl(node);
      }
      else if (type == SCHEME) {
        return new HttpSchemeImpl(node);
      }
      else if (type == SCRIPT_BODY) {
        return new HttpScriptBodyImpl(node);
      }
      else if (type == VARIABLE) {
        return new HttpVariableImpl(node);
      }
      else if (type == WAIT_SERVER_OPTION) {
        return new HttpWaitServerOptionImpl(node);
      }
      // Reached for any leaf token type, for a node constant without a branch above, or for a type
      // from outside this interface. For example, a node of type COMMA fails all 51 comparisons
      // and ends here, with the type concatenated into the message. This is an Error rather than
      // an Exception, so a catch of Exception around the call does not stop it.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
