/*
 * Static wrappers around MobclickAgent that drop calls missing a required value before anything is
 * recorded.
 */
package com.ixsaren.cordova.umengtj;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class UMengTjHelper {
    // 账号登录统计
    public static void accountTj(String userId, String source) {
        // An empty or null user id records no sign-in.
        if(TextUtils.isEmpty(userId)) return;
        MobclickAgent.onProfileSignIn(source, userId);
    }

    // 账号退出统计
    public static void accountTjLogout() {
        MobclickAgent.onProfileSignOff();
    }

    // 进入页面
    public static void enterPage(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    // 退出页面
    public static void exitPage(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    // 进行计数统计
    public static void countTj(Context context, String eventID, HashMap map) {
        if(TextUtils.isEmpty(eventID)) return;
        // With a null or empty map the plain event overload is used. For example, countTj(ctx,
        // "share", {}) records only the event id, while a map with one entry records that
        // attribute too.
        if(map == null || map.size() == 0) MobclickAgent.onEvent(context, eventID);
        else MobclickAgent.onEvent(context, eventID, map);
    }

    // 进行计算统计
    public static void calculateTj(Context context, String eventID, HashMap map, Integer value) {
        // A null value or empty event id records nothing, but a null map is passed through.
        if(TextUtils.isEmpty(eventID) || value == null) return;
        MobclickAgent.onEventValue(context, eventID, map, value);
    }

    // 结构化统计
    public static void structureTj(Context context, List list, Integer value, String typeName) {
        // A null or empty list, or a null value, records nothing.
        if(list == null || list.size() == 0 || value == null) return;
        MobclickAgent.onEvent(context, list, value, typeName);
    }

}
