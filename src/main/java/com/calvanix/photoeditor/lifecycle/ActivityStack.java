/*
 * Keeps a static list of live activities in creation order by hooking the application lifecycle
 * callbacks, so the tail holds the most recently created one. The callbacks lock
 * ActivityStack.class, the same monitor that the static synchronized readers hold, so reads and
 * updates never interleave.
 */
package com.calvanix.photoeditor.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class ActivityStack {
  final static LinkedList<Activity> activities = new LinkedList<>();

  public static void register(Application application) {
    application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityStack.class) {
          // Removing first keeps one entry per activity and moves a re-created activity to the
          // tail.
          activities.remove(activity);
          activities.add(activity);
        }
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityStack.class) {
          activities.remove(activity);
        }
      }
    });
  }

  /**
   * @return 传入的Activity在Activity stack中的前一个Activity
   */
  public synchronized static Activity getPreviousActivity(Activity activity) {
    final LinkedList<Activity> activities = ActivityStack.activities;
    Activity result = null;
    // scan from tail to head
    for(int i=activities.size()-1; i>=0; i--) {
      Activity act = activities.get(i);
      if(act == activity) { // find it
        int prevIndex = i-1;
        if(prevIndex >= 0) {
          result = activities.get(prevIndex);
        }
      }
    }
    return result;
  }

  public synchronized static Activity getTopActivity() {
    return activities.isEmpty() ? null : activities.getLast();
  }


}
