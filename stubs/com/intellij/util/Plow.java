// Stand-in for the host IDE's push-based sequences: only the members this code calls.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Plow<T> {
  private final Function<Processor<T>, Boolean> myProducer;

  private Plow(Function<Processor<T>, Boolean> producer) {
    myProducer = producer;
  }

  public static <T> Plow<T> of(Function<Processor<T>, Boolean> producer) {
    return new Plow<>(producer);
  }

  public Plow<T> filter(Predicate<? super T> predicate) {
    return new Plow<>(processor -> myProducer.apply(t -> !predicate.test(t) || processor.process(t)));
  }

  public <R> Plow<R> map(Function<? super T, ? extends R> mapping) {
    return new Plow<>(processor -> myProducer.apply(t -> processor.process(mapping.apply(t))));
  }

  public <R> Plow<R> mapNotNull(Function<? super T, ? extends R> mapping) {
    return new Plow<>(processor -> myProducer.apply(t -> {
      R r = mapping.apply(t);
      return r == null || processor.process(r);
    }));
  }

  public List<T> toList() {
    List<T> result = new ArrayList<>();
    myProducer.apply(t -> result.add(t) || true);
    return result;
  }
}
