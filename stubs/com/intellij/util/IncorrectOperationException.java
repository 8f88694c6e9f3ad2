// Stand-in for the host IDE's failed PSI operation: only the members this code calls.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
}
