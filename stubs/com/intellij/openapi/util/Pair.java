// Stand-in for the host IDE's Pair: only the members this code calls.
package com.intellij.openapi.util;

/**
 * Without equals or hashCode, pairs compare by identity, unlike the IDE's Pair.
 */
public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }

  public final A getFirst() {
    return first;
  }

  public final B getSecond() {
    return second;
  }
}
