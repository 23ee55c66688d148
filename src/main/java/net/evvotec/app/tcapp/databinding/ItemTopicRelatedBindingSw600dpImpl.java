/*
 * Binds one ProgramListModel to a row of six mapped views: a LinearLayout whose background shows
 * the selection state, an image loaded from getUrlImageProgram, three texts and an expand icon.
 * Setting the model or hearing a property change only ORs bits into mDirtyFlags and asks for a
 * rebind. executeBindings then takes and clears those bits under the object lock, calls only the
 * getters whose masks are hit, and pushes the values into the views. Among these methods, only
 * invalidateAll sets bit 0x40, which redoes every view and is the only trigger for the font setup.
 */
package net.evvotec.app.tcapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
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
import net.evvotec.util.BindingAdapters;

public class ItemTopicRelatedBindingSw600dpImpl extends ItemTopicRelatedBinding  {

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

    public ItemTopicRelatedBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's 6 bound views into an array that the private constructor unpacks
        // by index; no included layouts or id-only views are registered, so both lookup tables are
        // null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemTopicRelatedBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, and only slot 0 (the view model) is ever
        // registered; slots 5 and 3 go to the superclass, while 0, 1, 2 and 4 are kept here.
        super(bindingComponent, root, 1
            , (ImageView) bindings[5]
            , (TextView) bindings[3]
            );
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
        // Runs after every view field is assigned, so the first executeBindings finds them set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. 0x40 is part of every mask tested in
                // executeBindings, so this one bit refreshes all views and the fonts; e.g. 0x40 &
                // 0x41 != 0, so the start text is rebound with no model bit set.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x40 left by invalidateAll, means executeBindings still
            // has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and changes nothing, and a
        // value that is not a ProgramListModel fails the cast with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((ProgramListModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ProgramListModel ViewModel) {
        // Re-points observable slot 0 at the new model, so property changes on the previous one
        // stop reaching onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every view mask but not in the 0x40 font check, so a new model
            // refreshes all model-driven views without reapplying fonts; e.g. 0x1 & 0x61 != 0
            // recomputes the expand icon.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A true result makes the base class schedule a rebind; any slot other than 0 is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ProgramListModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ProgramListModel ViewModel, int fieldId) {
        // BR._all is treated like a new model, with bit 0x1 hitting every view mask, while each
        // named property below sets only its own bit; an unlisted property marks nothing and
        // returns false.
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
        else if (fieldId == BR.urlImageProgram) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.namEpgTh) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.viewsFormatted) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.expand) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives while views are
            // updated sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelNamEpgTh = null;
        Drawable viewModelIsSelectedMBoundView0AndroidDrawableBtnChoiceGreenMBoundView0AndroidDrawableBtnChoiceGray = null;
        String viewModelViewsFormatted = null;
        Drawable viewModelExpandIconExpandAndroidDrawableIconUpIconExpandAndroidDrawableIconDown = null;
        String viewModelEpgStartFormatted = null;
        String viewModelUrlImageProgram = null;
        ProgramListModel viewModel = mViewModel;
        boolean viewModelIsExpand = false;
        boolean viewModelIsSelected = false;

        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is 0x40 | 0x20 | 0x1. After only BR.expand fires, dirtyFlags is 0x20, so this
            // block and the iconExpand update run, and the other blocks are skipped.
            if((dirtyFlags & 0x61L) != 0) {
                // With a null model every local keeps its default, so the texts and URL become
                // null, the icon shows icon_down and the background btn_choice_gray.
                if (viewModel != null) {
                    // read viewModel.expand
                    viewModelIsExpand = viewModel.isExpand();
                }
                if(viewModelIsExpand) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }

                // read viewModel.isExpand() ? @drawable/icon_up : @drawable/icon_down
                viewModelExpandIconExpandAndroidDrawableIconUpIconExpandAndroidDrawableIconDown = viewModelIsExpand ? getDrawableFromResource(iconExpand, R.drawable.icon_up) : getDrawableFromResource(iconExpand, R.drawable.icon_down);
            }
            if((dirtyFlags & 0x45L) != 0) {
                if (viewModel != null) {
                    // read viewModel.urlImageProgram
                    viewModelUrlImageProgram = viewModel.getUrlImageProgram();
                }
            }
            // 0x43 is 0x40 | 0x2 | 0x1; the background drawable is resolved from mboundView0's
            // resources.
            if((dirtyFlags & 0x43L) != 0) {
                if(viewModel != null) {
                    // read viewModel.isSelected()
                    viewModelIsSelected = viewModel.isSelected();
                }
                if(viewModelIsSelected) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
                    viewModelIsSelectedMBoundView0AndroidDrawableBtnChoiceGreenMBoundView0AndroidDrawableBtnChoiceGray = viewModelIsSelected ? getDrawableFromResource(mboundView0, R.drawable.btn_choice_green) : getDrawableFromResource(mboundView0, R.drawable.btn_choice_gray);
            }
            // 0x41 has no property bit of its own, so the start text changes only on a new model,
            // BR._all or invalidateAll.
            if((dirtyFlags & 0x41L) != 0) {
                if (viewModel != null) {
                    // read viewModel.epgStartFormatted
                    viewModelEpgStartFormatted = viewModel.getEpgStartFormatted();
                }
            }
            if((dirtyFlags & 0x51L) != 0) {
                if (viewModel != null) {
                    // read viewModel.viewsFormatted
                    viewModelViewsFormatted = viewModel.getViewsFormatted();
                }
            }
            if((dirtyFlags & 0x49L) != 0) {
                if (viewModel != null) {
                    // read viewModel.namEpgTh
                    viewModelNamEpgTh = viewModel.getNamEpgTh();
                }
            }
        }
        if ((dirtyFlags & 0x61L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.iconExpand, viewModelExpandIconExpandAndroidDrawableIconUpIconExpandAndroidDrawableIconDown);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView0, viewModelIsSelectedMBoundView0AndroidDrawableBtnChoiceGreenMBoundView0AndroidDrawableBtnChoiceGray);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // The system ic_menu_report_image drawable is passed as loadImage's third argument on
            // every call, including when the URL is null.
            BindingAdapters.loadImage(this.mboundView1, viewModelUrlImageProgram, getDrawableFromResource(mboundView1, android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, viewModelNamEpgTh);
        }
        // Only bit 0x40 reaches this block, so the fonts named by string resources are applied on
        // invalidateAll passes, never on model or property changes.
        if ((dirtyFlags & 0x40L) != 0) {

            BindingAdapters.setFont(this.mboundView2, mboundView2.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView4, mboundView4.getResources().getString(R.string.sukhumvit_text));
            BindingAdapters.setFont(this.textEpgStart, textEpgStart.getResources().getString(R.string.sukhumvit_medium));
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView4, viewModelViewsFormatted);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            TextViewBindingAdapter.setText(this.textEpgStart, viewModelEpgStartFormatted);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.selected
        flag 2 (0x4L): viewModel.urlImageProgram
        flag 3 (0x8L): viewModel.namEpgTh
        flag 4 (0x10L): viewModel.viewsFormatted
        flag 5 (0x20L): viewModel.expand
        flag 6 (0x40L): null
        flag 7 (0x80L): viewModel.isExpand() ? @drawable/icon_up : @drawable/icon_down
        flag 8 (0x100L): viewModel.isExpand() ? @drawable/icon_up : @drawable/icon_down
        flag 9 (0x200L): viewModel.isSelected() ? @drawable/btn_choice_green : @drawable/btn_choice_gray
        flag 10 (0x400L): viewModel.isSelected() ? @drawable/btn_choice_green : @drawable/btn_choice_gray
    flag mapping end*/
}
