package com.ixsaren.cordova.imali.push;

import android.app.Notification;
import android.content.Context;

/**
 * 桌面图标角标：交给 me.leolin 的 ShortcutBadger
 */
public class ShortcutBadger {

    /**
     * Xiaomi's launcher takes the count from the notification, the others from ShortcutBadger's
     * launcher-specific badgers. False when no badger could show it.
     */
    public static boolean applyCount(Context context, Notification notification, int badgeCount) {
        me.leolin.shortcutbadger.ShortcutBadger.applyNotification(context, notification, badgeCount);
        return me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
    }
}
