package com.alibaba.wxlib.util;

/* Stand-in for the IM SDK base library (stubs/im-sdk): only the members this app calls. */
import android.app.Application;
import android.content.Context;

/** Knows the application and which of its processes is running. */
public class SysUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isMainProcess() {
        String name = Application.getProcessName();
        return name == null || name.equals(application.getPackageName());
    }

    /** The SDK's background service runs in the process named package + ":TcmsService". */
    public static boolean isTCMSServiceProcess(Context context) {
        String name = Application.getProcessName();
        return name != null && name.endsWith(":TcmsService");
    }
}
