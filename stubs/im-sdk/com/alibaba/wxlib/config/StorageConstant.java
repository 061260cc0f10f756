package com.alibaba.wxlib.config;

/* Stand-in for the IM SDK base library (stubs/im-sdk): only the members this app calls. */
import com.alibaba.wxlib.util.SysUtil;

public class StorageConstant {
    /** Where the SDK keeps its files. */
    public static String getFilePath() {
        return SysUtil.getApplication().getFilesDir().getAbsolutePath() + "/wxlib";
    }
}
