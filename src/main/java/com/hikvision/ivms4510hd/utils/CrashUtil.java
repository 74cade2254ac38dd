/*
 * Singleton uncaught-exception handler that logs a crashed thread's name and stack trace. It then
 * passes the exception on to whichever default handler was installed before it. init must run to
 * install it.
 */
package com.hikvision.ivms4510hd.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃日志后交给系统默认处理
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CrashUtil implements Thread.UncaughtExceptionHandler {

    private static final CrashUtil INSTANCE = new CrashUtil();

    // The default handler from before init. If none was set, a crash is only logged.
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashUtil() {
    }

    public static CrashUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化，设置为程序默认的异常处理器
     */
    public void init(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a repeat install, so a second init cannot point defaultHandler at this handler and
        // make it call itself forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e("程序崩溃，线程：" + thread.getName() + "\n" + Log.getStackTraceString(ex));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
