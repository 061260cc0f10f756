/*
 * Cordova plugin that uploads key-value logs through SyLogHelper and keeps a stored switch that
 * turns uploads off. initialize reads the log service address from the app's config and creates
 * the helper only when one is set; execute then dispatches four actions by name. The two write
 * actions parse their arguments on Cordova's thread pool and call writeSingLog or writeMoreLog.
 * These add the entries to SyLogHelper's base parameters, attach the phone's IP and answer through
 * the callback. Every reply is a JSON string; while the switch is on, writes succeed with result 0
 * and send nothing.
 */
package com.ixsaren.cordova.plugins.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsaren.cordova.soyabase.frame.urlsetting.SoyaConfigXmlParser;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志插件
 */

public class SyLog extends CordovaPlugin {

    private static String TAG  = "SyLog";
    private SyLogHelper logHelper;
    private SharedPreferences sp;
    public String cfurl;

    /**
     * Cordova calls this before any execute. It creates sp, which every action reads, and creates
     * logHelper only when an address is set.
     */
    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        sp = cordova.getActivity().getSharedPreferences("logtoggle", Context.MODE_PRIVATE);
        SoyaConfigXmlParser parser = new SoyaConfigXmlParser();
        parser.parse(cordova.getActivity());
        CordovaPreferences pfs  = parser.getPreferences();
        // The address from SoyaConfigXmlParser wins; the web view's preferences are read only when
        // that parser yields no preferences. Both default to an empty string.
        if (pfs != null)
            this.cfurl = pfs.getString("soya_log_cfurl", "");
        else
            this.cfurl = webView.getPreferences().getString("soya_log_cfurl", "");
        // An empty address leaves logHelper null, and both write actions then reply with the
        // configuration error.
        if (!cfurl.equals("")) {
            logHelper = SyLogHelper.getInstance(); 
            logHelper.initLogClientWithCfUrl(cfurl);
        }
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // The action checks are separate ifs, not else-if. Returning false for a name that matched
        // none tells Cordova the action is unknown.
        boolean isValidAction = false;

        if ("writeSingLog".equals(action)) {
            isValidAction = true;

            // A stored true flag means uploads are off: the call succeeds with result 0 and
            // nothing is sent.
            if (sp.getBoolean("togglelog", false)) {
                callbackContext.success("{\"result\":0,\"message\":\"日志未上传\"}");
            }
            else if (this.logHelper != null) {
                // Argument parsing and upload run on Cordova's thread pool, off the thread that
                // called execute; the reply is sent from there when done.
                this.cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject params = args.getJSONObject(0);

                            String tempUserId = "";
                            if (params.has("topic")) {
                                tempUserId = params.getString("topic");
                            }

                            String StackTraceMsg = "";
                            if (params.has("StackTraceMsg")) {
                                StackTraceMsg = params.getString("StackTraceMsg");
                            }

                            String logKey = "";
                            if (params.has("logKey")) {
                                logKey = params.getString("logKey");
                            }
                            String logValue = "";
                            if (params.has("logValue")) {
                                logValue = params.getString("logValue");
                            }

                            // Missing keys arrive as empty strings. An empty logKey or logValue
                            // adds no entry, so only the base parameters are sent.
                            writeSingLog(callbackContext, tempUserId, StackTraceMsg, logKey, logValue);
                        } catch (Exception e) {
                            // Bad arguments are answered as a failed upload.
                            e.printStackTrace();
                            callbackContext.error("{\"result\":0,\"message\":\"日志上传失败\"}");
                        }
                    }
                });
            } else {
                callbackContext.error("{\"result\":0,\"message\":\"日志服务配置参数有错\"}");
            }
        }

        if ("writeMoreLog".equals(action)) {
            isValidAction = true;
            if (sp.getBoolean("togglelog", false)) {
                callbackContext.success("{\"result\":0,\"message\":\"日志未上传\"}");
            } else if (this.logHelper != null) {
                this.cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike writeSingLog, "logs" is required here. Without it
                            // getJSONArray throws, nothing is uploaded and the call fails.
                            JSONObject params = args.getJSONObject(0);

                            String tempUserId = "";
                            if (params.has("topic")) {
                                tempUserId = params.getString("topic");
                            }

                            String StackTraceMsg = "";
                            if (params.has("StackTraceMsg")) {
                                StackTraceMsg = params.getString("StackTraceMsg");
                            }

                            //日志key，value对
                            JSONArray logarrs = params.getJSONArray("logs");
                            MoreLogEntity moreLog = parseParmas(logarrs);
                            writeMoreLog(callbackContext, tempUserId, StackTraceMsg, moreLog);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("{\"result\":0,\"message\":\"日志上传失败\"}");
                        }
                    }
                });
            } else {
                callbackContext.error("{\"result\":0,\"message\":\"日志服务配置参数有错\"}");
            }
        }
        // Runs on the calling thread. Any nonzero toggle turns uploads off, while 0 or a missing
        // key turns them on. A missing first argument or a non-integer toggle throws JSONException
        // out of execute.
        if ("setLogToggle".equals(action)) {

            int toggle = 0;
            isValidAction = true;
            JSONObject params = args.getJSONObject(0);
            if (params.has("toggle")) {
                toggle = params.getInt("toggle");
            }
            setLogToggle(callbackContext,toggle);
        }
        // Reports status 1 when uploads are off and 0 when they are on, and 0 when sp is null.
        if ("getLogToggleStatus".equals(action)) {

            boolean status = false;
            isValidAction = true;
            if (sp != null) {
                status = sp.getBoolean("togglelog", false);
            }
            int statusCode = 0;
            String msg  = "全局打开状态";
            
            if (status) {
                statusCode = 1;
                msg  = "全局关闭状态";
            }
            callbackContext.success("{\"result\":1,\"status\":"+statusCode+",\"statusText\":\""+msg+"\"}");

        }
        return isValidAction;

    }

    /**
     * Synchronized on the plugin, so thread-pool tasks from both write actions upload one at a
     * time. Replies success with result 1 or error with result 0, according to the helper's return
     * value.
     */
    public synchronized void writeSingLog(CallbackContext callbackContext,String userid,String stackTraceMsg,String logKey,String logValue) {
        ArrayList<SingLogEntity> params = SyLogHelper.getBaseParams(cordova.getActivity());
        if (logKey != null && !logKey.equals("") && logValue !=null && !logValue.equals("")) {
            SingLogEntity logEntity = new SingLogEntity();
            logEntity.setLogKey(logKey);
            logEntity.setLogValue(logValue);
            params.add(logEntity);
        }
        // A missing IP becomes the text 未知, so the helper is handed a non-null string.
        String ipStr = SyNetWorkUtils.getPhoneIp();
        if (ipStr == null) {
            ipStr = "未知";
        }

        boolean res = logHelper.writeLogSingleLogGroup(userid,ipStr,params);
        if (res) {
            callbackContext.success("{\"result\":1,\"message\":\"日志上传成功\"}");
        } else {
            callbackContext.error("{\"result\":0,\"message\":\"日志上传失败\"}");
        }
    }

    /**
     * Same flow as writeSingLog, but appends every parsed entry after the base parameters. An
     * empty or null list sends the base parameters alone.
     */
    public synchronized void writeMoreLog(CallbackContext callbackContext,String userid,String stackTraceMsg,MoreLogEntity logmore) {
        ArrayList<SingLogEntity> params = SyLogHelper.getBaseParams(cordova.getActivity());

        //组装日志key-value对格式
        if (logmore != null && logmore.getLogEntitys() != null && logmore.getLogEntitys().size() > 0) {
            ArrayList<SingLogEntity> logs = logmore.getLogEntitys();
            if (logs != null)
                for (int i = 0; i < logs.size(); i++) {
                    SingLogEntity log = logs.get(i);
                    params.add(log);
                }
        }
        String ipStr = SyNetWorkUtils.getPhoneIp();
        if (ipStr == null) {
            ipStr = "未知";
        }

        boolean res = logHelper.writeLogSingleLogGroup(userid,ipStr,params);
        if (res) {
            callbackContext.success("{\"result\":1,\"message\":\"日志上传成功\"}");
        } else {
            callbackContext.error("{\"result\":0,\"message\":\"日志上传失败\"}");
        }

    }

    /**
     * commit writes the flag synchronously before the reply. Example: toggle 1 stores true and
     * replies 全局关闭; toggle 0 stores false and replies 全局打开.
     */
    public void setLogToggle(CallbackContext callbackContext,int toggle) {
        if (toggle != 0) {
            sp.edit().putBoolean("togglelog", true).commit();
            callbackContext.success("{\"result\":1,\"message\":\"全局关闭\"}");
        } else {
            sp.edit().putBoolean("togglelog", false).commit();
            callbackContext.success("{\"result\":1,\"message\":\"全局打开\"}");

        }
    }

    /**
     * Never returns null. Entries without a non-empty logKey and logValue are skipped. An element
     * that is not a JSON object throws ClassCastException, which the catch absorbs, keeping the
     * entries read before it and dropping the rest. Example: [{logKey a, logValue 1}, {logKey b},
     * "x", {logKey c, logValue 2}] yields only a=1.
     */
    public MoreLogEntity parseParmas(JSONArray logarrs) {
        MoreLogEntity logmore = new MoreLogEntity();
        ArrayList<SingLogEntity> logEntitys = new ArrayList<SingLogEntity>();
        try {
            if (logarrs != null) {
                for (int i = 0; i < logarrs.length(); i++) {
                    JSONObject logJson = (JSONObject) logarrs.get(i);
                    if (logJson != null) {
                        String logKey = "";
                        if (logJson.has("logKey")) {
                            logKey = logJson.getString("logKey");
                        }
                        String logValue = "";
                        if (logJson.has("logValue")) {
                            logValue = logJson.getString("logValue");
                        }

                        if (!logKey.equals("") && !logValue.equals("")) {
                            SingLogEntity logEntity = new SingLogEntity();
                            logEntity.setLogKey(logKey);
                            logEntity.setLogValue(logValue);
                            logEntitys.add(logEntity);

                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logmore.setLogEntitys(logEntitys);
        return logmore;
    }
}
