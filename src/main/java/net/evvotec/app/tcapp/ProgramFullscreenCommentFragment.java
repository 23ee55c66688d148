/*
 * Shows the topic page's comment list full-screen, sharing the CommentAdapter held by the host
 * activity (TopicPageInterface), and sends typed comments through that host. When a new comment
 * arrives while the user has scrolled up, a preview panel shows it instead of jumping; tapping the
 * panel scrolls to the end. The tab comment fragment passed to newInstance decides whether the
 * input panel is hidden; it is held only in a field, so it lasts as long as this instance, which
 * setRetainInstance keeps across configuration changes.
 */
package net.evvotec.app.tcapp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import net.evvotec.app.tcapp.adapter.CommentAdapter;
import net.evvotec.app.tcapp.model.CommentItem;
import net.evvotec.util.Utils;

public class ProgramFullscreenCommentFragment extends Fragment {

    private static final String TAG = "FullscreenComment";

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private TopicPageInterface mListener;
    private AQuery aq;

    // Use to Scroll within Episode Activity
    private RecyclerView mCommentRecyclerView;
    /**
     * showNewCommentItem reads it to find the last visible row.
     */
    private LinearLayoutManager mLinearLayoutManagerComment;

    // References
    private ProgramTabCommentFragment tabCommentFragment;

    // Shadow Panel
    private View shadowComment;
    /**
     * Views of the preview panel, filled by showShadowComment.
     */
    private ImageView imgAvatar;
    private ImageView imgMessage;
    private TextView textMessage;
    private TextView textDuration;

    /**
     * The tab fragment is stored in a field, not in arguments.
     */
    public static ProgramFullscreenCommentFragment newInstance(ProgramTabCommentFragment fragTabComment) {
        ProgramFullscreenCommentFragment fragment = new ProgramFullscreenCommentFragment();
        fragment.tabCommentFragment = fragTabComment;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_fullscreen_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here because getView is available only after onCreateView.
        aq = new AQuery(getView());
        mCommentRecyclerView = (RecyclerView) aq.id(R.id.recycler_view_comment_fullscreen).getView();
        if (mCommentRecyclerView != null) {
            mLinearLayoutManagerComment = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mCommentRecyclerView.setLayoutManager(mLinearLayoutManagerComment);
            mCommentRecyclerView.setHasFixedSize(false);
            // Any scroll hides the preview panel.
            mCommentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    hideShadowComment();
                }
            });

            // ACTION_DOWN asks the host to show the player title; returning false lets the
            // RecyclerView still scroll.
            mCommentRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mListener != null) mListener.showPlayerTitle();
                    }

                    return false;
                }
            });
        }

        shadowComment   = getView().findViewById(R.id.panel_shadow_comment_fullscreen);
        imgAvatar       = (ImageView) getView().findViewById(R.id.image_comment_avatar);
        imgMessage      = (ImageView) getView().findViewById(R.id.image_comment_message);
        textMessage     = (TextView) getView().findViewById(R.id.text_comment_message);
        textDuration    = (TextView) getView().findViewById(R.id.text_comment_duration);

        aq.id(R.id.edit_member_comment_fullscreen)
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        // Sends the text as a text comment; the field is cleared and the keyboard hidden only when
        // the host returns true, and any exception is logged instead of thrown.
        aq.id(R.id.icon_send_fullscreen).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener == null) return;

                try {
                    String message = aq.id(R.id.edit_member_comment_fullscreen).getText().toString();
                    if (mListener.sendCommentMessage(message, CommentItem.COMMENT_TYPE_TEXT)) {
                        aq.id(R.id.edit_member_comment_fullscreen).text("");

                        EditText edit_comment = (EditText) getView()
                                .findViewById(R.id.edit_member_comment_fullscreen);

                        Utils.hideSoftKeyboard(getActivity(), edit_comment.getWindowToken());
                    }
                } catch (Exception ex) {
                    Utils.logError(TAG, ex);
                }
            }
        });

        // The input panel is hidden when there is no tab fragment or its comments are off.
        if (tabCommentFragment == null || tabCommentFragment.isCommentOff()) {
           aq.id(R.id.panel_member_comment_fullscreen).gone();
        }

        // Tapping the preview jumps to the newest comment and hides the panel.
        aq.id(R.id.panel_shadow_comment_fullscreen).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollCommentToLastPosition();
                hideShadowComment();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TopicPageInterface; a failed cast is rethrown with a clearer
            // message.
            mListener = (TopicPageInterface) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException("WARNING: MUST use this fragment with TopicPageActivity!!");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches the host's adapter on each start; mListener is set here because onAttach
        // precedes onStart.
        setupEpisodeCommentAdapter(mListener.getCommentAdapter());
    }

    public void setupEpisodeCommentAdapter(CommentAdapter adapter) {
        if (mListener == null) return;

        if (mCommentRecyclerView != null) {
            mCommentRecyclerView.setAdapter(adapter);
            scrollCommentToLastPosition();
        }
    }

    public void scrollCommentToLastPosition() {
        // Scrolls to index count - 1: with 10 comments, position 9.
        int itemCount = mListener.getCommentAdapter().getItemCount() - 1;
        mCommentRecyclerView.scrollToPosition(itemCount);
    }

    public void hideShadowComment() {
        if (getView() == null) return;
        aq.id(R.id.panel_shadow_comment_fullscreen).gone();
    }

    public void showNewCommentItem(CommentItem item) {
        if (getView() == null) return;
        // Compares the last visible row with count - 2. Example: 10 items gives 8; if row 8 or 9
        // is visible the list follows to 9 and the preview hides, if only up to row 5 is visible
        // the preview shows instead.
        int lastItem = mLinearLayoutManagerComment.findLastVisibleItemPosition();
        int lastComment = mListener.getCommentAdapter().getItemCount() - 2;
        if (lastItem >= lastComment) {
            scrollCommentToLastPosition();
            hideShadowComment();
        } else {
            showShadowComment(item);
        }
    }

    public void showShadowComment(CommentItem item) {
        if (getView() == null) return;
        // Without a photo URI the avatar is the default icon; otherwise AQuery loads it with
        // memory cache on, file cache off, a 96 px target width, the default icon as fallback and
        // a fade-in for network loads.
        if (item.photo_uri == null || item.photo_uri.isEmpty()) {
            aq.id(imgAvatar).image(R.drawable.icon_profile_default);
        } else{
            aq.id(imgAvatar).image(item.photo_uri, true, false, 96,
                    R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        }

        // The body is formatted as HTML and the time always shows the "now" string.
        Spanned html = Globals.formatHtmlCommentMessage(item);
        aq.id(textMessage).text(html).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(textDuration).text(R.string.title_comment_duration_now)
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        // Text comments hide the image view; other types treat message as an image URL, loaded at
        // the thumb size and made visible.
        if (item.message_type == CommentItem.COMMENT_TYPE_TEXT) {
            aq.id(imgMessage).gone();
        } else {
            int thumbImageSize = getResources().getDimensionPixelSize(R.dimen.thumb_image_size);
            aq.id(imgMessage).image(item.message, true, false, thumbImageSize,
                    0, null, AQuery.FADE_IN_NETWORK).visible();
        }

        aq.id(shadowComment).visible();
    }
}
