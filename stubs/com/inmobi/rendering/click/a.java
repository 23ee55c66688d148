// Stand-in for an InMobi SDK internal (com.inmobi.rendering.click.a, one click to ping) that the
// project's c$1..c$3 build: b is the click URL; inWebView tells WebView pinging from plain HTTP.
package com.inmobi.rendering.click;

import java.util.Map;

public final class a {
    public final String b;
    public final Map<String, String> params;
    public final boolean followRedirect;
    public final boolean inWebView;
    public final int retriesLeft;

    public a(String url, boolean followRedirect, boolean inWebView, int retries) {
        this(url, null, followRedirect, inWebView, retries);
    }

    public a(String url, Map<String, String> params, boolean followRedirect, int retries) {
        this(url, params, followRedirect, false, retries);
    }

    private a(String url, Map<String, String> params, boolean followRedirect, boolean inWebView, int retries) {
        this.b = url;
        this.params = params;
        this.followRedirect = followRedirect;
        this.inWebView = inWebView;
        this.retriesLeft = retries;
    }
}
