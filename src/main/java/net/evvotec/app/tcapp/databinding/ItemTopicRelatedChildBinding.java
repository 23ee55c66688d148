/*
 * Defines the binding type for a child row holding one Video: it keeps the model and the
 * LinearLayout parent view. Its static inflate and bind helpers create or attach an instance for
 * layout item_topic_related_child. A subclass does the view updates.
 */
package net.evvotec.app.tcapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Video;

public abstract class ItemTopicRelatedChildBinding extends ViewDataBinding {
    /**
     * Assigned by the subclass's setViewModel and returned as is by getViewModel, so it is null
     * until a model is set.
     */
    @Nullable
    protected Video mViewModel;
    @NonNull
    public final LinearLayout parent;
    /**
     * parent comes from the subclass's mapped views and stays fixed for the binding's life.
     */
    protected ItemTopicRelatedChildBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
        , LinearLayout parent
    ) {
        super(bindingComponent, root, localFieldCount );
        this.parent = parent;
    }

    public abstract void setViewModel(@Nullable Video VM);

    @Nullable
    public Video getViewModel() {
        return mViewModel;
    }

    /**
     * These three overloads fill in DataBindingUtil.getDefaultComponent() and forward to the
     * versions taking a component.
     */
    @NonNull
    public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemTopicRelatedChildBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemTopicRelatedChildBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.item_topic_related_child, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null root with attachToRoot false returns the inflated view without adding it to any
        // parent.
        return (ItemTopicRelatedChildBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.item_topic_related_child, null, false, bindingComponent);
    }
    @NonNull
    public static ItemTopicRelatedChildBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ItemTopicRelatedChildBinding)bind(bindingComponent, view, R.layout.item_topic_related_child);
    }
}
