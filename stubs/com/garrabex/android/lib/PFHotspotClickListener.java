// Stand-in for the 360-degree PF SDK's hotspot click listener (com.garrabex.android.lib.PFHotspotClickListener).
// Hotspots only hold it here; nothing in the project calls it, so it declares no member.
package com.garrabex.android.lib;

public interface PFHotspotClickListener {
}
