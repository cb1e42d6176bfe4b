// Part of the AndPermission stand-in: runs an action once, when an activity of the app resumes after it was paused (by the screen it opened).
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class NextResume implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private final Activity activity;
    private final Runnable action;
    private boolean paused;

    /** Watches activity, or any activity of the app when it is null. */
    static void register(Application application, Activity activity, Runnable action) {
        application.registerActivityLifecycleCallbacks(new NextResume(application, activity, action));
    }

    private NextResume(Application application, Activity activity, Runnable action) {
        this.application = application;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        if (paused && (activity == null || resumed == activity)) {
            application.unregisterActivityLifecycleCallbacks(this);
            action.run();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
        if (activity == null || paused == activity) {
            this.paused = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
