/*
 * Background thread that builds one request for its owner c. It creates a fresh h and passes it,
 * with null, to the instance returned by b.a(). Only when h.f is false does it wrap the stored
 * string and flag in an a, with false as the third argument and c.j.a plus one as the fourth, and
 * hand it to c.access$4100. Any exception is caught, so the thread ends quietly.
 */
package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h;

public final class c$1 extends Thread {
    final /* synthetic */ c val$c;
    final /* synthetic */ String val$a;
    final /* synthetic */ boolean val$b;

    public c$1(c owner, String url, boolean redirect) {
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
                a clickRequest = new a(this.val$a, this.val$b, false, c.j.a + 1);
                new StringBuilder("Received click (").append(clickRequest.b).append(") for pinging over HTTP");
                c.access$4100(this.val$c, clickRequest);
            }
        } catch (Exception e) {
            new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());
        }
    }
}
