// Part of the AndPermission stand-in: the Setting that opens the app's details screen in the system settings.
package com.yanzhenjie.permission.runtime;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yanzhenjie.permission.Setting;

class SettingRequest implements Setting {
    private final Context context;
    private Setting.Action comeback;

    SettingRequest(Context context) {
        this.context = context;
    }

    @Override
    public Setting onComeback(Setting.Action comeback) {
        this.comeback = comeback;
        return this;
    }

    @Override
    public void start() {
        // This stub always opens the standard app details screen. AndPermission picks a
        // maker-specific settings screen on some devices.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (comeback != null) {
            // The user is back when one of the app's activities resumes after the settings screen.
            NextResume.register((Application) context.getApplicationContext(), null, comeback::onAction);
        }
        context.startActivity(intent);
    }
}
