// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.support.annotation.Nullable;

public interface ShortDynamicLink {
    @Nullable
    Uri getShortLink();
}
