package host;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Part of the phone stand-in (stubs/host): the WebView keeps every URL loaded into it, javascript: ones included. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> URLS = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        synchronized (URLS) {
            URLS.add(url);
        }
        super.loadUrl(url);
    }
}
