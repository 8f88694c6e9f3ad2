// Stand-in for the host IDE's three-valued answer: only the members this code calls.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
