// Stand-in for an InMobi SDK internal (com.inmobi.commons.core.d.c, the telemetry component):
// a(event) keeps the error events it is sent.
package com.inmobi.commons.core.d;

import java.util.ArrayList;
import java.util.List;

public final class c {
    private static final c INSTANCE = new c();
    private final List<b> mEvents = new ArrayList<>();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    public synchronized void a(b event) {
        mEvents.add(event);
    }
}
