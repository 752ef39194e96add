/*
 * Static entry point that sets up crash and ANR capture. It installs a wrapping uncaught-exception
 * handler, starts a file observer and registers the ANR broadcast receiver. It starts the watchdog
 * thread with that receiver as listener, and loads native libraries when the APK packs them. It
 * also registers activity lifecycle tracking. All state is static. On repeated initCrashReporter
 * calls the handler, receiver, watchdog and tracker objects are reused, and the observer and
 * lifecycle callbacks are replaced. handleCrash passes a captured crash to the previous default
 * handler or kills the process. The test helpers deliberately throw, spin or crash natively.
 */
package com.bridetra.code.analytics.crash;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.common.utils.FileUtils;
import com.bridetra.code.analytics.store.ReportEvent;

/**
 * 异常捕获上报
 */
public class CrashReporter {


    /**
     * Native 监控
     */
    private static AnrFileObserver nativeMonitor;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Java异常处理器
     */
    private static DefaultExceptionWrapper uncaughtHandler;
    /**
     * native 协助处理类
     */
    private static NativeCrashHandler nativeCrashHandler;

    /**
     * Set to true only after nativeInit returns; testNativeCrash reads it.
     */
    public static boolean nativeLoaded = false;

    private static AnrWatchDog anrWatchDog;

    private static AnrBroadcastReceiver anrReceiver;

    /**
     * 加载原生库
     */
    public static void loadSoLibraries() {
        // When report-lib fails to load, the UnsatisfiedLinkError reaches the catch in initCrashReporter.
        System.loadLibrary("report-lib");
        try{
            // Failing to load this library is logged and ignored.
            System.loadLibrary("test-lib");
        }catch (Exception | UnsatisfiedLinkError e){
            e.printStackTrace();
        }

    }


    public static void initCrashReporter(Context context) {
        // Read before the default handler is replaced, so the wrapper can delegate to it. The
        // wrapper built on the first call keeps that first handler even when later calls read the
        // wrapper itself here.
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //初始化异常记录处理器
        if (uncaughtHandler == null) {
            uncaughtHandler = new DefaultExceptionWrapper(defaultExceptionHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);

        // A new observer is created on each call; the previous one is stopped first.
        if (nativeMonitor != null) {
            nativeMonitor.stopWatching();
        }
        nativeMonitor = new AnrFileObserver();
        nativeMonitor.startWatching();


        if (anrReceiver == null) {
            anrReceiver = new AnrBroadcastReceiver();
        }
        //监听ANR广播来监控
        anrReceiver.registerANRReceiver(context);

        if (anrWatchDog == null) {
            anrWatchDog = new AnrWatchDog(5000);
        }
        //设置ANR监听器并启动
        anrWatchDog.setListener(anrReceiver);
        // The watchdog is reused, so it is started only on the first call.
        if (anrWatchDog.getState() == Thread.State.NEW) {
            anrWatchDog.start();
        }

        if (nativeCrashHandler == null) {
            nativeCrashHandler = new NativeCrashHandler();
        }
        try {

            // Native loading is tried only when the APK contains the library entry. A failure in
            // loading or nativeInit, including UnsatisfiedLinkError, is caught below and leaves
            // nativeLoaded false.
            if (FileUtils.hasReportLibrary(context)) {
                loadSoLibraries();
                RLog.u("Is SO load :" + nativeLoaded);
                if (NativeCrashHandler.isLoadSo()) {
                    //注册Native崩溃处理
                    NativeCrashHandler.nativeInit(nativeCrashHandler);
                    nativeLoaded = true;
                    RLog.u("Is SO load :");
                }
            }

        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // Lifecycle callbacks need API 14 and an Application context. On re-initialisation the
        // same tracker is unregistered first, so it ends up registered once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && (context.getApplicationContext() instanceof Application)) {
            Application application = (Application) context.getApplicationContext();
            if (application != null) {
                if (lifecycleCallbacks == null) {
                    //绑定声明周期监听
                    lifecycleCallbacks = new ActivityLifecycleTracker();
                } else {
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
                //加入生命周期监听
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }


    /**
     * 处理crash
     */
    public static void handleCrash(ReportEvent event) {

        // Needs initCrashReporter to have run, since uncaughtHandler is dereferenced, and the
        // event must be a CrashInfo because of the cast. The previous handler gets the main thread
        // together with the original throwable.
        if (uncaughtHandler.getDefaultHandler() != null) {
            RLog.i("默认处理");
            uncaughtHandler.getDefaultHandler().uncaughtException(Looper.getMainLooper().getThread(), ((CrashInfo) event).getThrowable());
        } else {
            RLog.i("杀死重启");
            // Without a previous handler the process is killed; System.exit follows in case the
            // kill returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }

    /**
     * 防止抑制循环阻塞 ANR
     */
    public static void setAnrSuppressed(boolean suppressed) {
        // Needs initCrashReporter first, since anrWatchDog is created there.
        anrWatchDog.setSuppressed(suppressed);
    }


    /**
     * 抛出异常为测试使用
     */
    public static void throwTestException() {

        // Builds a three-level chain: ArithmeticException, wrapped in RuntimeException, wrapped in
        // the IllegalArgumentException that reaches the caller.
        try {
            int itest = 2 / 0;
        } catch (Exception e) {
            try {
                throw new RuntimeException("This is catch Exception",e) ;
            }catch (Exception e2){
                throw new IllegalArgumentException("This Crash create for Test! You can go to Log see more detail!",e2);
            }
        }
    }

    /**
     * ANR 阻塞主线程
     */
    public static void runLoopTest() {
        // Trace: index climbs to Integer.MAX_VALUE, is reset to MIN_VALUE + 1, then climbs again
        // and is reset when it reaches 0. The loop never ends on its own, so calling it on the
        // main thread blocks that thread.
        int index = 0;
        while (index <= Integer.MAX_VALUE - 1) {
            index++;
            try {
                if (index % Integer.MAX_VALUE == 0) {
                    index = Integer.MIN_VALUE + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 模拟native宕机
     */
    public static void testNativeCrash() {

        // The native test runs only after native init has succeeded.
        if (nativeLoaded) {
            NativeCrashHandler.testNativeCrash3();
        } else {
            RLog.u("libreport-lib.so加载异常");
        }

    }


}
