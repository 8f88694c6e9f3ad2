// Stand-in for the host IDE's read action runner: only the members this code calls.
// Read actions run inline; a non-blocking read action computes its value and hands it to its UI-thread step at once.
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class ReadAction {
  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    action.run();
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task, null);
  }

  public static final class NonBlockingReadAction<T> {
    private final Callable<? extends T> myTask;
    private final Consumer<? super T> myUiStep;

    private NonBlockingReadAction(Callable<? extends T> task, Consumer<? super T> uiStep) {
      myTask = task;
      myUiStep = uiStep;
    }

    public NonBlockingReadAction<T> inSmartMode(Project project) {
      return this;
    }

    public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> uiStep) {
      return new NonBlockingReadAction<>(myTask, uiStep);
    }

    /**
     * Executor ignored: task and UI step run on the caller, which gets their exceptions.
     */
    public void submit(Executor executor) {
      try {
        T value = myTask.call();
        if (myUiStep != null) myUiStep.accept(value);
      }
      catch (RuntimeException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }
}
