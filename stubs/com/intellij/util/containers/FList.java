// Stand-in for the host IDE's immutable linked list: only the members this code calls.
package com.intellij.util.containers;

import java.util.AbstractList;

public final class FList<E> extends AbstractList<E> {
  private static final FList<?> EMPTY = new FList<>(null, null, 0);
  private final E myHead;
  private final FList<E> myTail;
  private final int mySize;

  private FList(E head, FList<E> tail, int size) {
    myHead = head;
    myTail = tail;
    mySize = size;
  }

  @SuppressWarnings("unchecked")
  public static <E> FList<E> emptyList() {
    return (FList<E>)EMPTY;
  }

  public FList<E> prepend(E element) {
    return new FList<>(element, this, mySize + 1);
  }

  public E getHead() {
    return myHead;
  }

  public FList<E> getTail() {
    return myTail;
  }

  /**
   * Indexes outside 0..size-1 go unchecked here, giving null or a NullPointerException, where the
   * host's FList throws IndexOutOfBoundsException.
   */
  @Override
  public E get(int index) {
    FList<E> list = this;
    for (int i = 0; i < index; i++) list = list.myTail;
    return list.myHead;
  }

  @Override
  public int size() {
    return mySize;
  }
}
