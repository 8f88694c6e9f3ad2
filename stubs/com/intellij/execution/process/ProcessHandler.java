// Stand-in for the host IDE's process handler: only the members this code calls. It keeps its listeners,
// announces the start once, passes text on and ends with an exit code, as the host's does.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStartNotified;
  private volatile Integer myExitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void startNotify() {
    if (myStartNotified) return;
    myStartNotified = true;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(null, 0));
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(text, 0), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    synchronized (this) {
      if (myExitCode != null) return;
      myExitCode = exitCode;
    }
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(null, exitCode));
    myTerminated.countDown();
  }

  /**
   * This stub calls destroyProcessImpl at once, on every call; the host's waits for startNotify,
   * acts only on the first call and first tells listeners the process will terminate.
   */
  public void destroyProcess() {
    destroyProcessImpl();
  }

  public boolean isProcessTerminated() {
    return myExitCode != null;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor(long timeoutMillis) {
    try {
      return myTerminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
