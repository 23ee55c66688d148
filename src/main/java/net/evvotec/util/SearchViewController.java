/*
 * Connects a SearchView to a callback. onCreateOptionsMenu must run after the menu holding
 * action_search has been inflated. A missing item or an action view that is not a SearchView
 * leaves the search box without a listener.
 */
package net.evvotec.util;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Wires the search box of an options menu's action_search item: a submitted, non-blank query
 * closes the keyboard and goes to the callback.
 */
public class SearchViewController {

    public interface SearchViewCallback {
        void doQuery(String query);
    }

    private final Activity mActivity;
    private final Menu mMenu;
    private final SearchViewCallback mCallback;

    public SearchViewController(Activity activity, Menu menu, SearchViewCallback callback) {
        mActivity = activity;
        mMenu = menu;
        mCallback = callback;
    }

    public void onCreateOptionsMenu() {
        MenuItem item = mMenu.findItem(net.evvotec.app.tcapp.R.id.action_search);
        if (item == null || !(item.getActionView() instanceof SearchView))
            return;

        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank query is still reported as handled, so the SearchView does nothing
                // further with it.
                if (TextUtils.isEmpty(query) || query.trim().isEmpty())
                    return true;
                // Focus is cleared before the keyboard is hidden, so the keyboard does not reopen
                // on the still-focused field.
                searchView.clearFocus();
                Utils.hideSoftKeyboard(mActivity, searchView.getWindowToken());
                if (mCallback != null)
                    mCallback.doQuery(query.trim());
                // Returning true keeps SearchView from starting its own search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves text changes to SearchView's default handling; only submission is
                // acted on.
                return false;
            }
        });
    }
}
