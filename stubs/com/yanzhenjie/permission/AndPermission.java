// Stand-in for AndPermission 2 (com.yanzhenjie.permission.AndPermission): runtime permissions on Android's own permission state.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Options with(Context context) {
        return new Options(context, context instanceof Activity ? (Activity) context : null);
    }

    public static Options with(Fragment fragment) {
        return new Options(fragment.getActivity(), fragment.getActivity());
    }

    /** True when a refused permission will not be asked for again ("don't ask again", or no screen to ask from). */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            // Granted permissions are skipped in this stub. AndPermission checks only whether a
            // rationale would be shown, so there a granted one counts as always denied.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (!(context instanceof Activity) || Build.VERSION.SDK_INT < 23
                    || !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Context context, String... deniedPermissions) {
        return hasAlwaysDeniedPermission(context, Arrays.asList(deniedPermissions));
    }
}
