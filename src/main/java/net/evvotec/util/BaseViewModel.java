/*
 * Subclasses get BaseObservable change notifications, which BaseActivity relays, plus a context
 * fixed at construction.
 */
package net.evvotec.util;

import android.content.Context;
import android.databinding.BaseObservable;

/**
 * Observable view model of a BaseActivity screen, holding the screen's context.
 */
public class BaseViewModel extends BaseObservable {

    /**
     * Whatever context the creating screen passed; it never changes afterwards.
     */
    protected final Context context;

    public BaseViewModel(Context context) {
        this.context = context;
    }

    /** Called by BaseActivity.onCreate once the view model is in place. */
    public void onCreate() {
    }
}
