package com.alibaba.wxlib.util;

/* Stand-in for the IM SDK base library (stubs/im-sdk): only the members this app calls. */
import android.os.Build;

public class EMUICheckUtil {
    /** True on Huawei's own system. */
    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
