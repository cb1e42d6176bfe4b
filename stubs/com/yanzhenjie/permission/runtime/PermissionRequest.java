// Stand-in for AndPermission's PermissionRequest (com.yanzhenjie.permission.runtime.PermissionRequest): asks Android for permissions and reports the outcome.
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private static final int REQUEST_CODE = 0x5A1;

    private final Context context;
    private final Activity activity;
    private final String[] permissions;
    private Rationale<List<String>> rationale;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    PermissionRequest(Context context, Activity activity, String[] permissions) {
        this.context = context;
        this.activity = activity;
        this.permissions = permissions;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> refused = refused();
        // With no activity, this stub never asks and only reports the current state. AndPermission
        // asks from any Context by opening its own transparent activity.
        if (refused.isEmpty() || activity == null || Build.VERSION.SDK_INT < 23) {
            // Nothing to ask for, or no screen to ask from: report the state as it is.
            dispatch();
            return;
        }
        boolean explain = false;
        for (String permission : refused) {
            explain |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (rationale != null && explain) {
            rationale.showRationale(context, refused, () -> request(refused));
        } else {
            request(refused);
        }
    }

    /**
     * This stub reads the answer from the permission state on the next resume. AndPermission takes
     * it from onRequestPermissionsResult in its own activity.
     */
    private void request(List<String> refused) {
        // The system's permission screen pauses the activity; once it resumes, the user has answered.
        NextResume.register(activity.getApplication(), activity, this::dispatch);
        activity.requestPermissions(refused.toArray(new String[0]), REQUEST_CODE);
    }

    private List<String> refused() {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused;
    }

    private void dispatch() {
        List<String> refused = refused();
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }
}
