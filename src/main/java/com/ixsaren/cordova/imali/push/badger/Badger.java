package com.ixsaren.cordova.imali.push.badger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.Nullable;

import com.ixsaren.cordova.imclient.exeception.IMException;

import java.util.List;

/**
 * <p>描述：用于不同的桌面图标显示角标</p>
 */
public interface Badger {

    /**
     * 执行图标显示角标
     */
    public void executeBadge(Context context, ComponentName componentName, @Nullable Notification notification, int badgeCount)
            throws IMException;

    /**
     * 获取支持的Launcher的Package名称
     */
    public List<String> getSupportLaunchers();
}
