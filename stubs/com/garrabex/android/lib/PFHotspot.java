// Stand-in for the 360-degree PF SDK's hotspot (com.garrabex.android.lib.PFHotspot), which the
// project's SpriteHotspot implements.
package com.garrabex.android.lib;

public interface PFHotspot {
    int getTag();

    void setTag(int value);

    void setCoordinates(float yaw, float pitch, float distance);

    void setSize(float size);

    void setClickListener(PFHotspotClickListener listener);

    void setEnabled(boolean enabled);

    void animate();
}
