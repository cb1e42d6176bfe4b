// Stand-in for AndPermission's Options (com.yanzhenjie.permission.Options): what AndPermission.with returns.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.runtime.Runtime;

public class Options {
    private final Context context;
    private final Activity activity;

    Options(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * AndPermission's Options also has install, overlay and notification requests; only runtime is
     * offered here.
     */
    public Runtime runtime() {
        return new Runtime(context, activity);
    }
}
