// Stand-in for the host IDE's JavaScript PSI factory: only the members this code calls.
@file:JvmName("JSTextReader")

package com.intellij.lang.javascript.psi.impl

import com.intellij.psi.PsiElement

// Reads the few shapes of text that the plugin itself makes (its templates and edits) into the tree's elements: function
// and class declarations with their parameters, blocks and methods, `interface`, `const`/`let`/`var`, `return`,
// assignments, references, function expressions and object literals. It is no JavaScript grammar: a statement,
// member or expression of another shape stays text (in which only the dotted names of its code are references), and
// the text is kept as written.

private const val NAME = "[\\p{L}_$][\\p{L}\\p{N}_$]*"
private val QUALIFIED = Regex("$NAME(?:\\.$NAME)*")
private val EXPORT = Regex("^export\\s+(?:default\\s+)?")
private val FUNCTION = Regex("^(?:async\\s+)?function\\b\\s*($NAME)?\\s*(?=\\()")
private val METHOD = Regex("^($NAME)\\s*(?=\\()")
private val CLASS = Regex("^class\\s+($NAME)(?:\\s+extends\\s+)?")
/**
 * Only a single space on each side of the name matches. The body stays one leaf, with none of the
 * property signatures the host's parser makes.
 */
private val INTERFACE = Regex("^interface ($NAME) \\{(.*)}$", RegexOption.DOT_MATCHES_ALL)
private val VARIABLES = Regex("^(?:const|let|var)\\s+")
private val DECLARATION = Regex("^($NAME)(?:(\\s*:\\s*)(.+?))?(\\s*=\\s*)(.+)$", RegexOption.DOT_MATCHES_ALL)
private val DESTRUCTURING = Regex("^([\\[{].*[}\\]])(\\s*=\\s*)(.+)$", RegexOption.DOT_MATCHES_ALL)
private val ASSIGNMENT = Regex("^(${QUALIFIED.pattern})(\\s*=(?![=>])\\s*)(.+)$", RegexOption.DOT_MATCHES_ALL)
private val PARAMETER = Regex("^($NAME)(?:(\\s*:\\s*)(.+))?$", RegexOption.DOT_MATCHES_ALL)
private val KEYWORDS = setOf("return", "if", "else", "new", "typeof", "null", "true", "false", "function", "const", "let", "var")
private val TAG_AFTER = Regex("(^|[(,=:?&|{}\\[!]|\\breturn)$")
private val RETURN_TYPE = Regex("^(\\s*:\\s*)(\\S.*?)(\\s*)$", RegexOption.DOT_MATCHES_ALL)

/**
 * The top-level parts of [text]: cut at each [separator], or else after each `;`, and after a closing `}` that ends its
 * line (with the whitespace before a part in it); null when brackets or quotes do not close.
 */
private fun split(text: String, separator: Char? = null): List<String>? {
  val parts = mutableListOf<String>()
  var depth = 0
  var quote = ' '
  var start = 0
  var i = 0
  while (i < text.length) {
    val c = text[i++]
    if (quote != ' ') {
      if (c == '\\') i++ else if (c == quote) quote = ' '
      continue
    }
    if (depth == 0 && c == separator) {
      parts += text.substring(start, i - 1)
      start = i
      continue
    }
    when (c) {
      '"', '\'', '`' -> quote = c
      '(', '[', '{' -> depth++
      ')', ']', '}' -> if (--depth < 0) return null
    }
    if (separator == null && depth == 0 && (c == ';' || c == '}' && text.substring(i).substringBefore('\n').isBlank() &&
                                            text.substring(i).trimStart().firstOrNull().let { it == null || it !in ";,.)=" })) {
      parts += text.substring(start, i)
      start = i
    }
  }
  if (depth != 0 || quote != ' ') return null
  if (start < text.length || separator != null) parts += text.substring(start)
  return parts
}

/** The statements of [text] (or the members of a class body) with the whitespace between them as leaves. */
fun statements(text: String, members: Boolean = false): List<PsiElement> {
  // Unclosed brackets or quotes give one statement of plain text, where the host's parser makes
  // error elements.
  val parts = split(text) ?: return listOf(JsExpressionStatement(textExpression(text), ""))
  return parts.flatMap { part ->
    val trimmed = part.trimStart()
    listOfNotNull(leaf(part.substring(0, part.length - trimmed.length)).takeIf { it.textLength > 0 },
                  trimmed.takeIf { it.isNotEmpty() }?.let { if (members) member(it) else statement(it) })
  }
}

fun statement(text: String): JSPsiTreeElement {
  val export = EXPORT.find(text)?.value ?: ""
  val rest = text.substring(export.length)
  val declaration = FUNCTION.find(rest)?.let { function(rest, it.groupValues[1].ifEmpty { null }, it.value, false) }
                    ?: CLASS.find(rest)?.let { classOf(rest, it) }
                    ?: INTERFACE.matchEntire(rest)?.let { TsInterface(it.groupValues[1], TsObjectType(leaf(it.groupValues[2]))) }
                    ?: VARIABLES.find(rest)?.let { variables(rest, it.value) }
  if (declaration != null && export.isNotEmpty()) declaration.addBefore(JsModifiers(export), declaration.firstChild)
  val body = text.removeSuffix(";")
  return declaration ?: when {
    export.isNotEmpty() -> JsExpressionStatement(textExpression(text), "")
    text.startsWith("{") && text.endsWith("}") -> block(text)
    // Without a final `;` this reads as an expression statement, whereas JavaScript's parser still
    // gives a return statement.
    text.startsWith("return ") && text.endsWith(";") -> JsReturn(expression(text.substring(7, body.length)))
    else -> JsExpressionStatement(ASSIGNMENT.matchEntire(body)?.let { JsAssignment(it.groupValues[1], expression(it.groupValues[3]), it.groupValues[2]) }
                                  ?: expression(body), text.substring(body.length))
  }
}

fun expression(text: String): JSPsiTreeElement =
  FUNCTION.find(text)?.let { function(text, it.groupValues[1].ifEmpty { null }, it.value, true) }
  ?: text.takeIf { it.startsWith("(") }?.let { function(it, null, "", true) }
  ?: when {
    text == "this" -> JsThis()
    QUALIFIED.matches(text) -> ref(text)
    // An object literal keeps its text as one leaf, without the property elements the host's
    // parser gives.
    text.startsWith("{") && text.endsWith("}") && split(text)?.size == 1 -> JsObject(leaf(text))
    else -> textExpression(text)
  }

/**
 * Text of another shape, whose dotted names in code (not in strings, JSX tags or JSX text) are references. The modes
 * stack holds `c` in code, `t` in a start tag, `e` in an end tag and `x` in the text of a JSX element.
 */
private fun textExpression(text: String): JsText {
  val parts = mutableListOf<PsiElement>()
  val modes = mutableListOf('c')
  var start = 0
  var i = 0
  while (i < text.length) {
    val c = text[i]
    val mode = modes.last()
    // Keywords not listed, such as `in` or `await`, become references here, unlike in the host's
    // parser.
    val name = if (mode == 'c' && (i == 0 || !text[i - 1].isLetterOrDigit() && text[i - 1] !in "_$.")) QUALIFIED.matchAt(text, i)?.value?.takeIf { it !in KEYWORDS } else null
    when {
      name != null -> {
        if (start < i) parts += leaf(text.substring(start, i))
        parts += if (name == "this") JsThis() else ref(name)
        i += name.length
        start = i
        continue
      }
      mode in "ct" && c in "\"'`" -> while (++i < text.length && text[i] != c) if (text[i] == '\\') i++
      c == '<' && mode in "cx" && text.getOrNull(i + 1)?.let { it.isLetter() || it in "/>" } == true &&
      (mode == 'x' || TAG_AFTER.containsMatchIn(text.substring(0, i).trimEnd())) -> modes += if (text[i + 1] == '/') 'e' else 't'
      c == '>' && mode in "te" -> {
        modes.removeLast()
        if (mode == 'e' && modes.size > 1) modes.removeLast() else if (text[i - 1] != '/') modes += 'x'
      }
      c == '{' -> modes += 'c'
      c == '}' && mode == 'c' && modes.size > 1 -> modes.removeLast()
    }
    i++
  }
  if (start < text.length) parts += leaf(text.substring(start))
  return JsText(*parts.toTypedArray())
}

private fun block(text: String) = JsBlock(*statements(text.substring(1, text.length - 1)).toTypedArray())

/** A method (or constructor) of a class body; another member stays text. */
private fun member(text: String): PsiElement = METHOD.find(text)?.let { function(text, it.groupValues[1], it.value, false) } ?: leaf(text)

/** `head(parameters) {body}`, or as an expression also `head(parameters) => body`; null for another shape. */
private fun function(text: String, name: String?, head: String, expression: Boolean): JSPsiTreeElement? {
  var depth = 0
  val close = (head.length until text.length).firstOrNull {
    if (text[it] == '(') depth++ else if (text[it] == ')') depth--
    depth == 0
  } ?: return null
  val parameters = text.substring(head.length + 1, close)
  val rest = text.substring(close + 1)
  val arrow = Regex("^\\s*=>\\s*").find(rest)?.value?.takeIf { expression }
  val between = arrow ?: rest.substringBefore('{')
  val body = rest.substring(between.length)
  val isBlock = body.startsWith("{") && body.endsWith("}")
  if (!isBlock && arrow == null) return null
  val children = listOf(leaf(head), JsParameterList(*(split(parameters, ',') ?: return null).filter { it.isNotBlank() }.map { parameter(it.trim()) }.toTypedArray())) +
                 (RETURN_TYPE.matchEntire(between)?.let { listOf(leaf(it.groupValues[1]), TsSingleType(it.groupValues[2]), leaf(it.groupValues[3])) } ?: listOf(leaf(between))) +
                 (if (isBlock) block(body) else expression(body))
  return if (expression) JsFunctionExpression(name, children) else JsFunction(name, children)
}

private fun parameter(text: String): PsiElement = PARAMETER.matchEntire(text)?.let {
  if (it.groupValues[2].isEmpty()) JsParameter(it.groupValues[1]) else JsParameter(it.groupValues[1], leaf(it.groupValues[2]), TsSingleType(it.groupValues[3]))
} ?: leaf(text)

/** `class Name [extends Base[<Props>]] {members}`. */
private fun classOf(text: String, head: MatchResult): JSPsiTreeElement? {
  val open = text.indexOf('{', head.range.last + 1)
  if (open < 0 || !text.endsWith("}")) return null
  val base = text.substring(head.range.last + 1, open).trimEnd()
  val typeStart = base.indexOf('<')
  val children = mutableListOf<PsiElement>(leaf(head.value))
  if (base.isNotEmpty()) {
    children += JsExtends(if (typeStart < 0 || !base.endsWith(">")) JsExtendsMember(base)
                          else JsExtendsMember(base.substring(0, typeStart), leaf("<"), TsSingleType(base.substring(typeStart + 1, base.length - 1)), leaf(">")))
  }
  children += leaf(text.substring(head.range.last + 1 + base.length, open + 1))
  children += statements(text.substring(open + 1, text.length - 1), members = true)
  children += leaf("}")
  return JsClass(head.groupValues[1], *children.toTypedArray())
}

/** `const|let|var name[: Type] = initializer` or a destructuring `{a, b} = initializer`, with its `;` if any. */
private fun variables(text: String, keyword: String): JSPsiTreeElement {
  val body = text.substring(keyword.length).removeSuffix(";")
  val declaration = DECLARATION.matchEntire(body)?.let { match ->
    JsVariable(match.groupValues[1]).apply {
      if (match.groupValues[2].isNotEmpty()) add(leaf(match.groupValues[2]), TsSingleType(match.groupValues[3]))
      add(leaf(match.groupValues[4]), expression(match.groupValues[5]))
    }
  } ?: DESTRUCTURING.matchEntire(body)?.let { JsDestructuring(leaf(it.groupValues[1]), leaf(it.groupValues[2]), expression(it.groupValues[3])) } ?: textExpression(body)
  return JsVarStatement(declaration, keyword = keyword, end = text.substring(keyword.length + body.length))
}
