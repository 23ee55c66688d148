/*
 * Gives bindable models BaseObservable's property-change notifications and callback registration.
 */
package net.evvotec.util;

import android.databinding.BaseObservable;

/**
 * Observable base of the data models that layouts bind to.
 */
public class BaseModel extends BaseObservable {

    public BaseModel() {
    }
}
