/*
 * Binds the profile-edit screen's views to a ProfileActivityViewModel in both directions. The
 * constructor takes the views out of the inflated layout. Property notifications reach
 * onFieldChange, which turns each one into a bit in mDirtyFlags, and executeBindings later reads
 * only the dirty properties and pushes them into the views. Text typed into five fields flows back
 * through InverseBindingListeners that call the model's setters. Clicks on seven views are routed
 * by numeric id to model actions. mDirtyFlags is shared by the notification path and the binding
 * pass, and is only read or written inside synchronized (this).
 */
package net.evvotec.app.tcapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import net.evvotec.app.tcapp.BR;
import net.evvotec.app.tcapp.Profile.ProfileActivityViewModel;
import net.evvotec.app.tcapp.R;
import net.evvotec.util.BindingAdapters;

public class ActivityProfileEditBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * No included layouts are used. sViewsWithIds maps layout ids to slots in the bindings array
     * for views that have an id but no binding expression.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 25 to 29 follow the tagged views in slots 0 to 24, so mapBindings needs 30 slots
        // in all. These five views are never bound, so the constructor never calls setTag(null) on
        // them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topBar, 25);
        sViewsWithIds.put(R.id.profileImagePlaceHolder, 26);
        sViewsWithIds.put(R.id.provinceSpinner, 27);
        sViewsWithIds.put(R.id.citySpinner, 28);
        sViewsWithIds.put(R.id.districtSpinner, 29);
    }

    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener addressEditTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs on every text change in addressEditText and copies the current text into the model,
        // the reverse of the setText call in executeBindings.
        @Override
        public void onChange() {
            // Inverse of viewModel.address
            //         is viewModel.setAddress((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(addressEditText);
            // localize variables for thread safety
            // viewModel
            net.evvotec.app.tcapp.Profile.ProfileActivityViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // The field is copied into a local first, so a setViewModel running at the same time
            // cannot swap the model between the null check and the call. With no model set, the
            // typed text simply stays in the view.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                // If the setter notifies BR.address, onChangeViewModel marks 0x400 and
                // executeBindings writes the same text back. TextViewBindingAdapter.setText leaves
                // an unchanged text alone, which keeps this round trip from looping or resetting
                // the cursor.
                viewModel.setAddress(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private android.databinding.InverseBindingListener firstNameEditTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Same pattern as the address listener, feeding firstNameEditText's text into setFirstName
        // when a model is set.
        @Override
        public void onChange() {
            // Inverse of viewModel.firstName
            //         is viewModel.setFirstName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(firstNameEditText);
            // localize variables for thread safety
            // viewModel
            net.evvotec.app.tcapp.Profile.ProfileActivityViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setFirstName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private android.databinding.InverseBindingListener lastNameEditTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Same pattern again, copying lastNameEditText's text into setLastName and ignoring the
        // change while mViewModel is null.
        @Override
        public void onChange() {
            // Inverse of viewModel.lastName
            //         is viewModel.setLastName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(lastNameEditText);
            // localize variables for thread safety
            // viewModel
            net.evvotec.app.tcapp.Profile.ProfileActivityViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setLastName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private android.databinding.InverseBindingListener nameEditTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // nameEditText is tied to the displayName property, not to a property named name. Its text
        // goes to setDisplayName, matching the setText from getDisplayName in executeBindings.
        @Override
        public void onChange() {
            // Inverse of viewModel.displayName
            //         is viewModel.setDisplayName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(nameEditText);
            // localize variables for thread safety
            // viewModel
            net.evvotec.app.tcapp.Profile.ProfileActivityViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setDisplayName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private android.databinding.InverseBindingListener postCodeEditTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Copies postCodeEditText's text into setPostCode. The value stays a String, so nothing
        // here checks its format.
        @Override
        public void onChange() {
            // Inverse of viewModel.postCode
            //         is viewModel.setPostCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(postCodeEditText);
            // localize variables for thread safety
            // viewModel
            net.evvotec.app.tcapp.Profile.ProfileActivityViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setPostCode(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Holds one bit per entry of the flag mapping at the end of the class. It starts at -1, with
     * every bit set, so hasPendingBindings reports true until the constructor's invalidateAll
     * replaces it with 0x1000.
     */
    private long mDirtyFlags = -1;
    @NonNull
    public final EditText addressEditText;
    @NonNull
    public final Spinner citySpinner;
    @NonNull
    public final ImageButton closeBtn;
    @NonNull
    public final TextView dateButton;
    @NonNull
    public final Spinner districtSpinner;
    @NonNull
    public final ToggleButton femaleButton;
    @NonNull
    public final EditText firstNameEditText;
    @NonNull
    public final EditText lastNameEditText;
    /**
     * May be null. Every read of it in this class is guarded, so with no model, clicks and edits
     * do nothing and the next binding pass clears the views.
     */
    @Nullable
    private ProfileActivityViewModel mViewModel;
    @NonNull
    public final ToggleButton maleButton;
    /**
     * The mboundViewN fields are private because they only receive fonts. N is the view's slot in
     * the bindings array.
     */
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView10;
    @NonNull
    private final TextView mboundView13;
    @NonNull
    private final TextView mboundView17;
    @NonNull
    private final TextView mboundView19;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView20;
    @NonNull
    private final TextView mboundView21;
    @NonNull
    private final TextView mboundView22;
    @NonNull
    private final TextView mboundView6;
    @NonNull
    private final TextView mboundView8;
    @NonNull
    public final TextView monthButton;
    @NonNull
    public final EditText nameEditText;
    @NonNull
    public final EditText postCodeEditText;
    @NonNull
    public final CircleImageView profileImage;
    @NonNull
    public final ImageView profileImagePlaceHolder;
    @NonNull
    public final Spinner provinceSpinner;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final RelativeLayout topBar;
    @NonNull
    public final TextView yearButton;

    public ActivityProfileEditBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 1 passed to super is the number of observed local fields. Only the view model is
        // observed, as local field 0.
        super(bindingComponent, root, 1);
        // mapBindings walks root and fills a 30-slot array. Views with binding tags land at their
        // tagged index, and the others land at the index given by sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds);
        this.addressEditText = (EditText) bindings[18];
        // setTag(null) removes the binding tag that mapBindings used to find the view, leaving the
        // view's tag free for other use.
        this.addressEditText.setTag(null);
        this.citySpinner = (Spinner) bindings[28];
        this.closeBtn = (ImageButton) bindings[1];
        this.closeBtn.setTag(null);
        this.dateButton = (TextView) bindings[14];
        this.dateButton.setTag(null);
        this.districtSpinner = (Spinner) bindings[29];
        this.femaleButton = (ToggleButton) bindings[12];
        this.femaleButton.setTag(null);
        this.firstNameEditText = (EditText) bindings[7];
        this.firstNameEditText.setTag(null);
        this.lastNameEditText = (EditText) bindings[9];
        this.lastNameEditText.setTag(null);
        this.maleButton = (ToggleButton) bindings[11];
        this.maleButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView13 = (TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView17 = (TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView19 = (TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.monthButton = (TextView) bindings[15];
        this.monthButton.setTag(null);
        this.nameEditText = (EditText) bindings[5];
        this.nameEditText.setTag(null);
        this.postCodeEditText = (EditText) bindings[23];
        this.postCodeEditText.setTag(null);
        this.profileImage = (CircleImageView) bindings[3];
        this.profileImage.setTag(null);
        this.profileImagePlaceHolder = (ImageView) bindings[26];
        this.provinceSpinner = (Spinner) bindings[27];
        this.saveButton = (Button) bindings[24];
        this.saveButton.setTag(null);
        this.textView2 = (TextView) bindings[4];
        this.textView2.setTag(null);
        this.topBar = (RelativeLayout) bindings[25];
        this.yearButton = (TextView) bindings[16];
        this.yearButton.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        // Each listener stores its id, 1 to 7, and forwards clicks to _internalCallbackOnClick
        // with that id. The ids must match the cases of the switch there.
        mCallback1 = new OnClickListener(this, 1);
        mCallback7 = new OnClickListener(this, 7);
        mCallback6 = new OnClickListener(this, 6);
        mCallback5 = new OnClickListener(this, 5);
        mCallback4 = new OnClickListener(this, 4);
        mCallback3 = new OnClickListener(this, 3);
        // Requests the first binding pass, which also performs the one-time setup of fonts, text
        // watchers and click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // This assigns rather than ORs: only flag 12 is left set. Every mask in executeBindings
        // includes 0x1000, so all properties are still read and all views written. For example,
        // dirtyFlags = 0x1000 gives 0x1000 & 0x1009 != 0, so the first name is read and set.
        synchronized (this) {
            mDirtyFlags = 0x1000L;
        }
        // Schedules executeBindings rather than running it now. Several calls before that pass
        // collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any flag is set, including the initial -1 before the constructor
            // finishes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.viewModel is accepted. Any other id returns false, so callers can tell the
        // variable is unknown. An object of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
        // viewModel
        if (BR.viewModel == variableId) {
            setViewModel((ProfileActivityViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ProfileActivityViewModel ViewModel) {
        // updateRegistration stops listening to the previous model and starts observing the new
        // one as local field 0, so its notifications reach onFieldChange with localFieldId 0.
        // Passing null only unregisters.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Flag 0 is part of every read mask, so a new model refreshes all eleven bound
            // properties. For example, setViewModel(null) sets 0x1, every mask matches, and the
            // views receive null text and unchecked toggles.
            mDirtyFlags |= 0x1L;
        }
        // Lets anything observing this binding itself learn that its viewModel variable changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Nullable
    public ProfileActivityViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed field. Any other id returns false, which asks for no
        // rebind.
        switch (localFieldId) {
        case 0:
            return onChangeViewModel((ProfileActivityViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(ProfileActivityViewModel ViewModel, int fieldId) {
        // Each property id gets its own bit. BR._all means everything changed and marks flag 0,
        // which every mask includes. Returning true asks the caller to request a rebind, while an
        // unknown property id falls through to false and leaves the flags unchanged.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.imageUrl) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.displayName) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.firstName) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.lastName) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.male) {
            // BR.male sets flag 5, which executeBindings reads through isMale(). BR.female below
            // likewise maps to isFemale().
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.female) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.date) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.month) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.year) {
            synchronized (this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.address) {
            synchronized (this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.postCode) {
            synchronized (this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under one lock. A notification that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals default to null and false, and those are the values the views get when
        // mViewModel is null.
        java.lang.String viewModelDisplayName = null;
        boolean viewModelIsMale = false;
        java.lang.String viewModelAddress = null;
        java.lang.String viewModelFirstName = null;
        java.lang.String viewModelPostCode = null;
        java.lang.String viewModelYear = null;
        // The field is read once, and all model reads below use this copy, so a model swapped
        // mid-pass cannot mix values from two models.
        net.evvotec.app.tcapp.Profile.ProfileActivityViewModel viewModel = mViewModel;
        java.lang.String viewModelLastName = null;
        java.lang.String viewModelDate = null;
        boolean viewModelIsFemale = false;
        java.lang.String viewModelImageUrl = null;
        java.lang.String viewModelMonth = null;

        // 0x1fff covers flags 0 to 12, which is every defined bit. With no flag set, the whole
        // read phase is skipped.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each mask is the property's own bit plus 0x1 (model replaced) plus 0x1000 (full
            // refresh). For example, displayName is flag 2 = 0x4, so its mask is 0x1000 | 0x4 |
            // 0x1 = 0x1005. A BR.firstName notification (0x8) does not match it, so getDisplayName
            // is not called.
            if ((dirtyFlags & 0x1005L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.displayName
                        viewModelDisplayName = viewModel.getDisplayName();
                    }
            }

            if ((dirtyFlags & 0x1021L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isMale
                        viewModelIsMale = viewModel.isMale();
                    }
            }

            if ((dirtyFlags & 0x1401L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.address
                        viewModelAddress = viewModel.getAddress();
                    }
            }

            if ((dirtyFlags & 0x1801L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.postCode
                        viewModelPostCode = viewModel.getPostCode();
                    }
            }

            if ((dirtyFlags & 0x1011L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.lastName
                        viewModelLastName = viewModel.getLastName();
                    }
            }

            if ((dirtyFlags & 0x1009L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.firstName
                        viewModelFirstName = viewModel.getFirstName();
                    }
            }

            if ((dirtyFlags & 0x1101L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.month
                        viewModelMonth = viewModel.getMonth();
                    }
            }

            if ((dirtyFlags & 0x1201L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.year
                        viewModelYear = viewModel.getYear();
                    }
            }

            if ((dirtyFlags & 0x1081L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.date
                        viewModelDate = viewModel.getDate();
                    }
            }

            if ((dirtyFlags & 0x1041L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isFemale
                        viewModelIsFemale = viewModel.isFemale();
                    }
            }

            if ((dirtyFlags & 0x1003L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.imageUrl
                        viewModelImageUrl = viewModel.getImageUrl();
                    }
            }
        }
        // The write phase uses the same masks as the read phase, so a view is written only when
        // its value was just read. Otherwise the local would still hold its default and would wipe
        // the view.
        if ((dirtyFlags & 0x1401L) != 0) {
            TextViewBindingAdapter.setText(this.addressEditText, viewModelAddress);
        }
        // Flag 12 is set only by invalidateAll. This block therefore runs on the first pass and
        // after any later invalidateAll, never on an ordinary property change.
        if ((dirtyFlags & 0x1000L) != 0) {
            // one-time setup: fonts, text watchers and click listeners
            BindingAdapters.setFont(this.addressEditText, this.addressEditText.getResources().getString(R.string.sukhumvit_text));
            // The three text-watcher stages are null, so only the inverse listener is hooked. Text
            // changes reach the model through it alone.
            TextViewBindingAdapter.setTextWatcher(this.addressEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, addressEditTextandroidTextAttrChanged);
            // Click routes are: closeBtn to id 1, maleButton to 2, femaleButton to 3, dateButton
            // to 4, monthButton to 5, yearButton to 6, and saveButton to 7. The switch in
            // _internalCallbackOnClick turns each id into a model call.
            this.closeBtn.setOnClickListener(mCallback1);
            this.dateButton.setOnClickListener(mCallback4);
            BindingAdapters.setFont(this.dateButton, this.dateButton.getResources().getString(R.string.sukhumvit_text));
            this.femaleButton.setOnClickListener(mCallback3);
            BindingAdapters.setFont(this.femaleButton, this.femaleButton.getResources().getString(R.string.sukhumvit_text));
            BindingAdapters.setFont(this.firstNameEditText, this.firstNameEditText.getResources().getString(R.string.sukhumvit_text));
            TextViewBindingAdapter.setTextWatcher(this.firstNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, firstNameEditTextandroidTextAttrChanged);
            BindingAdapters.setFont(this.lastNameEditText, this.lastNameEditText.getResources().getString(R.string.sukhumvit_text));
            TextViewBindingAdapter.setTextWatcher(this.lastNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, lastNameEditTextandroidTextAttrChanged);
            this.maleButton.setOnClickListener(mCallback2);
            BindingAdapters.setFont(this.maleButton, this.maleButton.getResources().getString(R.string.sukhumvit_text));
            // Fonts are chosen by string resource. The edit fields other than nameEditText, plus
            // the toggles and the date, month and year buttons, use R.string.sukhumvit_text. The
            // labels, textView2 and nameEditText use R.string.sukhumvit_medium, and mboundView2
            // uses R.string.sukhumvit_bold.
            BindingAdapters.setFont(this.mboundView10, this.mboundView10.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView13, this.mboundView13.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView17, this.mboundView17.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView19, this.mboundView19.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView2, this.mboundView2.getResources().getString(R.string.sukhumvit_bold));
            BindingAdapters.setFont(this.mboundView20, this.mboundView20.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView21, this.mboundView21.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView22, this.mboundView22.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView6, this.mboundView6.getResources().getString(R.string.sukhumvit_medium));
            BindingAdapters.setFont(this.mboundView8, this.mboundView8.getResources().getString(R.string.sukhumvit_medium));
            this.monthButton.setOnClickListener(mCallback5);
            BindingAdapters.setFont(this.monthButton, this.monthButton.getResources().getString(R.string.sukhumvit_text));
            BindingAdapters.setFont(this.nameEditText, this.nameEditText.getResources().getString(R.string.sukhumvit_medium));
            TextViewBindingAdapter.setTextWatcher(this.nameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, nameEditTextandroidTextAttrChanged);
            BindingAdapters.setFont(this.postCodeEditText, this.postCodeEditText.getResources().getString(R.string.sukhumvit_text));
            TextViewBindingAdapter.setTextWatcher(this.postCodeEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, postCodeEditTextandroidTextAttrChanged);
            this.saveButton.setOnClickListener(mCallback7);
            BindingAdapters.setFont(this.textView2, this.textView2.getResources().getString(R.string.sukhumvit_medium));
            this.yearButton.setOnClickListener(mCallback6);
            BindingAdapters.setFont(this.yearButton, this.yearButton.getResources().getString(R.string.sukhumvit_text));
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            TextViewBindingAdapter.setText(this.dateButton, viewModelDate);
        }
        if ((dirtyFlags & 0x1041L) != 0) {

            // Each toggle follows its own property, isFemale or isMale. This class links the two
            // only through the values the model returns.
            CompoundButtonBindingAdapter.setChecked(this.femaleButton, viewModelIsFemale);
        }
        if ((dirtyFlags & 0x1009L) != 0) {

            TextViewBindingAdapter.setText(this.firstNameEditText, viewModelFirstName);
        }
        if ((dirtyFlags & 0x1011L) != 0) {

            TextViewBindingAdapter.setText(this.lastNameEditText, viewModelLastName);
        }
        if ((dirtyFlags & 0x1021L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.maleButton, viewModelIsMale);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

            TextViewBindingAdapter.setText(this.monthButton, viewModelMonth);
        }
        if ((dirtyFlags & 0x1005L) != 0) {





            // nameEditText shows displayName, and nameEditTextandroidTextAttrChanged writes edits
            // back through setDisplayName.
            TextViewBindingAdapter.setText(this.nameEditText, viewModelDisplayName);
        }
        if ((dirtyFlags & 0x1801L) != 0) {



            TextViewBindingAdapter.setText(this.postCodeEditText, viewModelPostCode);
        }
        if ((dirtyFlags & 0x1003L) != 0) {
            // The image is reloaded when imageUrl (0x2) changes or the model is replaced. The URL
            // may be null, and the no_images_home drawable is passed along with it.
            BindingAdapters.loadImage(this.profileImage, viewModelImageUrl, getDrawableFromResource(this.profileImage, R.drawable.no_images_home));
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            TextViewBindingAdapter.setText(this.yearButton, viewModelYear);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId__, View callbackArg_0) {

        // Each case reads mViewModel directly and does nothing when it is null. Ids 4, 5 and 6 all
        // call onCalendarClick, so the date, month and year buttons trigger the same action. The
        // clicked view, callbackArg_0, is not used.
        switch(sourceId__) {
            case 1: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = false;



                viewModelJavaLangObjectNull1 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull1) {


                    mViewModel.close();
                }
                break;
            }
            case 2: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull2 = false;



                viewModelJavaLangObjectNull2 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull2) {


                    mViewModel.onMaleClick();
                }
                break;
            }
            case 3: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull3 = false;



                viewModelJavaLangObjectNull3 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull3) {


                    mViewModel.onFemaleClick();
                }
                break;
            }
            case 4: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull5 = false;



                viewModelJavaLangObjectNull5 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull5) {


                    mViewModel.onCalendarClick();
                }
                break;
            }
            case 5: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull6 = false;



                viewModelJavaLangObjectNull6 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull6) {


                    mViewModel.onCalendarClick();
                }
                break;
            }
            case 6: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull4 = false;



                viewModelJavaLangObjectNull4 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull4) {


                    mViewModel.onCalendarClick();
                }
                break;
            }
            case 7: {
                // viewModel

                // viewModel != null
                boolean viewModelJavaLangObjectNull7 = false;



                viewModelJavaLangObjectNull7 = (mViewModel) != (null);
                if (viewModelJavaLangObjectNull7) {


                    // Reached only from saveButton, id 7.
                    mViewModel.setMemberInfo();
                }
                break;
            }
        }
    }

    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.activity_profile_edit under root and returns the
        // binding it creates for that layout. The cast narrows it to this class.
        return (ActivityProfileEditBinding)DataBindingUtil.<ActivityProfileEditBinding>inflate(inflater, R.layout.activity_profile_edit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the new root view directly.
        return bind(inflater.inflate(R.layout.activity_profile_edit, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityProfileEditBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileEditBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // bind accepts only a view tagged "layout/activity_profile_edit_0". A view from another
        // layout, or one whose tag was replaced, fails here with RuntimeException before any
        // binding is built.
        if (!"layout/activity_profile_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProfileEditBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.imageUrl
        flag 2 (0x4L): viewModel.displayName
        flag 3 (0x8L): viewModel.firstName
        flag 4 (0x10L): viewModel.lastName
        flag 5 (0x20L): viewModel.isMale
        flag 6 (0x40L): viewModel.isFemale
        flag 7 (0x80L): viewModel.date
        flag 8 (0x100L): viewModel.month
        flag 9 (0x200L): viewModel.year
        flag 10 (0x400L): viewModel.address
        flag 11 (0x800L): viewModel.postCode
        flag 12 (0x1000L): null
    flag mapping end*/
}
