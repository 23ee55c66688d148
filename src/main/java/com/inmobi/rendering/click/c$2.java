/*
 * Thread that follows the same path as its siblings: it creates a fresh h, passes it through
 * b.a(), and when h.f is false builds an a from the stored string, the parameter map and a third
 * argument fixed to true, then hands it to c.access$4100 on the owner. Unlike the flag-taking
 * variants, it also reports any exception to the instance returned by d.c.a(), wrapped in a d.b.
 */
package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h;

import java.util.Map;

final class c$2 extends Thread {
    final /* synthetic */ c this$0;
    final /* synthetic */ String val$a;
    final /* synthetic */ Map val$b;
    final /* synthetic */ boolean val$c;

    c$2(c owner, String url, Map params) {
        super();
        this.this$0 = owner;
        this.val$a = url;
        this.val$b = params;
        // Always true, because this constructor takes no flag.
        this.val$c = true;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);
            if (!config.f) {
                a clickRequest = new a(this.val$a, this.val$b, this.val$c, c.j.a + 1);
                new StringBuilder("Received click (").append(clickRequest.b).append(") for pinging over HTTP");
                c.access$4100(this.this$0, clickRequest);
            }
        } catch (Exception e) {
            new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));
        }
    }
}
