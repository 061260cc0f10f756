/*
 * Builds the Cordova preferences, either from an optional parser class found by name at runtime or
 * from Cordova's standard config parser. Call parse first: getPreferences returns an empty
 * CordovaPreferences until parse has run.
 */
package com.ixsaren.cordova.soyabase.frame.urlsetting;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;

/**
 * @desc:   url设置
 */
public class SoyaConfigXmlParser {

    private CordovaPreferences prefs;

    public SoyaConfigXmlParser() {
        prefs = new CordovaPreferences();
    }
    public CordovaPreferences getPreferences() {
        return prefs;
    }

    /**
     * If any reflective step fails, the error is logged and prefs keeps its earlier value, which
     * is the empty object from the constructor on a first call.
     */
    public void parse(Context context) {
        Class myClass = getMyConfigXmlParse();
        if (myClass == null) {
            ConfigXmlParser configXmlParser = new ConfigXmlParser();
            configXmlParser.parse(context);
            prefs = configXmlParser.getPreferences();
        } else {
            try {
                // 开始解析
                Object parser = myClass.newInstance();
                // getDeclaredMethod finds only methods declared on the loaded class itself, not
                // inherited ones, and newInstance needs an accessible no-argument constructor.
                Method parserCurrentPs = myClass.getDeclaredMethod("parserCurrentPs", Context.class);
                parserCurrentPs.invoke(parser,context);

                // 然后我们在获取prefs对象
                Method getPreferences = myClass.getDeclaredMethod("getPreferences");
                prefs = (CordovaPreferences) getPreferences.invoke(parser);

            } catch(Exception e) {
                Log.e("SoyaConfigXmlParser", "解析失败",e);
            }
        }
    }

    /**
     * Returns null when the class is absent, which makes parse use the standard parser.
     */
    public Class getMyConfigXmlParse() {
        Class myClass = null;
        try {
            myClass = Class.forName("com.ixsaren.cordova.plugins.urlsetting.MyConfigXmlParser");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return myClass;
    }
}
