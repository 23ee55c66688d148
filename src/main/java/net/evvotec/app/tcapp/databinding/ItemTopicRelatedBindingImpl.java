/*
 * Binds one ProgramListModel to a list row: a background set by selection, a remote image, a name,
 * a view count, a start time and an expand icon. setViewModel and onChangeViewModel record what
 * changed as bits in mDirtyFlags and ask for a rebind. executeBindings then takes the flags under
 * the lock, reads only the getters whose bits are set, and writes only the matching views. Bit
 * 0x40, set only by invalidateAll, forces every view plus the one-time font setup. A null model
 * skips all reads, leaving null text, the down icon and the gray background.
 */
package net.evvotec.app.tcapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evvotec.app.tcapp.BR;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel;

public class ItemTopicRelatedBindingImpl extends ItemTopicRelatedBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView4;

    /**
     * Starts with all bits set; the constructor's invalidateAll replaces this with 0x40 before any
     * pass runs.
     */
    private long mDirtyFlags = -1;

    public ItemTopicRelatedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 root, 1 image, 2 name, 3 textEpgStart, 4 views text, 5 iconExpand, matching
        // the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemTopicRelatedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, holds the observed view model, which is why onFieldChange
        // handles only case 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        // Each bound view's tag is cleared once the view has been taken from the bindings array.
        this.iconExpand.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.textEpgStart.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings fills every view and applies the
        // fonts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing is enough, because 0x40 is part of every mask in
            // executeBindings: 0x61, 0x45, 0x43, 0x41, 0x51, 0x49 and the font-only 0x40.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 30: viewModel
        if (BR.viewModel == variableId) {
            setViewModel((ProgramListModel) variable);
        }
        else {
            // Unknown ids yield false, so the caller knows this binding did not take the variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ProgramListModel viewModel) {
        // Moves change observation in slot 0 from the previous model to this one, or to none on
        // null, so its property changes reach onFieldChange.
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x1 means the whole model changed; every mask except the font block includes it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ProgramListModel) object, fieldId);
        }
        return false;
    }
    /**
     * Gives each property id its own bit so only the views using it are refreshed. For example, a
     * change to namEpgTh sets 0x8, which only the 0x49 mask contains, so only the name text is
     * re-read and re-set. Returning true asks the base class to rebind; other ids return false and
     * cause no work.
     */
    private boolean onChangeViewModel(ProgramListModel ViewModel, int fieldId) {
        // whole model changed
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // selected
        else if (fieldId == BR.selected) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // urlImageEpg
        else if (fieldId == BR.urlImageEpg) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // namEpgTh
        else if (fieldId == BR.namEpgTh) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // viewsFormatted
        else if (fieldId == BR.viewsFormatted) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // expand
        else if (fieldId == BR.expand) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change arriving during this pass sets fresh
        // bits for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsExpand = false;
        android.graphics.drawable.Drawable iconExpandAndroidDrawableIcDownAndroidDrawableIcUpViewModelIsExpand = null;
        java.lang.String viewModelEpgStartFormatted = null;
        boolean viewModelIsSelected = false;
        android.graphics.drawable.Drawable mboundView0AndroidDrawableBtnChoiceGreenMboundView0AndroidDrawableBtnChoiceGrayViewModelIsSelected = null;
        java.lang.String viewModelUrlImageEpg = null;
        java.lang.String viewModelNamEpgTh = null;
        java.lang.String viewModelViewsFormatted = null;
        // Reading the field once keeps the whole pass on one model even if setViewModel runs
        // meanwhile.
        net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel viewModel = mViewModel;

        // 0x7f spans bits 0x1 through 0x40, so any of them means at least one value must be read.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is 0x1 (whole model), 0x20 (expand) and 0x40 (full refresh).
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isExpand()
                        viewModelIsExpand = viewModel.isExpand();
                    }
                if((dirtyFlags & 0x61L) != 0) {
                    if(viewModelIsExpand) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // Example: isExpand() true gives icon_up; false, or a null model, gives icon_down.
                iconExpandAndroidDrawableIcDownAndroidDrawableIcUpViewModelIsExpand = ((viewModelIsExpand) ? (getDrawableFromResource(iconExpand, R.drawable.icon_up)):(getDrawableFromResource(iconExpand, R.drawable.icon_down)));
            }
            // 0x45 is 0x1, the urlImageEpg bit 0x4, and 0x40.
            if ((dirtyFlags & 0x45L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.getUrlImageEpg()
                        viewModelUrlImageEpg = viewModel.getUrlImageEpg();
                    }
            }
            // 0x43 is 0x1, the selected bit 0x2, and 0x40.
            if ((dirtyFlags & 0x43L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isSelected()
                        viewModelIsSelected = viewModel.isSelected();
                    }
                if((dirtyFlags & 0x43L) != 0) {
                    if(viewModelIsSelected) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                // Selected rows get btn_choice_green as background; all others get
                // btn_choice_gray.
                mboundView0AndroidDrawableBtnChoiceGreenMboundView0AndroidDrawableBtnChoiceGrayViewModelIsSelected = ((viewModelIsSelected) ? (getDrawableFromResource(mboundView0, R.drawable.btn_choice_green)):(getDrawableFromResource(mboundView0, R.drawable.btn_choice_gray)));
            }
            // The start time has no bit of its own in onChangeViewModel, so 0x41 refreshes it only
            // on a whole-model change or a full refresh.
            if ((dirtyFlags & 0x41L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.getEpgStartFormatted()
                        viewModelEpgStartFormatted = viewModel.getEpgStartFormatted();
                    }
            }
            // 0x51 is 0x1, the viewsFormatted bit 0x10, and 0x40.
            if ((dirtyFlags & 0x51L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.getViewsFormatted()
                        viewModelViewsFormatted = viewModel.getViewsFormatted();
                    }
            }
            // 0x49 is 0x1, the namEpgTh bit 0x8, and 0x40.
            if ((dirtyFlags & 0x49L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.getNamEpgTh()
                        viewModelNamEpgTh = viewModel.getNamEpgTh();
                    }
            }
        }
        // The write phase reuses each read mask, so a view is set only in a pass where its value
        // was computed above.
        if ((dirtyFlags & 0x61L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconExpand, iconExpandAndroidDrawableIcDownAndroidDrawableIcUpViewModelIsExpand);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, mboundView0AndroidDrawableBtnChoiceGreenMboundView0AndroidDrawableBtnChoiceGrayViewModelIsSelected);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // The URL goes to the loadImage helper together with the framework's
            // ic_menu_report_image drawable.
            net.evvotec.util.BindingAdapters.loadImage(this.mboundView1, viewModelUrlImageEpg, getDrawableFromResource(mboundView1, android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x49L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelNamEpgTh);
        }
        // Fonts do not depend on the model, so only the full-refresh bit applies them, never a
        // property change.
        if ((dirtyFlags & 0x40L) != 0) {

            net.evvotec.util.BindingAdapters.setFont(this.mboundView2, this.mboundView2.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView4, this.mboundView4.getResources().getString(R.string.sukhumvit_text));
            net.evvotec.util.BindingAdapters.setFont(this.textEpgStart, this.textEpgStart.getResources().getString(R.string.sukhumvit_medium));
        }
        if ((dirtyFlags & 0x51L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelViewsFormatted);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // Start-time text, which changes only on whole-model and full-refresh passes.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textEpgStart, viewModelEpgStartFormatted);
        }
    }
}
