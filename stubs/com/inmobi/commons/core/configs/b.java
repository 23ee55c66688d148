// Stand-in for an InMobi SDK internal (com.inmobi.commons.core.configs.b, the config store):
// a(config, listener) fills the given settings from the ones the store holds.
package com.inmobi.commons.core.configs;

public final class b {
    private static final b INSTANCE = new b();
    private final h mStored = new h();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    public synchronized void a(h config, Object listener) {
        config.f = mStored.f;
        config.a = mStored.a;
    }
}
