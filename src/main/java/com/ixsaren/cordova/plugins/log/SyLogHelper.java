/*
 * Sends log records to a log server whose address is fetched as configuration.
 * initLogClientWithCfUrl stores the configuration URL and fetches it on a new thread; the callback
 * then stores the endpoint. writeLogSingleLogGroup builds a JSON group from key-value pairs and
 * posts it to that endpoint. If no endpoint is known yet, it first fetches the configuration on
 * the caller's thread. getBaseParams supplies device and app pairs for callers to include.
 */
package com.ixsaren.cordova.plugins.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixsaren.cordova.imali.helper.IMAHttpClientHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志服务客户端。配置从 soya_log_cfurl 取得：{"endpoint": 日志组的提交地址}；
 * 日志组以 {"topic", "source", "logs": [{key: value, ...}]} 的JSON提交。
 */
public class SyLogHelper {

    private static final String TAG = "SyLogHelper";
    private static final int TIMEOUT = 10000;
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static SyLogHelper instance;

    /**
     * Both fields are volatile because the fetch thread writes endpoint while
     * writeLogSingleLogGroup reads both fields on other threads.
     */
    private volatile String cfUrl;
    private volatile String endpoint;
    private final GetConfigCallBack configCallBack = new GetConfigCallBack() {
        @Override
        public void getConfig(String config) {
            try {
                // A configuration without an endpoint string leaves endpoint as it was (null after
                // a fresh init), so writes keep returning false until a later fetch succeeds.
                endpoint = new JSONObject(config).getString("endpoint");
            } catch (JSONException e) {
                Log.w(TAG, "日志配置有错: " + config);
            }
        }
    };

    public static synchronized SyLogHelper getInstance() {
        if (instance == null) {
            instance = new SyLogHelper();
        }
        return instance;
    }

    /**
     * Fetches the log configuration in the background. A write made before it has arrived
     * fetches it itself.
     */
    public void initLogClientWithCfUrl(final String cfUrl) {
        this.cfUrl = cfUrl;
        // Clearing the old endpoint first stops writes from going to a previous configuration's
        // server while the new one loads.
        this.endpoint = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread uses the parameter, not the field, so a later init with another URL
                // does not change what this thread fetches.
                fetchConfig(cfUrl);
            }
        }).start();
    }

    private void fetchConfig(String url) {
        try {
            configCallBack.getConfig(IMAHttpClientHelper.httpGet(url).toString());
        } catch (IOException | JSONException e) {
            Log.w(TAG, "日志配置获取失败: " + e);
        }
    }

    /**
     * Sends one log group: the topic, the source and one log made of the pairs. True when the log
     * server took it.
     */
    public boolean writeLogSingleLogGroup(String topic, String source, ArrayList<SingLogEntity> params) {
        // This fetch runs synchronously and can block for both HTTP timeouts. It can also run
        // alongside the background fetch; whichever finishes last sets endpoint.
        if (endpoint == null && cfUrl != null) {
            fetchConfig(cfUrl);
        }
        if (endpoint == null) {
            return false;
        }
        try {
            JSONObject log = new JSONObject();
            // Pairs with a repeated key collapse to the last value.
            for (SingLogEntity entity : params) {
                log.put(entity.getLogKey(), entity.getLogValue());
            }
            JSONObject group = new JSONObject();
            group.put("topic", topic);
            group.put("source", source);
            // Each call sends exactly one log inside the logs array.
            group.put("logs", new JSONArray().put(log));
            return post(endpoint, group.toString());
        } catch (JSONException | IOException e) {
            Log.w(TAG, "日志上传失败: " + e);
            return false;
        }
    }

    private static boolean post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only status 200 counts as accepted; other 2xx codes such as 201 return false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The pairs every log carries: device model, system version, app package and version.
     */
    public static ArrayList<SingLogEntity> getBaseParams(Context context) {
        ArrayList<SingLogEntity> params = new ArrayList<SingLogEntity>();
        // Starting from an empty string means appVersion is still sent, as an empty value, when
        // the package lookup fails.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.toString());
        }
        params.add(entity("model", Build.MODEL));
        params.add(entity("osVersion", Build.VERSION.RELEASE));
        params.add(entity("packageName", context.getPackageName()));
        params.add(entity("appVersion", version));
        return params;
    }

    private static SingLogEntity entity(String key, String value) {
        SingLogEntity entity = new SingLogEntity();
        entity.setLogKey(key);
        entity.setLogValue(value);
        return entity;
    }
}
