/*
 * Dialog fragment that shows an announcement's image with a close icon. When the link starts with
 * http, tapping the image closes the dialog and passes the link to the host activity. newInstance
 * stores the announcement and copies its paths into the arguments, and onCreateDialog builds the
 * window from them. onAttach requires the host to implement OnAnnouncementClickListener, and
 * onDetach drops it.
 */
package net.evvotec.app.tcapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.androidquery.AQuery;

import net.evvotec.app.tcapp.WebAPIs.datamodel.Announcement;

/**
 * Viewing announcement image
 */
public class AnnouncementDialogFragment extends DialogFragment {

    private static final String TAG = "AnnouncementDialog";

    private static final String ARG_URL_IMAGE = "url_image";
    private static final String ARG_URL_LINK = "url_link";

    private AQuery aq;

    private Announcement mAnnouncement;
    private ImageView mImageAnnouncement;
    private ImageView mImageClose;

    private OnAnnouncementClickListener mListener;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment.
     */
    public AnnouncementDialogFragment() {
        // Required empty public constructor
    }

    public static AnnouncementDialogFragment newInstance(@NonNull Announcement announcement) {
        AnnouncementDialogFragment fragment = new AnnouncementDialogFragment();

        // Kept in a field, and its image path and link also in the arguments Bundle, so a
        // recreated fragment can still read them below.
        fragment.mAnnouncement = announcement;
        Bundle args = new Bundle();
        args.putString(ARG_URL_IMAGE, announcement.getUrl_image());
        args.putString(ARG_URL_LINK, announcement.getUrl_link());
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must run before setContentView; with the transparent background, only the
        // layout's own drawing is visible.
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawableResource( R.color.transparent );
        dialog.setCanceledOnTouchOutside( false );
        dialog.setContentView( R.layout.fragment_announcement_dialog );

        int imageWidth = Globals.maxCoverImageWidth(getActivity());

        Bundle args = getArguments();
        // The field wins when set; after recreation it is null, so the arguments supply the
        // values, with an empty string as the last fallback.
        final String imagePath = mAnnouncement != null ? mAnnouncement.getUrl_image()
                : (args != null ? args.getString(ARG_URL_IMAGE, "") : "");
        final String urlLink = mAnnouncement != null ? mAnnouncement.getUrl_link()
                : (args != null ? args.getString(ARG_URL_LINK, "") : "");

        mImageClose = (ImageView) dialog.findViewById( R.id.icon_close_announcement );
        mImageAnnouncement = (ImageView) dialog.findViewById( R.id.image_announcement );

        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! Globals.isActivityValid(getActivity())) return;

                dismiss();
            }
        });

        // A link beginning with http, https included, makes the image clickable; a null, empty or
        // other link leaves no click listener, so taps do nothing.
        if (urlLink != null && urlLink.startsWith("http")) {
            final String linkUrl = urlLink;

            mImageAnnouncement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! Globals.isActivityValid(getActivity())) return;

                    // The dialog closes before the host is told of the link.
                    dismiss();

                    if (mListener != null) {
                        mListener.onAnnouncementClicked(linkUrl);
                    }
                }
            });
        }

        aq = new AQuery( getActivity() );
        // Shows the progress view while loading, with the memory cache on and the file cache off.
        // The image is scaled to imageWidth, falls back to no_images2 and fades in.
        aq.id( mImageAnnouncement )
                .progress(R.id.progress_announcement)
                .image(imagePath, true, false, imageWidth, R.drawable.no_images2, null, AQuery.FADE_IN);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // onAttach runs before onCreateDialog, so the listener is set when the clicks are
            // wired; a host without the interface fails here with a ClassCastException naming it.
            mListener = (OnAnnouncementClickListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " Must implement OnAnnouncementClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so a click after detach finds no listener to call.
        mListener = null;
    }

    public interface OnAnnouncementClickListener {
        void onAnnouncementClicked(String linkUrl);
    }
}
