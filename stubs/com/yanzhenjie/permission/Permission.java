// Stand-in for AndPermission's Permission (com.yanzhenjie.permission.Permission): the storage permission group.
package com.yanzhenjie.permission;

public final class Permission {
    /**
     * Only STORAGE is defined here; AndPermission defines many more groups.
     */
    public static final class Group {
        public static final String[] STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
