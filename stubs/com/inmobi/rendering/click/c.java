// Stand-in for an InMobi SDK internal (com.inmobi.rendering.click.c, the click manager) with the
// members that the project's c$1..c$3 use: j (the click settings) and access$4100, which queues a
// click. Clicks are only queued here; no ping is sent. No inner classes: c$1..c$3 are taken.
package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h;

import java.util.ArrayList;
import java.util.List;

public final class c {
    static final h j = new h();

    private final List<a> mQueue = new ArrayList<>();

    static void access$4100(c owner, a click) {
        synchronized (owner.mQueue) {
            owner.mQueue.add(click);
        }
    }
}
