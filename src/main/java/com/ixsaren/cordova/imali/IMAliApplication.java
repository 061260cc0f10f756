/*
 * Bootstraps the app process: it records the application context, stops early in the TCMS service
 * process, loads Cordova preferences from the config, and only in the main process initialises the
 * IM login helper and then, asynchronously, the Alibaba SDK and cloud push registration. The
 * static sContext and preferences are shared with other code through static access, so they hold
 * null until onCreate has run.
 */
package com.ixsaren.cordova.imali;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.wxlib.util.SysUtil;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;
import com.ixsaren.cordova.soyabase.frame.urlsetting.SoyaConfigXmlParser;
import com.ixsaren.yxj.R;

import org.apache.cordova.CordovaPreferences;

public class IMAliApplication extends MultiDexApplication {

    private final String tag="IMAliApplication";
    /**
     * Set before the TCMS check, so it is available in every process, including the service
     * process.
     */
    private static Context sContext;
    /**
     * Holds the preference set onCreate parsed (empty only if three parses found none); stays null
     * in the TCMS process.
     */
    public static CordovaPreferences preferences;

    /**
     * 有须要使用Context的地方可以调用,任何位置均可以得到context
     * @return
     */
    public static Context getContext() {
        // Returns null if called before onCreate has run.
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //必需要放在onCreate()函数的最开始执行
        // In the TCMS service process onCreate stops here, so preferences stays null and no SDK is
        // initialised there, while sContext is already set.
        if (mustRunFirstInsideApplicationOnCreate()) { return; }

        // 反复解析配置，直到读到偏好设置为止，至多三次：没有偏好设置的配置文件不会让启动停在这里
        int attempts = 0;
        do {
            // A new parser is used on each attempt, and preferences is replaced by that attempt's
            // result.
            SoyaConfigXmlParser parser = new SoyaConfigXmlParser();
            parser.parse(this);
            preferences = parser.getPreferences();
        }while (preferences.getAll().size() == 0 && ++attempts < 3);

        //SDK初始化，仅在主进程中执行
        if (SysUtil.isMainProcess()) {
            // Runs synchronously, before the asynchronous SDK init is started.
            IMALoginHelper.getInstance().initSDK(this);

            //SDK日志输出开关
            YWAPI.enableSDKLogOutput(true);
            // onCreate returns before either callback fires, so push registration happens later,
            // and only after a successful init.
            AlibabaSDK.asyncInit(this, new InitResultCallback() {
                @Override
                public void onSuccess() {
                    // Uses the outer instance, because inside the anonymous callback "this" is the
                    // callback.
                    initCloudChannel(IMAliApplication.this);
                }

                @Override
                public void onFailure(int code, String message) {
                    // A failure is only logged, so cloud push is not registered during this run.
                    Log.d(tag, "init AlibabaSDK failerr:" + code + " - message:" + message);
                }
            });
        }
    }


    /**
     * 记录当前进程，并判断是否为tcms服务进程
     * @return 是否为tcms服务进程，是则不再执行onCreate()接下来的代码
     */
    private boolean mustRunFirstInsideApplicationOnCreate() {
        // 初始化静态变量，记录启动的APP是运行在什么进程中，并且存在静态变量中
        SysUtil.setApplication(this);
        sContext = getApplicationContext();
        return SysUtil.isTCMSServiceProcess(sContext);
    }

    private void initCloudChannel(Context applicationContext) {
        // 获取 CloudPushService
        CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
        // If the service is missing, registration is skipped and only logged.
        if (cloudPushService!=null){
            cloudPushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess() {
                    Log.d(tag, "init cloudchannel success");

                }
                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(tag, "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);

                }
            });
        }else {
            Log.i(tag,"CloudPushService is null");
        }

    }


    public static int getIcon() {
        // A resource id from this app's generated R class.
        return R.drawable.icon;

    }
}
