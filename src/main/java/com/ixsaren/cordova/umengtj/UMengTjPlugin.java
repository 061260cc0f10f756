/*
 * Cordova plugin that starts the analytics agent from a config preference, maps JavaScript actions
 * to the static UMengTjHelper calls, and forwards the activity lifecycle to MobclickAgent.
 * Arguments arrive as a JSONArray; each one is turned to text and converted back into a String,
 * Integer, Map or List by the static helpers at the end of the class, where the text null in any
 * letter case becomes a Java null.
 */
package com.ixsaren.cordova.umengtj;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMengTjPlugin extends CordovaPlugin {

    @Override
    protected void pluginInitialize() {
        // The app key comes from the android_umengtj_appid preference, defaulting to an empty
        // string. Activity duration tracking is switched off before startWithConfigure, so page
        // timing comes from the enterPage and exitPage actions.
        super.pluginInitialize();
        // 从配置中读取AppKey

        String appid = webView.getPreferences().getString("android_umengtj_appid", "");

        // 关闭Activity的自动页面统计
        MobclickAgent.openActivityDurationTrack(false);
        // 配置信息，场景类型为 E_UM_NORMAL
        MobclickAgent.UMAnalyticsConfig config =
                new MobclickAgent.UMAnalyticsConfig(
                        cordova.getActivity().getApplicationContext(),
                        appid, "Umeng",
                        MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 启动
        MobclickAgent.startWithConfigure(config);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // 处理账户统计
        if("accountTj".equals(action)) {
            // A JSON null turns into the text null and so into a Java null, which makes accountTj
            // return early.
            String userId = getStringForJson(args.get(0).toString());
            String source = getStringForJson(args.get(1).toString());
            UMengTjHelper.accountTj(userId, source);
        } else if("accountTjLogout".equals(action)) {
            UMengTjHelper.accountTjLogout();
        }
        else if("enterPage".equals(action)) {
            String pageName = getStringForJson(args.get(0).toString());
            UMengTjHelper.enterPage(pageName);
        }
        else if("exitPage".equals(action)) {
            String pageName = getStringForJson(args.get(0).toString());
            UMengTjHelper.exitPage(pageName);
        }
        else if("countTj".equals(action)) {
            String eventID = getStringForJson(args.get(0).toString());
            Map<String,Object> map = null;
            // get(1) throws JSONException when the argument is missing. A JSON null yields an
            // empty map, and a non-object text yields null; countTj treats both as an event
            // without attributes.
            Object o = args.get(1);
            if(o != null) map = getMapForJson(o.toString());
            UMengTjHelper.countTj(cordova.getActivity(), eventID, (HashMap) map);
        } else if("calculateTj".equals(action)) {
            String eventID = getStringForJson(args.get(0).toString());
            Map<String,Object> map = null;
            // A missing second argument gives no map and a JSON null an empty one, as in countTj.
            Object o = args.opt(1);
            if(o != null) map = getMapForJson(o.toString());
            Integer value = getIntegerForJson(args.get(2).toString());
            UMengTjHelper.calculateTj(cordova.getActivity(), eventID, (HashMap) map, value);
        } else if("structureTj".equals(action)) {
            List<String> list = null;
            Object o = args.get(0);
            // A list argument whose text does not start with [ leaves the list null, so
            // structureTj records nothing.
            if(o != null) list = getlistForJson(o.toString());
            Integer value = getIntegerForJson(args.get(1).toString());
            String typeName = getStringForJson(args.get(2).toString());
            UMengTjHelper.structureTj(cordova.getActivity(), list, value, typeName);
        }

        // An action that matches none of the branches also reaches this point and reports success.
        callbackContext.success();

        return true;
    }

    /**
     * 页面暂停管理
     */
    @Override
    public void onPause(boolean multitasking) {
        // The application context is passed for pause, resume and kill, not the activity itself.
        MobclickAgent.onPause(cordova.getActivity().getApplicationContext());
    }

    /**
     * 页面恢复管理
     */
    @Override
    public void onResume(boolean multitasking) {
        MobclickAgent.onResume(cordova.getActivity().getApplicationContext());
    }

    /**
     * 监控页面销毁
     */
    @Override
    public void onDestroy() {
        MobclickAgent.onKillProcess(cordova.getActivity().getApplicationContext());
    }

    /**
     * Any letter case of null maps to a Java null, so a real string argument "NULL" is dropped as
     * well.
     */
    public static String getStringForJson(String json) {
        String result = null;
        if (json != null && !json.toLowerCase().equals("null")) {
            result = json;
        }
        return result;
    }

    /**
     * Text that is not a whole number, such as 3.5, makes parseInt throw NumberFormatException out
     * of execute.
     */
    public static Integer getIntegerForJson(String json) {
        Integer result = null;
        if (json != null && !json.toLowerCase().equals("null")) {
            result = Integer.parseInt(json);
        }
        return result;
    }

    public static Map<String, Object> getMapForJson(String jsonStr) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null or "null" input returns an empty map, not null; values keep their JSON types, so
        // nested objects stay JSONObject.
        if (jsonStr != null && !jsonStr.toLowerCase().equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator iterator = jsonObject.keys();
                String key = null;
                Object value = null;
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    value = jsonObject.get(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UMengTjPlugin", e.toString());
                // A parse failure returns null rather than the partly filled map.
                map = null;
            }
        }
        return map;
    }

    public static List<String> getlistForJson(String jsonStr) {
        List<String> list = null;
        // Text that does not begin with [ returns null without parsing.
        if (jsonStr.startsWith("[")) {
            try {
                JSONArray jsonarray = new JSONArray(jsonStr);
                list = new ArrayList<String>();
                String encoded = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    // Every element must be a string. A non-string element makes the cast throw,
                    // and null is returned, so no partial list is recorded.
                    encoded = (String) jsonarray.get(i);
                    list.add(encoded);
                }
            } catch (Exception e) {
                Log.e("UMengTjPlugin", e.toString());
                list = null;
            }
        }
        return list;
    }
}
