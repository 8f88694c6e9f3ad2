// Stand-in for the host IDE's pattern matching context: only the members this code calls.
package com.intellij.util;

public class ProcessingContext {
}
