/*
 * Keeps the views of one search-result card in step with a FeedItem: two images, a title, a
 * description, like and view counts, and a reminder icon with its label colour. Setting the view
 * model, or a property-change callback from it, sets bits in mDirtyFlags under the object's lock
 * and then asks for a rebind. The base class later calls executeBindings. That method takes and
 * clears the bits, reads from the item only the values whose bits are set, and writes them to the
 * matching views. Instances come from the static inflate and bind methods, which check the root
 * view's tag before building the object.
 */
package net.evvotec.app.tcapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evvotec.app.tcapp.BR;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.util.BindingAdapters;

public class ItemTopicSearchBinding extends ViewDataBinding  {

    /**
     * Null means the layout has no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by resource id rather than by binding tag; here only the container, stored at
     * index 10 of the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 10);
    }
    // views
    @NonNull
    public final CardView cardView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ImageView iconDelete;
    @NonNull
    public final ImageView imageLogo;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final ImageView mboundView5;
    @NonNull
    public final TextView textAlarmClock;
    @NonNull
    public final TextView textLikeCount;
    @NonNull
    public final TextView textNamEpgTh;
    @NonNull
    public final TextView textOnairDesc;
    @NonNull
    public final TextView textViewCount;
    // variables
    @Nullable
    private FeedItem mViewModel;

    /**
     * The 1 passed to super reserves one observable slot, local field id 0, which setViewModel
     * fills through updateRegistration(0, ...). mapBindings fills indexes 0 to 10, eleven views in
     * all.
     */
    public ItemTopicSearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        // Each lookup tag placed in the layout is cleared once its view has been captured.
        this.cardView.setTag(null);
        this.container = (LinearLayout) bindings[10];
        this.iconDelete = (ImageView) bindings[8];
        this.iconDelete.setTag(null);
        this.imageLogo = (ImageView) bindings[2];
        this.imageLogo.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.textAlarmClock = (TextView) bindings[9];
        this.textAlarmClock.setTag(null);
        this.textLikeCount = (TextView) bindings[6];
        this.textLikeCount.setTag(null);
        this.textNamEpgTh = (TextView) bindings[3];
        this.textNamEpgTh.setTag(null);
        this.textOnairDesc = (TextView) bindings[4];
        this.textOnairDesc.setTag(null);
        this.textViewCount = (TextView) bindings[7];
        this.textViewCount.setTag(null);
        // Links the root view to this object so the binding can later be found from the view.
        setRootTag(root);
        // Schedules the first full pass, which also applies the fonts.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs the flags. Every mask tested in executeBindings includes 0x400, so
     * this bit alone makes the next pass rewrite every view and reapply the fonts, and dropping
     * any earlier bits loses nothing.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    /**
     * True from any change until executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted, and other ids return false. A non-FeedItem value throws
     * ClassCastException from the cast, while null passes through and clears the item.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // variable id of viewModel
            if (BR.viewModel == variableId) {
                setViewModel((FeedItem) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    /**
     * updateRegistration moves the property listener from the previous item to this one, so its
     * change events reach onFieldChange. Bit 0x1 is part of every value mask, so all item-driven
     * views refresh. Fonts are not reapplied, because their mask is 0x400 only.
     */
    public void setViewModel(@Nullable FeedItem ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Nullable
    public FeedItem getViewModel() {
        return mViewModel;
    }

    /**
     * Slot 0 is the only registered observable, the view model. Any other id causes no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FeedItem) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id to its own bit, as listed in the flag mapping, and returns true so the
     * base class schedules a rebind. For example, a likes change sets 0x20, which matches mask
     * 0x421 and refreshes only the like icon and count visibility. BR._all sets 0x1 and refreshes
     * every value, while unknown ids return false and are ignored.
     */
    private boolean onChangeViewModel(FeedItem ViewModel, int fieldId) {
        // all properties
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // epg_image
        else if (fieldId == BR.epg_image) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // channel_image
        else if (fieldId == BR.channel_image) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // nam_epg_th
        else if (fieldId == BR.nam_epg_th) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // onair_desc
        else if (fieldId == BR.onair_desc) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // likes
        else if (fieldId == BR.likes) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // likesText
        else if (fieldId == BR.likesText) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // viewsText
        else if (fieldId == BR.viewsText) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // views
        else if (fieldId == BR.views) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // flag_reminder
        else if (fieldId == BR.flag_reminder) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and reset inside the lock. A change that arrives during the pass
     * therefore sets fresh bits and schedules another pass instead of being wiped out.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String viewModelChannelImage = null;
        java.lang.String viewModelEpgImage = null;
        Drawable viewModelFlagReminderIconDrawable = null;
        java.lang.String stringValueOfViewModelLikesText = null;
        java.lang.String viewModelNamEpgTh = null;
        java.lang.String viewModelOnairDesc = null;
        java.lang.String viewModelViewsText = null;
        int viewModelFlagReminderTextColor = 0;
        int viewModelLikesInt0ViewGONEViewVISIBLE = 0;
        int textUtilsIsEmptyViewModelOnairDescViewGONEViewVISIBLE = 0;
        int viewModelViewsInt0ViewGONEViewVISIBLE = 0;

        FeedItem viewModel = mViewModel;

        // 0x7ff covers bits 0 to 10. With none of them set, nothing is read and every local keeps
        // its default.
        if ((dirtyFlags & 0x7ffL) != 0) {
                // Each mask is 0x400 (full refresh), 0x1 (new item) and one property bit. Here
                // 0x421 adds likes (0x20).
                if ((dirtyFlags & 0x421L) != 0) {
                    int viewModelLikes = 0;
                    // With no view model the count stays 0, so the like views are hidden.
                    if (viewModel != null) {
                        // read ViewModel.likes
                        viewModelLikes = viewModel.getLikes();
                    }
                    boolean viewModelLikesInt0 = viewModelLikes == 0;
                    if (viewModelLikesInt0) {
                            // These higher bits only mark which branch was taken in the local
                            // copy. They never reach mDirtyFlags.
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                    // read (ViewModel.likes == 0) ? (View.GONE) : (View.VISIBLE)
                    viewModelLikesInt0ViewGONEViewVISIBLE = viewModelLikesInt0 ? View.GONE : View.VISIBLE;
                }
                // With no view model the URL stays null, and loadImage is handed the placeholder
                // drawable.
                if ((dirtyFlags & 0x403L) != 0 && viewModel != null) {
                    // read ViewModel.epg_image
                    viewModelEpgImage = viewModel.getEpg_image();
                }
                // One boolean picks both the icon and the label colour, so the two views always
                // agree.
                if ((dirtyFlags & 0x601L) != 0) {
                    boolean viewModelFlagReminder = false;
                    if (viewModel != null) {
                        // read ViewModel.flag_reminder
                        viewModelFlagReminder = viewModel.getFlag_reminder();
                    }
                    if (viewModelFlagReminder) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                    // read ViewModel.flag_reminder ? @drawable/icon_alarm_clock_on : @drawable/icon_alarm_clock
                    viewModelFlagReminderIconDrawable = getDrawableFromResource(this.iconDelete, viewModelFlagReminder ? R.drawable.icon_alarm_clock_on : R.drawable.icon_alarm_clock);
                    // read ViewModel.flag_reminder ? @color/color_green : @color/gray_dark
                    viewModelFlagReminderTextColor = getColorFromResource(this.textAlarmClock, viewModelFlagReminder ? R.color.color_green : R.color.gray_dark);
                }
                if ((dirtyFlags & 0x441L) != 0) {
                    // read String.valueOf(ViewModel.likesText)
                    stringValueOfViewModelLikesText = java.lang.String.valueOf(viewModel != null ? viewModel.getLikesText() : null);
                }
                if ((dirtyFlags & 0x481L) != 0 && viewModel != null) {
                    // read ViewModel.viewsText
                    viewModelViewsText = viewModel.getViewsText();
                }
                if ((dirtyFlags & 0x409L) != 0 && viewModel != null) {
                    // read ViewModel.nam_epg_th
                    viewModelNamEpgTh = viewModel.getNam_epg_th();
                }
                // Views visibility follows the numeric count, while the shown text comes
                // separately from viewsText, under bit 0x80.
                if ((dirtyFlags & 0x501L) != 0) {
                    int viewModelViews = 0;
                    if (viewModel != null) {
                        // read ViewModel.views
                        viewModelViews = viewModel.getViews();
                    }
                    boolean viewModelViewsInt0 = viewModelViews == 0;
                    // read (ViewModel.views == 0) ? (View.GONE) : (View.VISIBLE)
                    viewModelViewsInt0ViewGONEViewVISIBLE = viewModelViewsInt0 ? View.GONE : View.VISIBLE;
                    if (viewModelViewsInt0) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                if ((dirtyFlags & 0x405L) != 0 && viewModel != null) {
                    // read ViewModel.channel_image
                    viewModelChannelImage = viewModel.getChannel_image();
                }
                // A null view model leaves the description null, which TextUtils.isEmpty treats as
                // empty.
                if ((dirtyFlags & 0x411L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.onair_desc
                        viewModelOnairDesc = viewModel.getOnair_desc();
                    }
                    // read TextUtils.isEmpty(ViewModel.onair_desc)
                    boolean textUtilsIsEmptyViewModelOnairDesc = TextUtils.isEmpty(viewModelOnairDesc);
                    if (textUtilsIsEmptyViewModelOnairDesc) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                    // Only the empty case is assigned. Otherwise the value stays 0, which equals
                    // View.VISIBLE.
                    if (textUtilsIsEmptyViewModelOnairDesc) {
                        textUtilsIsEmptyViewModelOnairDescViewGONEViewVISIBLE = View.GONE;
                    }
                }
        }
        // Each write below is guarded by the same mask as its read above, so a view changes only
        // when its source value, the item, or the full refresh bit changed.
        if ((dirtyFlags & 0x601L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.iconDelete, viewModelFlagReminderIconDrawable);
            this.textAlarmClock.setTextColor(viewModelFlagReminderTextColor);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            // The channel image goes to imageLogo and the programme image to mboundView1. Both use
            // the platform's ic_menu_report_image as the fallback drawable.
            BindingAdapters.loadImage(this.imageLogo, viewModelChannelImage, getDrawableFromResource(this.imageLogo, android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x403L) != 0) {
            BindingAdapters.loadImage(this.mboundView1, viewModelEpgImage, getDrawableFromResource(this.mboundView1, android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x421L) != 0) {
            // The like icon and the like count are shown or hidden together.
            this.mboundView5.setVisibility(viewModelLikesInt0ViewGONEViewVISIBLE);
            this.textLikeCount.setVisibility(viewModelLikesInt0ViewGONEViewVISIBLE);
        }
        // Font names come from fixed string resources, so fonts are applied only on full
        // invalidation, not on each item change.
        if ((dirtyFlags & 0x400L) != 0) {
            BindingAdapters.setFont(this.textAlarmClock, this.textAlarmClock.getResources().getString(R.string.sukhumvit_text));
            BindingAdapters.setFont(this.textLikeCount, this.textLikeCount.getResources().getString(R.string.sukhumvit_text));
            BindingAdapters.setFont(this.textNamEpgTh, this.textNamEpgTh.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.textOnairDesc, this.textOnairDesc.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.textViewCount, this.textViewCount.getResources().getString(R.string.sukhumvit_text));
        }
        if ((dirtyFlags & 0x441L) != 0) {
            TextViewBindingAdapter.setText(this.textLikeCount, stringValueOfViewModelLikesText);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            TextViewBindingAdapter.setText(this.textNamEpgTh, viewModelNamEpgTh);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            // The text is written even when the view is about to be hidden.
            TextViewBindingAdapter.setText(this.textOnairDesc, viewModelOnairDesc);
            this.textOnairDesc.setVisibility(textUtilsIsEmptyViewModelOnairDescViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x481L) != 0) {
            TextViewBindingAdapter.setText(this.textViewCount, viewModelViewsText);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            this.textViewCount.setVisibility(viewModelViewsInt0ViewGONEViewVISIBLE);
        }
    }

    @NonNull
    public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding. The cast relies on the
        // layout belonging to this class.
        return (ItemTopicSearchBinding) DataBindingUtil.inflate(inflater, R.layout.item_topic_search, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind, so the root tag is checked before
        // construction.
        return bind(inflater.inflate(R.layout.item_topic_search, null, false), bindingComponent);
    }

    @NonNull
    public static ItemTopicSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemTopicSearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root of this layout carries this tag. Any other view, or a view with no tag, is
        // rejected with a RuntimeException rather than mapped wrongly.
        if (!"layout/item_topic_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemTopicSearchBinding(bindingComponent, view);
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.epg_image
        flag 2 (0x4L): viewModel.channel_image
        flag 3 (0x8L): viewModel.nam_epg_th
        flag 4 (0x10L): viewModel.onair_desc
        flag 5 (0x20L): viewModel.likes
        flag 6 (0x40L): viewModel.likesText
        flag 7 (0x80L): viewModel.viewsText
        flag 8 (0x100L): viewModel.views
        flag 9 (0x200L): viewModel.flag_reminder
        flag 10 (0x400L): null
    flag mapping end*/
}
