/*
 * Declares adding and removing LifecycleListener objects, which LifecycleDispatcher implements.
 */
package com.calvanix.photoeditor.lifecycle;

public interface ListenerRegistry {
  void addListener(LifecycleListener listener);

  void removeListener(LifecycleListener listener);
}
