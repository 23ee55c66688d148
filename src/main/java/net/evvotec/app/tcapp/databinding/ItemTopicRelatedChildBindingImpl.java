/*
 * Binds one Video to a child row: a FrameLayout root, a LinearLayout parent whose background
 * follows isSelected, an ImageView loaded from getUrlImage and a TextView for getVideoName.
 * setViewModel and the property callbacks only OR bits into mDirtyFlags and ask for a rebind.
 * executeBindings takes and clears them under the object lock and updates only the views whose
 * masks are hit. invalidateAll sets bit 0x10, the only bit that applies the text's font.
 */
package net.evvotec.app.tcapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evvotec.app.tcapp.BR;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Video;
import net.evvotec.util.BindingAdapters;

public class ItemTopicRelatedChildBindingImpl extends ItemTopicRelatedChildBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final TextView mboundView3;

    public ItemTopicRelatedChildBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four view slots: 0 is the root FrameLayout, 1 becomes parent in the superclass, and 2
        // and 3 are kept here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemTopicRelatedChildBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, holds the Video.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[1]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.parent.setTag(null);
        setRootTag(root);
        // Comes after every view field is assigned, so the first bind finds them set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in masks 0x13, 0x19 and 0x15 and in the font check, so this single bit
                // refreshes every view; e.g. 0x10 & 0x19 != 0 rebinds the name text.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((Video) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable Video ViewModel) {
        // Re-points slot 0 at the new Video; the 0x1 set next hits masks 0x13, 0x19 and 0x15 but
        // not the 0x10 font check.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 exists, and a true return from onChangeViewModel lets the base class
                // schedule the rebind.
                return onChangeViewModel((Video) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(Video ViewModel, int fieldId) {
        // BR._all sets 0x1 like a new model; selected, urlImage and videoName each set only their
        // own bit; any other id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.selected) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.urlImage) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.videoName) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so bits set while views update are kept for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelUrlImage = null;
        Drawable viewModelIsSelectedParentAndroidDrawableBtnChoiceGreenParentAndroidDrawableBtnChoiceGray = null;
        String viewModelVideoName = null;
        boolean viewModelIsSelected = false;
        Video viewModel = mViewModel;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x13 is 0x10 | 0x2 | 0x1. With a null model isSelected stays false, so parent gets
            // btn_choice_gray, resolved from parent's resources.
            if((dirtyFlags & 0x13L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isSelected()
                    viewModelIsSelected = viewModel.isSelected();
                }
                if(viewModelIsSelected) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }

                        // read viewModel.isSelected() ? @drawable/btn_choice_green : @drawable/btn_choice_gray
                        viewModelIsSelectedParentAndroidDrawableBtnChoiceGreenParentAndroidDrawableBtnChoiceGray = viewModelIsSelected ? getDrawableFromResource(parent, R.drawable.btn_choice_green) : getDrawableFromResource(parent, R.drawable.btn_choice_gray);
            }
            // 0x19 is 0x10 | 0x8 | 0x1; a lone BR.videoName change (0x8) refreshes just the text,
            // and a null model leaves the name null.
            if((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.videoName
                    viewModelVideoName = viewModel.getVideoName();
                }
            }
            // 0x15 is 0x10 | 0x4 | 0x1; with a null model, loadImage receives a null URL.
            if((dirtyFlags & 0x15L) != 0) {
                if (viewModel != null) {
                    // read viewModel.urlImage
                    viewModelUrlImage = viewModel.getUrlImage();
                }
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // The system ic_menu_report_image drawable is passed as the third argument on every
            // call.
            BindingAdapters.loadImage(this.mboundView2, viewModelUrlImage, getDrawableFromResource(mboundView2, android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView3, viewModelVideoName);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            BindingAdapters.setFont(this.mboundView3, mboundView3.getResources().getString(R.string.sukhumvit_medium));
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // The selection background goes on parent, not on the root FrameLayout mboundView0.
            ViewBindingAdapter.setBackground(this.parent, viewModelIsSelectedParentAndroidDrawableBtnChoiceGreenParentAndroidDrawableBtnChoiceGray);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.selected
        flag 2 (0x4L): viewModel.urlImage
        flag 3 (0x8L): viewModel.videoName
        flag 4 (0x10L): null
        flag 5 (0x20L): viewModel.isSelected() ? @drawable/btn_choice_green : @drawable/btn_choice_gray
        flag 6 (0x40L): viewModel.isSelected() ? @drawable/btn_choice_green : @drawable/btn_choice_gray
    flag mapping end*/
}
