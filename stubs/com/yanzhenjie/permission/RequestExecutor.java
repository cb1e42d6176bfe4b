// Stand-in for AndPermission's RequestExecutor (com.yanzhenjie.permission.RequestExecutor): goes on with the request after a rationale.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    /**
     * AndPermission's RequestExecutor also has cancel(), which is absent here.
     */
    void execute();
}
