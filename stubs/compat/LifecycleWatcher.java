// Stand-in for the library's activity lifecycle watcher.
package compat;

import android.app.Application;

public abstract class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public Object target;
}
