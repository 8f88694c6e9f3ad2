// Stand-in for the host IDE's lexer base: only the members this code calls.
package com.intellij.lexer;

/**
 * Adds nothing here; the platform's LexerBase also supplies saving and restoring of the lexer
 * position.
 */
public abstract class LexerBase extends Lexer {
}
