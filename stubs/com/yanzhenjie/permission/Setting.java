// Stand-in for AndPermission's Setting (com.yanzhenjie.permission.Setting): opens the app's settings screen.
package com.yanzhenjie.permission;

public interface Setting {
    Setting onComeback(Setting.Action comeback);

    void start();

    interface Action {
        void onAction();
    }
}
