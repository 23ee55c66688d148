/*
 * Thread that follows the same path as c$1: it creates a fresh h, passes it through b.a(), and
 * only when h.f is false passes an a to c.access$4100. That a is built from the stored string and
 * flag, true as the third argument and c.j.a plus one. Exceptions are caught and not reported, so
 * a failure only ends the thread.
 */
package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h;

public final class c$3 extends Thread {
    final /* synthetic */ c val$c;
    final /* synthetic */ String val$a;
    final /* synthetic */ boolean val$b;

    public c$3(c owner, String url, boolean redirect) {
        super();
        this.val$c = owner;
        this.val$a = url;
        this.val$b = redirect;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                // The third argument is true here, where c$1 passes false with the same string and
                // flag.
                a clickRequest = new a(this.val$a, this.val$b, true, c.j.a + 1);
                new StringBuilder("Received click (").append(clickRequest.b).append(") for pinging in WebView");
                c.access$4100(this.val$c, clickRequest);
            }
        } catch (Exception e) {
            new StringBuilder("SDK encountered unexpected error in pinging click over WebView; ").append(e.getMessage());
        }
    }
}
