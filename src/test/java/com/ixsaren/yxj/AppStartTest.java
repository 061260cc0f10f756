/*
 * Checks app startup: with a normal package, the preferences from the app's config, the first page
 * loaded and the registered plugins; with a package that has no config, that onCreate still
 * finishes and leaves the preferences empty.
 */
package com.ixsaren.yxj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.ContextWrapper;

import com.ixsaren.cordova.imali.IMAliApplication;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.umengtj.UMengTjPlugin;

import host.Phone;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsConfigAndPlugins() throws Exception {
        // The Phone is closed at once; everything checked afterwards is state the start already
        // left behind.
        Phone phone = new Phone();
        phone.close();

        // The backend URL points at loopback port 18080, where Phone runs its backend server.
        assertEquals("http://127.0.0.1:18080", IMAliApplication.preferences.getString("soya_openim_url", ""));
        assertEquals("file:///android_asset/www/index.html", phone.allUrls().get(0));
        PluginManager plugins = IMAliPlugin.webView.getPluginManager();
        assertNotNull(plugins.getPlugin("IMAliPlugin"));
        assertEquals(UMengTjPlugin.class, plugins.getPlugin("UMengTjPlugin").getClass());
    }

    @Test
    public void startGoesOnWhenTheConfigHoldsNoPreferences() throws Exception {
        IMAliApplication app = new IMAliApplication();
        // Only the package name changes, so the app looks for a config that this package does not
        // have.
        Context noConfig = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "no.config";
            }
        };
        // attachBaseContext is protected, so it is called by reflection to give the app this
        // context before onCreate.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext", ClassParameter.from(Context.class, noConfig));
        // onCreate runs on a daemon thread so a hang fails the test after 10 s instead of blocking
        // it, and a stuck thread does not keep the JVM alive.
        Thread start = new Thread(app::onCreate);
        start.setDaemon(true);
        start.start();
        start.join(10000);
        assertFalse(start.isAlive());
        assertEquals(0, IMAliApplication.preferences.getAll().size());
    }
}
