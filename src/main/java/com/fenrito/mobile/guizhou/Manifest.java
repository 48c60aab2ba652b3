/*
 * Declares one permission-name string constant, nested as Android's generated Manifest class does.
 */
package com.fenrito.mobile.guizhou;

public final class Manifest {
    public static final class permission {
        /**
         * 百度定位服务权限
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
