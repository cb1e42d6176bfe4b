// Stand-in for AndPermission's Rationale (com.yanzhenjie.permission.Rationale): explains a refused permission before asking again.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
