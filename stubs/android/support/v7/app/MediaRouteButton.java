// Stand-in for the mediarouter library's cast button (android.support.v7.app.MediaRouteButton), which
// no registry here serves: a plain view that the layouts can hold; with no cast route it shows nothing.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Clicks open no route chooser here, unlike the library button.
 */
public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
