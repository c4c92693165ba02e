/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.cn.obrenix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cn.obrenix.permission.JPUSH_MESSAGE";
    }
}
