/*
 * Backs the side-menu list with MenuItemModel rows. The add helpers build header, resource and
 * profile rows, and getView inflates a header or row layout, caching its views in a ViewHolder
 * tag. getView then sets the text from a resource id or a literal title, and the icon from a
 * rounded profile URL, a remote URL through Glide, or a drawable resource. isEnabled makes
 * separator, profile and header rows unselectable. getMenuAction and getPositionWithAction convert
 * between positions and actions.
 */
package net.evvotec.app.tcapp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bumptech.glide.Glide;

import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;

public class MenuListViewAdapter extends ArrayAdapter<MenuItemModel> {
    public MenuListViewAdapter(Context context) {
        super(context, 0);
    }

    public void addHeader(int titleRes) {
        // iconRes -1 matches none of the icon branches in getView, so header rows end up with a
        // hidden icon.
        add(new MenuItemModel("header", titleRes, -1, true));
    }

    public void addItem(final String action, final int titleRes, final int iconRes) {
        add(new MenuItemModel(action, titleRes, iconRes, false));
    }

    public void addItem(MenuItemModel item) {
        add(item);
    }

    public void addProfileItem(final String title, final String iconURL) {
        add(new MenuItemModel("profile", title, iconURL));
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are view type 0 and all other rows type 1, matching getViewTypeCount, so
        // recycled views only reach rows of the same layout kind.
        return (((MenuItemModel)getItem(position)).isHeader) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuItemModel item = (MenuItemModel) getItem(position);
        // Reference comparison: matches only when action is the interned literal "sep".
        if (item.action == "sep") {
            return false;
        }

        // Rows built by the profile constructor are always disabled. The second clause also
        // disables resource rows with action "profile" whose title is the guest title.
        if (
                (item.isProfile || (
                         (item.action == "profile")
                        &&
                        (item.titleRes == R.string.title_user_guest)
                    )
                )
        ) {
            return false;
        }

        return !((MenuItemModel)getItem(position)).isHeader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemModel item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is chosen only on inflation; reuse relies on the view-type split so a
            // recycled view already has the right layout.
            final int rowLayout =  (item.isHeader) ? R.layout.list_view_menu_row_header: R.layout.list_view_menu_row;
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, null);

            TextView textHolder = (TextView) convertView.findViewById(R.id.row_menu_title);
            ImageView imageHolder = (ImageView) convertView.findViewById(R.id.row_menu_icon);

            // The holder keeps the action of the row that inflated this view, and it is not
            // updated when the view is reused for another row.
            convertView.setTag(
                    new ViewHolder(
                        item.action,
                        textHolder, imageHolder));

            // The separator image is cleared only when the view is first inflated.
            if (item.action == "sep") {
                ImageView sep = (ImageView) convertView.findViewById(R.id.row_menu_sep);
                if (sep != null) {
                    sep.setImageResource(R.color.transparent);
                }
            }
        }

        // holding data
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        if (item != null && holder != null) {
            // text holder
            if (holder.textHolder != null) {
                AQuery aq = new AQuery(holder.textHolder);
                aq.id(holder.textHolder).typeface(MyApplication.FONT_SUKHUMVITSET_SEMIBOLD);

                // A resource title wins unless the row is a profile row or titleRes is 0;
                // otherwise the literal title is used.
                if (!item.isProfile && item.titleRes != 0) {
                    // prepare text from resourceId
                    holder.textHolder.setText(item.titleRes);
                }
                else {
                    holder.textHolder.setText(item.title);
                }
            }

            // image holder
            if (holder.imageHolder != null) {
                final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                AQuery aq = new AQuery(holder.imageHolder);

                if (item.isProfile) {
                    // Integer division truncates the density factor. At 480 dpi, 480/160 = 3 and
                    // the size is 120 px; at 240 dpi, 240/160 gives 1, so the size is 40 px, not
                    // 60.
                    final int iconSize = 40 * (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
                    ImageOptions opt = new ImageOptions();
                    // A corner radius equal to the target width rounds the image fully.
                    opt.round = iconSize;
                    opt.targetWidth = iconSize;

                    aq.id(holder.imageHolder).image(item.iconURL, opt).visible();
                    holder.imageHolder.setVisibility(View.VISIBLE);
                }
                else if (item.iconRes == 0 && !item.iconURL.isEmpty()) {
                    // Image View Setting
                    final int iconSize = 32 * (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);

                    // Reached when iconRes is 0 and iconURL is non-empty; rows from the resource
                    // constructor leave iconURL null, so they must carry a nonzero iconRes to get
                    // past the isEmpty call.
                    Glide.with(getContext())
                            .load(item.iconURL)
                            .placeholder(R.color.gray_light)
                            .override(iconSize, iconSize)
                            .fitCenter()
                            .into(holder.imageHolder);

                    holder.imageHolder.setVisibility(View.VISIBLE);
                }
                else if (item.iconRes > 0) {
                    // Positive drawable ids load the local icon.
                    aq.id(holder.imageHolder).image(item.iconRes).visible();
                }
                else {
                    // Remaining rows, including headers with iconRes -1, hide the icon.
                    holder.imageHolder.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    public String getMenuAction(int position) {
        MenuItemModel item = (MenuItemModel) getItem(position);
        return item.action;
    }

    /**
     * Matches with equals, not by reference. A missing action returns 0, which can't be told apart
     * from a match at position 0.
     */
    public int getPositionWithAction(String action) {
        int count = getCount();
        int foundPosition = 0;
        for (int i = 0; i < count; i++) {
            MenuItemModel itemModel = (MenuItemModel) getItem(i);
            if (itemModel.action.equals(action)) {
                foundPosition = i;
                break;
            }
        }

        return foundPosition;
    }

    public static class ViewHolder {
        public final String action;
        public final TextView textHolder;
        public final ImageView imageHolder;

        public ViewHolder(String action, TextView textHolder, ImageView imageView) {
            this.action = action;
            this.textHolder = textHolder;
            this.imageHolder = imageView;
        }
    }
}
