// Stand-in for an InMobi SDK internal (com.inmobi.commons.core.d.b, an error telemetry event).
package com.inmobi.commons.core.d;

public final class b {
    public final Exception a;

    public b(Exception e) {
        a = e;
    }
}
