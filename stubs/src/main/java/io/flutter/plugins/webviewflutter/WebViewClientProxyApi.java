// Stand-in for io.flutter.plugins.webviewflutter's WebViewClientProxyApi.
package io.flutter.plugins.webviewflutter;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import java.util.List;

public class WebViewClientProxyApi {
    public static class WebViewClientImpl extends WebViewClient {
        public final List<String> events = new ArrayList<>();

        public WebViewClientImpl() {
        }

        public static void recordRequest(WebViewClientImpl client, WebView view, WebResourceRequest request) {
            if (client != null && request != null) {
                client.events.add("request " + request.getUrl());
            }
        }

        public static void declineClientCertRequest(WebViewClientImpl client, WebView view, ClientCertRequest request) {
            if (client != null && request != null) {
                client.events.add("clientCert " + request.getHost());
                request.cancel();
            }
        }
    }
}
