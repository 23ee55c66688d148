/*
 * Builds the navigation drawer's menu list and its login/profile header, tracks which row is
 * selected, and reports each chosen action as a string to the host activity through
 * NavigationDrawerCallbacks. The host calls setUp to hand over the DrawerLayout and this
 * fragment's container view; until then both are null and every open/close step is skipped.
 * genDrawerListViewMenuAdapter refills the one adapter from the Globals login state, both from
 * onCreateView and whenever the DisableMenu listener registered in the constructor fires. Whether
 * the drawer has ever been opened is kept in default SharedPreferences and decides whether it
 * auto-opens one second after the activity is created.
 */
package net.evvotec.app.tcapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;

import net.evvotec.app.tcapp.adapter.MenuItemModel;
import net.evvotec.app.tcapp.adapter.MenuListViewAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener, DrawerLayout.DrawerListener {

    private static final String TAG = "NavigationDrawer";

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Fallback list position: used at start, when a saved state has no position, and by
     * updateDrawerMenu when the selected row no longer exists or is a header or separator row.
     */
    private static final int MENU_POSITION_HOME = 0;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition = MENU_POSITION_HOME;
    /**
     * Kept so selectItem can put the check mark back on the earlier row when a login or logout row
     * is tapped, since those rows act without becoming the selection.
     */
    private int mPrevSelectedPosition = MENU_POSITION_HOME;

    /**
     * Read from preferences in onCreate, then set and persisted by onDrawerOpened the first time
     * the drawer opens.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Created once and reused: genDrawerListViewMenuAdapter clears and refills it instead of
     * replacing it, so the list view keeps the same adapter instance.
     */
    private MenuListViewAdapter mMenuAdapter;
    /**
     * Root view inflated in onCreateView; genDrawerListViewMenuAdapter reads it to set up the
     * login row, so that method needs onCreateView to have run first.
     */
    private LinearLayout mMenuLayout;

    /**
     * Runs on every instantiation, including re-creation by the framework: it raises an act change
     * on the ActDataModel singleton and registers a DisableMenu listener that rebuilds the menu
     * adapter whenever menuChange fires.
     */
    public NavigationDrawerFragment() {
        // Required empty public constructor
        Log.d(TAG, "init");
        ActDataModel.Companion.getInstance().raiseActChange();
        DisableMenu.Companion.getInstance().setDisableMenuListener(new DisableMenu.DisableMenuListener() {
            @Override
            public void menuChange() {
                genDrawerListViewMenuAdapter();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Must be read before onActivityCreated, which uses it to decide whether to auto-open the
        // drawer.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Restores the selection after re-creation; a bundle without the key yields position 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, MENU_POSITION_HOME);
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mMenuLayout = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mMenuLayout.findViewById(R.id.menu_top_sep).setVisibility(View.GONE);
        // Header taps go to onClick, which sends "login" or "profile" depending on the Firebase
        // UID.
        mMenuLayout.findViewById(R.id.menu_header_profile).setOnClickListener(this);

        // Set up drawer menu
        mDrawerListView = (ListView) mMenuLayout.findViewById(R.id.menu_listview);
        // Row taps go through selectItem with the callback enabled, so the host receives the row's
        // action.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, true);
            }
        });

        // The adapter is filled before it is attached; selectItem then re-applies the restored
        // position without a callback, and since setUp has usually not run yet its drawer-closing
        // step is skipped.
        genDrawerListViewMenuAdapter();
        mDrawerListView.setAdapter(mMenuAdapter);
        selectItem(mCurrentSelectedPosition, false);
        // Checks the row again using mCurrentSelectedPosition as selectItem left it, which may be
        // the previous row if the restored one was login or logout.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        TextView textAppVersion = (TextView) mMenuLayout.findViewById(R.id.text_app_version);
        // The lookup can return null, in which case no long-press handler is set.
        if (textAppVersion != null) {
            // The activity is captured once here; the handler returns false without clearing
            // anything if it was null.
            final HomeActivity homeAct = (HomeActivity) getActivity();
            // Long press on the version text clears the image caches
            textAppVersion.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (homeAct == null) return false;
                    Log.v("EVVOTEC", "Clear Memory and File Cache of AQuery");
                    // Clears AQuery's in-memory bitmap cache, then its file cache under the
                    // activity's cache directory.
                    BitmapAjaxCallback.clearCache();
                    AQUtility.cleanCache(homeAct.getCacheDir(), 0, 0);
                    Log.v("EVVOTEC", "Clear Memory and File Cache of Glide");
                    // Glide's memory cache is cleared on the main thread, while clearDiskCache is
                    // run through AsyncTask.execute because Glide requires disk clearing off the
                    // main thread.
                    Glide.get(homeAct).clearMemory();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(homeAct).clearDiskCache();
                        }
                    });

                    Toast.makeText(homeAct, "Disk and Memory Cache Cleared", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press so no normal click follows.
                    return true;
                }
            });
        }

        return mMenuLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Auto-opens only if the drawer was never opened before and setUp has already supplied the
        // DrawerLayout; the open is posted with a 1000 ms delay.
        if (!mUserLearnedDrawer && mDrawerLayout != null) {
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(mFragmentContainerView);
                }
            }, 1000);
        }

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement NavigationDrawerCallbacks; a failed cast is rethrown with a
        // clearer message.
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing is delivered to a detached activity; selectItem and the header click
        // check for null before calling it.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restore the selection.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The burger toggles the end-side drawer: it closes when visible and not locked open,
        // otherwise opens unless locked closed. Example: visible and unlocked closes it; hidden
        // and LOCK_MODE_LOCKED_CLOSED does nothing. mDrawerLayout must have been set by setUp.
        if (item.getItemId() == R.id.burger_menu) {
            int lockMode = mDrawerLayout.getDrawerLockMode(Gravity.END);
            if (mDrawerLayout.isDrawerVisible(Gravity.END)
                    && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                mDrawerLayout.closeDrawer(Gravity.END);
            } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                mDrawerLayout.openDrawer(Gravity.END);
            }

            // The burger returns the superclass result; the home button and any other id return
            // false.
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == android.R.id.home) {
            // The home button switches the host to the live tab instead of opening the drawer.
            HomeActivity act = (HomeActivity) getActivity();
            if (act != null) {
                // The home button switches the host to the live tab instead of opening the drawer.
                act.doSelectTab(Globals.TAB_PAGE_INDEX_LIVE);
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_login_item:
                // The login row sends "login" when there is no Firebase UID and "logout"
                // otherwise.
                if (Globals.getFirebaseUID().isEmpty()) {
                    mCallbacks.onNavigationDrawerItemSelected("login");
                } else {
                    mCallbacks.onNavigationDrawerItemSelected("logout");
                }
                break;
            case R.id.menu_header_profile:
                // The header closes the drawer first, then sends "login" when signed out or
                // "profile" when signed in.
                if (mCallbacks == null) return;
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }

                Log.d(TAG, "UID : " + Globals.getFirebaseUID());

                if (Globals.getFirebaseUID().isEmpty()) {
                    mCallbacks.onNavigationDrawerItemSelected("login");
                } else {
                    mCallbacks.onNavigationDrawerItemSelected("profile");
                }
        }
    }

    public boolean isUserLearnedDrawer() {
        return mUserLearnedDrawer;
    }

    /**
     * Closes every drawer in the layout; does nothing before setUp.
     */
    public void closeDrawerMenu() {
        if (mDrawerLayout == null) return;

        mDrawerLayout.closeDrawers();
    }

    /**
     * False before setUp, since there is no DrawerLayout yet.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        public void onNavigationDrawerItemSelected(String action);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view is stored before the null check, so it is set even when a null layout
        // leaves the drawer disabled.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Disable drawer menu
        if (mDrawerLayout == null) return;

        // Assumes the host has a support action bar; the home-as-up icon becomes the menu
        // drawable, and onOptionsItemSelected handles that button.
        ActionBar actionBar = getSupportActionBar();
        // Setup Navigation Back Button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.loox_menu));
        // Registers this fragment so onDrawerOpened and onDrawerClosed run.
        mDrawerLayout.setDrawerListener(this);

    }
    /**
     * Records the old position, checks and closes, then, only if callbacks are attached, looks up
     * the row's action. Example: current 2, tapping a row at 4 whose action is "login" sets prev 2
     * and current 4, then reverts to 2, rechecks row 2 and sends "login" if doCallBack.
     */
    private void selectItem(int position, boolean doCallBack) {
        mPrevSelectedPosition = mCurrentSelectedPosition;
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks == null) return;

        // Positions past the end, or any position before the list exists, report "home". Example:
        // with 5 rows, position 5 sends "home" only when doCallBack is true.
        if (mDrawerListView == null || position >= mDrawerListView.getCount()) {
            if (doCallBack) mCallbacks.onNavigationDrawerItemSelected("home");
        } else {
            MenuItemModel item = (MenuItemModel) mDrawerListView.getItemAtPosition(position);
            if (item.action.equals("login") || item.action.equals("logout")) {
                mCurrentSelectedPosition = mPrevSelectedPosition;
                mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
            }
            if (doCallBack) mCallbacks.onNavigationDrawerItemSelected(item.action);
        }
    }

    /**
     * Assumes the host is an AppCompatActivity.
     */
    private ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Rebuilds the header, rows and login row from the current login state and ends with
     * notifyDataSetChanged so the list redraws.
     */
    public void genDrawerListViewMenuAdapter() {
        if (mMenuAdapter == null) {
            mMenuAdapter = new MenuListViewAdapter(getActivity());
        }
        mMenuAdapter.clear();
        // Prepare data for HomeMenu
        if (!Globals.getFirebaseUID().isEmpty()) {
            setUserProfile(Globals.getUserDSPName(), Globals.getUserProfileImg());
        } else {
            setUserProfileOffline();
        }

        // Rows are added in this fixed order, so list positions depend on it.
        mMenuAdapter.addItem("profile", R.string.title_menu_profile, R.drawable.icon_menu_profile2);
        mMenuAdapter.addItem("reminder", R.string.title_menu_reminder, R.drawable.icon_menu_reminder);
        mMenuAdapter.addItem("your_community", R.string.title_menu_your_community, R.drawable.icon_menu_your_community			);

        // The reward row exists only when the feature flag is on; its presence shifts later rows
        // by one position.
        if (Globals.ENABLE_FEATURE_REWARD) {
            mMenuAdapter.addItem("reward", R.string.title_menu_privilege, R.drawable.icon_menu_privilege);
        }
        mMenuAdapter.addItem("broadlink", R.string.title_menu_broadlink, R.drawable.icon_menu_broadlink);
        mMenuAdapter.addItem("terms", R.string.title_menu_terms, R.drawable.icon_sticker);

        // Setup Login/Logout
        AQuery aq = new AQuery(mMenuLayout);
        aq.id(R.id.row_login_title).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);
        // The login row shows logout when signed in and login otherwise; its tag is 0 when signed
        // in and 1 when signed out.
        if (!Globals.getFirebaseUID().isEmpty()) {
            aq.id(R.id.row_login_title).text(R.string.title_menu_logout);
            aq.id(R.id.row_login_icon).image(R.drawable.icon_menu_logout);
            mMenuLayout.findViewById(R.id.menu_login_item).setTag(0);
        } else {
            aq.id(R.id.row_login_title).text(R.string.title_menu_login);
            aq.id(R.id.row_login_icon).image(R.drawable.icon_menu_login);
            mMenuLayout.findViewById(R.id.menu_login_item).setTag(1);
        }

        // The login row is a separate view outside the list, so its clicks come through onClick
        // instead of selectItem.
        mMenuLayout.findViewById(R.id.menu_login_item).setOnClickListener(this);

        // APPLY MenuItem Adapter
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the menu, then falls back to the home position if the current one is past the end
     * or lands on a header or separator row. Example: selection 6 with 5 rows becomes 0. Needs
     * mDrawerListView from onCreateView.
     */
    public void updateDrawerMenu() {
        genDrawerListViewMenuAdapter();

        if (mCurrentSelectedPosition >= mDrawerListView.getCount() ||
                ((MenuItemModel) mDrawerListView.getItemAtPosition(mCurrentSelectedPosition)).action.equals("header") ||
                ((MenuItemModel) mDrawerListView.getItemAtPosition(mCurrentSelectedPosition)).action.equals("sep")){
            mCurrentSelectedPosition = MENU_POSITION_HOME;
        }
        selectItem(mCurrentSelectedPosition, false);
    }

    /**
     * Uses the inflated menu layout as the AQuery root when present, otherwise the activity; a
     * null or empty URL shows the default profile image, any other value is loaded by AQuery.
     */
    public void setUserProfile(String userDSPName, String userProfileImgUrl) {
        if (getActivity() == null) return;

        AQuery aq = mMenuLayout != null ? new AQuery(mMenuLayout) : new AQuery(getActivity());

        // Set Header
        aq.id(R.id.menu_header_title).text(userDSPName);
        if (userProfileImgUrl == null) {
            aq.id(R.id.menu_header_icon).image(R.drawable.image_profile_default);
        } else if (userProfileImgUrl.isEmpty()) {
            aq.id(R.id.menu_header_icon).image(R.drawable.image_profile_default);
        } else {
            aq.id(R.id.menu_header_icon).image(userProfileImgUrl);
        }
        aq.id(R.id.menu_header_title).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);
    }

    /**
     * Resource-based variant of the header setter, used for the guest header.
     */
    public void setUserProfile(int titleResID, int imageResID) {
        if (getActivity() == null) return;

        AQuery aq = mMenuLayout != null ? new AQuery(mMenuLayout) : new AQuery(getActivity());

        // Set Header
        aq.id(R.id.menu_header_title).text(titleResID);
        aq.id(R.id.menu_header_icon).image(imageResID);
        aq.id(R.id.menu_header_title).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);
    }

    public void setUserProfileOffline() {
        setUserProfile(R.string.title_user_guest,
                R.drawable.image_profile_default);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Drawer events can arrive while the fragment is not added, when getActivity may be null.
        if (!isAdded()) {
            return;
        }

        // Any open reaches here, including the delayed auto-open from onActivityCreated, so the
        // first open of either kind stops future auto-opens; apply writes the preference
        // asynchronously.
        if (!mUserLearnedDrawer) {
            // The user manually opened the drawer; store this flag to prevent auto-showing
            // the navigation drawer automatically in the future.
            mUserLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
        }
        // Rebuilds the action bar items to match the drawer state.
        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (!isAdded()) {
            return;
        }

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    /**
     * Required by DrawerListener; slide progress is ignored.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
