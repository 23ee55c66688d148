/*
 * Each subclass provides its view model through initViewModel, and the activity acts only as the
 * relay between that view model's change notifications and the screen.
 */
package net.evvotec.util;

import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity with an optional view model: initViewModel() is asked for it in onCreate, and each
 * property change the view model raises reaches onViewModelPropertyChanged until onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private BaseViewModel mViewModel;

    /**
     * The same callback instance is added in onCreate and removed in onDestroy, so the view model
     * keeps no reference to the destroyed activity through it.
     */
    private final Observable.OnPropertyChangedCallback mPropertyChangedCallback =
            new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    onViewModelPropertyChanged(propertyId);
                }
            };

    /**
     * @return the screen's view model, or null for none
     */
    public abstract BaseViewModel initViewModel();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside a subclass's super.onCreate call, so it comes before the subclass's own code
        // after that call, such as setContentView.
        mViewModel = initViewModel();
        if (mViewModel != null) {
            // Registered before the view model's onCreate, so changes raised during that call
            // already reach the hook.
            mViewModel.addOnPropertyChangedCallback(mPropertyChangedCallback);
            mViewModel.onCreate();
        }
    }

    @Override
    protected void onDestroy() {
        if (mViewModel != null)
            mViewModel.removeOnPropertyChangedCallback(mPropertyChangedCallback);
        super.onDestroy();
    }

    /**
     * Called with the BR id of each view model property that changed.
     */
    protected void onViewModelPropertyChanged(int propertyId) {
    }
}
