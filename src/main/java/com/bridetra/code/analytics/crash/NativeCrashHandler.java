/*
 * Declares three static native methods; calling any of them before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.bridetra.code.analytics.crash;

/**
 * Native崩溃处理，方法由libreport-lib.so实现（本仓库不含该库）
 */
public class NativeCrashHandler {

    public static native boolean isLoadSo();

    public static native void nativeInit(NativeCrashHandler handler);

    public static native void testNativeCrash3();
}
