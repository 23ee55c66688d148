/*
 * Declares what every binding of the item_topic_related row shares: the expand icon, the
 * start-time text and a ProgramListModel variable, with subclasses supplying setViewModel and the
 * update logic. The static helpers hand the layout id to DataBindingUtil or to the inherited bind
 * and cast the result to this type, so the object returned is whichever subclass the library maps
 * to that layout.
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
import android.widget.ImageView;
import android.widget.TextView;

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel;

public abstract class ItemTopicRelatedBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconExpand;
    @NonNull
    public final TextView textEpgStart;

    // variables
    protected ProgramListModel mViewModel;

    /**
     * localFieldCount goes straight to the base class; both subclasses here pass 1, the slot they
     * use for the observed view model.
     */
    protected ItemTopicRelatedBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
        , ImageView iconExpand
        , TextView textEpgStart
        ) {
        super(bindingComponent, root, localFieldCount);
        this.iconExpand = iconExpand;
        this.textEpgStart = textEpgStart;
    }
    /**
     * Implementations store the model in mViewModel, which getViewModel returns, and register it
     * for change callbacks.
     */
    public abstract void setViewModel(@Nullable ProgramListModel viewModel);
    @Nullable
    public ProgramListModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemTopicRelatedBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on the library returning a binding for the item_topic_related id passed
        // in.
        return (ItemTopicRelatedBinding) DataBindingUtil.<ViewDataBinding>inflate(inflater, net.evvotec.app.tcapp.R.layout.item_topic_related, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Passing no parent means the row's root is not attached and its layout params are not
        // resolved against a parent during inflation.
        return (ItemTopicRelatedBinding) DataBindingUtil.<ViewDataBinding>inflate(inflater, net.evvotec.app.tcapp.R.layout.item_topic_related, null, false, bindingComponent);
    }
    @NonNull
    public static ItemTopicRelatedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inherited bind chooses the binding class from the layout id, so the view must have
        // been inflated from item_topic_related.
        return (ItemTopicRelatedBinding)bind(bindingComponent, view, net.evvotec.app.tcapp.R.layout.item_topic_related);
    }
}
