// Stand-in for the host IDE's cached value providers: only the members this code calls.
package com.intellij.psi.util;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T value;

    private Result(T value) {
      this.value = value;
    }

    public T getValue() {
      return value;
    }

    /**
     * Dependencies are dropped here; the IDE tracks them to drop stale values.
     */
    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value);
    }

    public static <T> Result<T> createSingleDependency(T value, Object dependency) {
      return new Result<>(value);
    }
  }
}
