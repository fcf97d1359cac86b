/*
 * Passes each lifecycle step to the registered LifecycleListener objects in the collection's
 * iteration order, skipping null entries. The first addListener creates the collection, so each
 * dispatch first checks that it is non-null and that its b() check is false. Destroy can also call
 * a() on it, depending on the overridable shouldClearOnDestroy hook.
 */
package com.calvanix.photoeditor.lifecycle;

public class LifecycleDispatcher implements ListenerRegistry {

  protected com.bytedance.common.utility.collection.d<LifecycleListener> listeners;

  /**
   * True from dispatchResume until the next pause, stop or destroy dispatch.
   */
  private boolean resumed;

  public void dispatchCreate() {
    if (listeners != null && !listeners.b()) {
      for (LifecycleListener listener : listeners) {
        if(listener != null) {
          listener.onCreate();
        }
      }
    }
  }

  public void dispatchStart() {
    if (listeners != null && !listeners.b()) {
      for (LifecycleListener listener : listeners) {
        if(listener != null) {
          listener.onStart();
        }
      }
    }
  }

  /**
   * Subclasses may override resume and pause, but the final dispatch methods keep the flag update
   * and the listener calls fixed.
   */
  public void resume() {
    dispatchResume();
  }

  protected final void dispatchResume() {
    resumed = true;
    if (listeners != null && !listeners.b()) {
      for (LifecycleListener listener : listeners) {
        if(listener != null) {
          listener.onResume();
        }
      }
    }
  }

  public void pause() {
    dispatchPause();
  }

  protected final void dispatchPause() {
    resumed = false;
    if (listeners != null && !listeners.b()) {
      for (LifecycleListener listener : listeners) {
        if(listener != null) {
          listener.onPause();
        }
      }
    }
  }

  public void dispatchStop() {
    resumed = false;
    if (listeners != null && !listeners.b()) {
      for (LifecycleListener listener : listeners) {
        if(listener != null) {
          listener.onStop();
        }
      }
    }
  }

  public void dispatchDestroy() {
    resumed = false;
    if (listeners != null && !listeners.b()) {
      for (LifecycleListener listener : listeners) {
        if(listener != null) {
          listener.onDestroy();
        }
      }
      // Runs only after all onDestroy calls and only when the collection exists; a subclass
      // returning false here skips listeners.a().
      if (shouldClearOnDestroy()) {
        listeners.a();
      }
    }
  }

  protected boolean shouldClearOnDestroy() {
    return true;
  }

  @Override
  public void addListener(LifecycleListener listener) {
    // A null listener is ignored, so it never causes the collection to be created.
    if (listener != null) {
      if (listeners == null) {
        listeners = new com.bytedance.common.utility.collection.d<>();
      }
      listeners.a(listener);
    }
  }

  @Override
  public void removeListener(LifecycleListener listener) {
    if (listener != null && listeners != null) {
      listeners.b(listener);
    }
  }

}
