// Stand-in for the host IDE's peekable iterator: only the members this code calls.
package com.intellij.util.containers;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PeekableIteratorWrapper<T> implements Iterator<T> {
  private final Iterator<? extends T> myIterator;
  private T myValue;
  private boolean myHasValue;

  public PeekableIteratorWrapper(Iterator<? extends T> iterator) {
    myIterator = iterator;
    advance();
  }

  private void advance() {
    myHasValue = myIterator.hasNext();
    myValue = myHasValue ? myIterator.next() : null;
  }

  @Override
  public boolean hasNext() {
    return myHasValue;
  }

  @Override
  public T next() {
    if (!myHasValue) throw new NoSuchElementException();
    T result = myValue;
    advance();
    return result;
  }

  public T peek() {
    if (!myHasValue) throw new NoSuchElementException();
    return myValue;
  }
}
