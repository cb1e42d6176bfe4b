// Stand-in for AndPermission's runtime option (com.yanzhenjie.permission.runtime.Runtime): a permission request or the settings screen.
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.Setting;

public class Runtime {
    private final Context context;
    private final Activity activity;

    public Runtime(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(context, activity, permissions);
    }

    public Setting setting() {
        return new SettingRequest(context);
    }
}
