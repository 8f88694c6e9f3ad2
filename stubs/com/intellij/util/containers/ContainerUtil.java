// Stand-in for the host IDE's collection utilities: only the members this code calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  /** The map of keys[i] to values[i]; the lists have one length. */
  public static <K, V> java.util.Map<K, V> newHashMap(List<? extends K> keys, List<? extends V> values) {
    java.util.Map<K, V> map = new java.util.HashMap<>();
    // Unequal lengths are not checked here: extra values are ignored and too few values throw
    // IndexOutOfBoundsException, where the host IDE rejects such lists with
    // IllegalArgumentException.
    for (int i = 0; i < keys.size(); i++) map.put(keys.get(i), values.get(i));
    return map;
  }

  public static <T> List<T> filter(T[] collection, Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  public static <T> List<T> filterIsInstance(Collection<?> collection, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    for (Object o : collection) if (aClass.isInstance(o)) result.add(aClass.cast(o));
    return result;
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) if (condition.test(t)) return true;
    return false;
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  @SafeVarargs
  public static <T> List<T> concat(List<? extends T>... lists) {
    List<T> result = new ArrayList<>();
    for (List<? extends T> list : lists) result.addAll(list);
    return result;
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  public static <T, V> List<V> flatMap(Iterable<? extends T> iterable, java.util.function.Function<? super T, ? extends List<? extends V>> mapping) {
    List<V> result = new java.util.ArrayList<>();
    for (T t : iterable) result.addAll(mapping.apply(t));
    return result;
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, java.util.function.Function<? super T, ? extends V> mapping) {
    List<V> result = new java.util.ArrayList<>();
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> List<T> packNullables(T... elements) {
    List<T> result = new java.util.ArrayList<>();
    for (T element : elements) addIfNotNull(result, element);
    return result;
  }

  public static <T> void addAll(Collection<? super T> collection, T[] elements) {
    collection.addAll(java.util.Arrays.asList(elements));
  }

  public static <T> List<T> createMaybeSingletonList(T element) {
    // The empty result is List.of(), as in emptyList below, not the host IDE's
    // Collections.emptyList(), so contains(null) on it throws NullPointerException.
    return element == null ? List.of() : java.util.Collections.singletonList(element);
  }

  public static <T> List<T> emptyList() {
    // List.of() throws NullPointerException on contains(null) or indexOf(null), where the host
    // IDE's Collections.emptyList() answers false or -1.
    return List.of();
  }

  public static <T> boolean and(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (!condition.test(t)) return false;
    }
    return true;
  }

  public static <T, V> List<V> mapNotNull(T[] array, java.util.function.Function<? super T, ? extends V> mapping) {
    List<V> result = new java.util.ArrayList<>();
    for (T t : array) addIfNotNull(result, mapping.apply(t));
    return result;
  }

  public static <T> List<T> sorted(Collection<? extends T> collection, java.util.Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  public static <T> boolean or(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    return exists(iterable, condition);
  }

  public static <T> boolean or(T[] array, Predicate<? super T> condition) {
    return exists(java.util.Arrays.asList(array), condition);
  }

  public static <T> T find(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return t;
    }
    return null;
  }
}
