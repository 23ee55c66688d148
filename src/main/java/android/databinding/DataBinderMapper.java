/*
 * Maps a layout id to the binding class that wraps an inflated view, turns a root tag string back
 * into a layout id, and turns a bindable property id into its name. getDataBinder picks the
 * binding by layout id. For the two layouts with Impl classes it also checks the view's root tag,
 * so each qualified copy such as sw600dp gets its own binding. getLayoutId parses a tag into the
 * id that getDataBinder expects, and convertBrIdToString indexes BR_KEYS by id. Unknown input
 * gives null or 0 rather than an exception, except for a known Impl layout with an unexpected tag.
 */
package android.databinding;

import android.view.View;

import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.databinding.ActivityProfileEditBinding;
import net.evvotec.app.tcapp.databinding.FragmentStickerBinding;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedBindingImpl;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedBindingSw540dpImpl;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedBindingSw600dpImpl;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedBindingSw720dpImpl;
import net.evvotec.app.tcapp.databinding.ItemTopicRelatedChildBindingImpl;
import net.evvotec.app.tcapp.databinding.ItemTopicSearchBinding;

/**
 * The layout-to-binding map that a data binding build would generate, used by DataBindingUtil.
 * A binding layout's root carries the tag "layout/NAME_0", or "layout-sw600dp/NAME_0" and the like
 * in a qualified folder; the folder tells the item_topic_related variants apart.
 */
class DataBinderMapper {

    /** The app's minSdkVersion. */
    static final int TARGET_MIN_SDK = 19;

    /**
     * convertBrIdToString returns BR_KEYS[id], so a name's position is the id it answers to.
     * Putting a name in the middle moves every later name to a new id.
     */
    private static final String[] BR_KEYS = {
            "_all", "address", "channel_image", "cityList", "date", "displayName", "districtList", "epg_image",
            "expand", "female", "firstName", "flag_reminder", "flgGender", "imageUrl", "lastName", "likes",
            "likesText", "male", "month", "namEpgTh", "nam_epg_th", "onair_desc", "postCode", "provinceList",
            "selected", "urlImage", "urlImageEpg", "urlImageProgram", "videoName", "videoUrl", "viewModel",
            "views", "viewsFormatted", "viewsText", "year"};

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // The tag is read up front but checked only for the two layouts with Impl classes; the
        // first three layouts bind whatever tag the root carries.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_profile_edit) {
            return new ActivityProfileEditBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_sticker) {
            return new FragmentStickerBinding(bindingComponent, view);
        } else if (layoutId == R.layout.item_topic_search) {
            return new ItemTopicSearchBinding(bindingComponent, view);
        } else if (layoutId == R.layout.item_topic_related_child) {
            if ("layout/item_topic_related_child_0".equals(tag))
                return new ItemTopicRelatedChildBindingImpl(bindingComponent, view);
            throw new IllegalArgumentException("The tag for item_topic_related_child is invalid. Received: " + tag);
        } else if (layoutId == R.layout.item_topic_related) {
            // Calling equals on the literal keeps a null tag from throwing NullPointerException; a
            // null tag falls through to the exception below instead.
            if ("layout/item_topic_related_0".equals(tag))
                return new ItemTopicRelatedBindingImpl(bindingComponent, view);
            if ("layout-sw540dp/item_topic_related_0".equals(tag))
                return new ItemTopicRelatedBindingSw540dpImpl(bindingComponent, view);
            if ("layout-sw600dp/item_topic_related_0".equals(tag))
                return new ItemTopicRelatedBindingSw600dpImpl(bindingComponent, view);
            if ("layout-sw720dp/item_topic_related_0".equals(tag))
                return new ItemTopicRelatedBindingSw720dpImpl(bindingComponent, view);
            // A tag naming none of the four folders, e.g. "layout-land/item_topic_related_0",
            // fails here rather than binding a view set that doesn't match.
            throw new IllegalArgumentException("The tag for item_topic_related is invalid. Received: " + tag);
        }
        // Layout ids not listed above give null, not an exception.
        return null;
    }

    /**
     * No binding layout here has a merge root, so none binds several root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The layout id of a root tag such as "layout-sw600dp/item_topic_related_0", or 0.
     */
    int getLayoutId(String tag) {
        // A tag without a slash or without the "_0" suffix returns 0 before any substring is
        // taken, so the cut below never runs out of range.
        if (tag == null || !tag.endsWith("_0") || tag.indexOf('/') < 0)
            return 0;
        // Takes the text between the first slash and the two-character suffix, e.g.
        // "layout-sw600dp/item_topic_related_0" gives "item_topic_related". The folder is dropped,
        // so all four variants map to the same id.
        String name = tag.substring(tag.indexOf('/') + 1, tag.length() - 2);
        switch (name) {
            case "activity_profile_edit": return R.layout.activity_profile_edit;
            case "fragment_sticker": return R.layout.fragment_sticker;
            case "item_topic_related": return R.layout.item_topic_related;
            case "item_topic_related_child": return R.layout.item_topic_related_child;
            case "item_topic_search": return R.layout.item_topic_search;
            default: return 0;
        }
    }

    /**
     * The name of a bindable property by its BR id, or null.
     */
    String convertBrIdToString(int id) {
        // An id outside the array returns null instead of throwing ArrayIndexOutOfBoundsException;
        // with 35 entries, id 34 gives "year" and id 35 gives null.
        if (id < 0 || id >= BR_KEYS.length)
            return null;
        return BR_KEYS[id];
    }
}
