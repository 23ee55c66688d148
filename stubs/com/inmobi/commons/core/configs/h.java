// Stand-in for an InMobi SDK internal (com.inmobi.commons.core.configs.h, the click-pinging
// settings) that the project's com/inmobi/rendering/click/c$1..c$3 use.
// f: click pinging is switched off; a: the number of retries for a click ping.
package com.inmobi.commons.core.configs;

public final class h {
    public boolean f;
    public int a = 3;
}
