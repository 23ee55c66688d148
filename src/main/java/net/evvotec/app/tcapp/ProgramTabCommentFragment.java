/*
 * Shows the comment list for one topic and a composer that sends text, sticker or photo comments,
 * using the host activity (a TopicPageInterface) for the adapter, sending and older-comment
 * loading. Auto-scroll is on by default: any vertical user scroll turns it off and starts a
 * countdown timer, and when the countdown ends the flag turns back on. While auto-scroll is off,
 * new comments appear in a shadow preview panel, and tapping that panel jumps to the newest one.
 * The composer holds at most one pending source at a time and sends an image first, then a
 * sticker, then text. After a successful send it clears all three.
 */
package net.evvotec.app.tcapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import net.evvotec.app.jarvis.utils.SimpleTimer;
import net.evvotec.app.tcapp.Sticker.StickerAdapter;
import net.evvotec.app.tcapp.Sticker.StickerFragment;
import net.evvotec.app.tcapp.Sticker.StickerModel;
import net.evvotec.app.tcapp.adapter.CommentAdapter;
import net.evvotec.app.tcapp.model.CommentItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.util.BaseActivity;
import net.evvotec.util.Utils;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Lifecycle order matters: onAttach takes the listener, onCreate decodes the arguments and creates
 * aq, onActivityCreated wires the views, and onStart attaches the adapter, which needs both the
 * listener and the recycler view.
 */
public class ProgramTabCommentFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TabCommentFragment";

    /**
     * Number of timer ticks that must pass after the last user scroll before auto-scroll turns
     * back on.
     */
    private static final int SEC_COMMENT_AUTO_SCROLL = 15;

    private AQuery aq;
    private TopicPageInterface mListener;
    private FeedItem mTopicItem;
    private boolean bShowKeyboardAddComment;
    /**
     * Stored even when no view exists yet; onActivityCreated reapplies it through setCommentOff
     * once the member panel has been found.
     */
    private boolean commentOff = false;

    private LinearLayoutManager mLinearLayoutManagerComment;
    private RecyclerView mCommentRecyclerView;
    private View shadowComment;

    private ImageView imgAvatar;
    private ImageView imgMessage;
    private TextView textMessage, textDuration;

    private View panelMemberComment;
    private EditText mEditTextComment;
    private StickerFragment chatStickerFragment;

    private ImageView chatImageView;
    private View chatStickerFragmentContainer;
    /**
     * Non-null means a picked photo is waiting to be sent; while set, the edit text is hidden and
     * the preview image is shown instead.
     */
    private File chatImageFile;

    /**
     * Refreshed from the listener each time an adapter is attached.
     */
    private long mCurrentVideoId = 0;
    /**
     * True means each new comment is scrolled into view; false means it is shown in the shadow
     * preview instead.
     */
    private boolean mCommentAutoScroll = true;
    /**
     * Remaining countdown ticks while auto-scroll is off; the timer decrements it.
     */
    private int mCountCommentAutoScroll = 0;

    public ProgramTabCommentFragment() {
        // Required empty public constructor
    }

    /**
     * The FeedItem travels as Gson JSON under EXTRA_TOPIC_OBJECT, so onCreate can rebuild it from
     * the arguments whenever the fragment is recreated.
     */
    public static ProgramTabCommentFragment newInstance(FeedItem item, boolean showKeyboard) {
        ProgramTabCommentFragment fragment = new ProgramTabCommentFragment();
        Bundle args = new Bundle();

        final Gson gson = new Gson();
        args.putString("EXTRA_TOPIC_OBJECT", gson.toJson(item, FeedItem.class));
        args.putBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If decoding throws, the error is only logged: mTopicItem stays null and
            // bShowKeyboardAddComment keeps its default of false.
            try {
                final Gson gson = new Gson();
                mTopicItem = gson.fromJson(getArguments().getString("EXTRA_TOPIC_OBJECT"), FeedItem.class);
                bShowKeyboardAddComment = getArguments().getBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            } catch (Exception e) {
                Utils.logError(TAG, e);
            }
        }

        // Created here because onActivityCreated and setCommentOff use aq for all their view
        // lookups.
        aq = new AQuery(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_tab_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLinearLayoutManagerComment = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mCommentRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_comment);
        mCommentRecyclerView.setLayoutManager(mLinearLayoutManagerComment);
        mCommentRecyclerView.setHasFixedSize(false);
        // Scroll-state changes are passed through unchanged; only onScrolled affects auto-scroll.
        mCommentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // user scroll (finger swipped)
                if (dy != 0) {
                    // Each nonzero movement restarts the countdown, so auto-scroll stays off as
                    // long as the user keeps swiping.
                    setAutoScrollDisable();
                }
            }
        });

        aq.id(R.id.msgCommentOffTextView).typeface(MyApplication.FONT_MAIN_REGULAR);
        mCommentRecyclerView.setNestedScrollingEnabled(false);

        shadowComment = getView().findViewById(R.id.panel_shadow_comment);

        imgAvatar = (ImageView) getView().findViewById(R.id.image_comment_avatar);
        imgMessage = (ImageView) getView().findViewById(R.id.image_comment_message);
        textMessage = (TextView) getView().findViewById(R.id.text_comment_message);
        textDuration = (TextView) getView().findViewById(R.id.text_comment_duration);

        // set scroll shadow comment
        aq.id(R.id.panel_shadow_comment).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the preview turns auto-scroll on, jumps to the last new comment and
                // hides the preview.
                setAutoScrollEnable();
            }
        });

        aq.id(R.id.edit_member_comment).typeface(MyApplication.FONT_MAIN_REGULAR);
        chatImageView = (ImageView) getView().findViewById(R.id.chat_image);
        chatImageView.setOnClickListener(this);

        // assign sticker fragment + popup
        chatStickerFragmentContainer = getView().findViewById(R.id.stickerFragmentContainer);
        // Runs pending child transactions first so the sticker fragment declared in the layout can
        // be found; setCallback is called on the result directly, so the layout must provide
        // R.id.stickerFragment.
        chatStickerFragment = (StickerFragment) findFragmentByResID(R.id.stickerFragment);
        chatStickerFragment.setCallback(new StickerAdapter.StickerClickCallback() {
            @Override
            public void onStickerClick(StickerModel stickerModel, boolean confirmed) {
                // A confirmed sticker is sent at once. An unconfirmed selection only counts as
                // pending content, so the send button is recomputed and appears.
                if (confirmed) {
                    // SEND message with sticker image url
                    SendCommentMessage(stickerModel.getImageUrl(), CommentItem.COMMENT_TYPE_STICKER);
                } else {
                    toggleSendButtonVisibility();
                }
            }
        });

        // hide send button
        aq.id(R.id.icon_send).gone();

        panelMemberComment = aq.id(R.id.panel_member_comment).getView();
        // Applies the stored commentOff now that panelMemberComment exists; calls made before this
        // point only stored the flag.
        setCommentOff(commentOff);

        mEditTextComment = aq.id(R.id.edit_member_comment).getEditText();
        mEditTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (chatStickerFragmentContainer.getVisibility() == View.VISIBLE) {
                    // if text changed when sticker panel visible, means user select text message as intent send chance
                    chatStickerFragment.setSelectedSticker(null);
                    toggleStickerContainerVisibility();
                }

                // Runs on every edit, so the send button appears as soon as text is typed and
                // disappears when the text is emptied.
                toggleSendButtonVisibility();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        aq.id(R.id.icon_send).clicked(this);
        aq.id(R.id.icon_camera).clicked(this);
        aq.id(R.id.icon_sticker).clicked(this);

        if (bShowKeyboardAddComment) {
            // Posted on the edit text's own queue with a 500 ms delay, so the keyboard opens on
            // the UI thread after this setup has returned.
            mEditTextComment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showSoftKeyboard(mEditTextComment);
                }
            }, 500);
        }

        // SwipeRefreshLayout
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        if (mCommentRecyclerView != null && swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Older comments are requested only while the adapter holds fewer items than
                    // the total. For example, 40 of 40 just stops the spinner, while 20 of 40
                    // calls getOlderComment. The spinner is stopped right after the request is
                    // made, not when its results arrive.
                    if (mListener.getCommentAdapter().getItemCount() >= mListener.getCommentAdapter().getTotalCount()) {
                        swipeContainer.setRefreshing(false);
                        return;
                    }

                    mListener.getOlderComment();
                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement TopicPageInterface; otherwise attaching fails with
            // a ClassCastException carrying this message.
            mListener = (TopicPageInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("WARNING: MUST use this fragment with TopicPageActivity!!");
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach; setupEpisodeCommentAdapter and SendCommentMessage check for null and
        // do nothing without it.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is reattached on every start, so the list is bound again after the fragment
        // returns from the background.
        setupEpisodeCommentAdapter(mListener.getCommentAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the keyboard, then launches the camera through the host activity, which this
            // cast requires to be a BaseActivity.
            case R.id.icon_camera:
                Utils.hideSoftKeyboard(getActivity(), mEditTextComment.getWindowToken());
                CameraController.launchCamera((BaseActivity) getActivity());
                break;

            case R.id.icon_send:
                // Send priority is a pending image, then a selected sticker, then the text. For an
                // image, the message is sent only from the upload callback, using the URL the
                // upload returns rather than the local file path.
                if (chatImageFile != null) {
                    // Sending an image
                    Globals.uploadImageToFirebase(getActivity(), chatImageFile.getPath(), null, 500,
                            "chat",
                            new Globals.UploadCallback() {
                                @Override
                                public void uploadCompleted(String imageFullUrl) {
                                    // SEND message + media url
                                    SendCommentMessage(imageFullUrl, CommentItem.COMMENT_TYPE_UPLOADED_PHOTO);
                                }
                            });
                } else if (chatStickerFragment.getSelectedSticker() != null) {
                    // Sending a sticker
                    SendCommentMessage(chatStickerFragment.getSelectedSticker().getImageUrl(), CommentItem.COMMENT_TYPE_STICKER);
                } else {
                    // Sending a text message
                    SendCommentMessage(mEditTextComment.getText().toString(), CommentItem.COMMENT_TYPE_TEXT);
                }
                break;

            case R.id.icon_sticker:
                Utils.hideSoftKeyboard(getActivity(), mEditTextComment.getWindowToken());
                toggleStickerContainerVisibility();
                break;

            case R.id.chat_image:
                // Asks for confirmation; OK discards the pending photo and brings the edit text
                // back.
                Globals.showMessageOKCancel(getContext(), R.string.delete_picture, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateImageFile(null);
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "REQ: " + requestCode + " , RESULT: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage decodes the result; the first picked file is rotated according to its EXIF
        // orientation and becomes the pending image. Picker errors are ignored, so the composer is
        // left as it was.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {

                // rotate image by EXIF tag
                Utils.rotateImageExif(imageFiles.get(0));
                updateImageFile(imageFiles.get(0));
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }
        });
    }

    /**
     * Handle backpress key.
     *
     * @return true if keypressed is consumed, otherwise false
     */
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        // Once the activity is no longer valid, every key is consumed so nothing else reacts to
        // it.
        if (!Globals.isActivityValid(getActivity())) {
            return true;    // consume key because activity already finished
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled in layers: first an open sticker popup is dismissed, then the
                // sticker panel is closed, then a pending photo is discarded. Only when none of
                // these applies is false returned, so the activity handles it.
                if (chatStickerFragmentContainer != null && chatStickerFragmentContainer.getVisibility() != View.GONE) {
                    // return true if popup sticker is showing, otherwise hide sticker container
                    if (chatStickerFragment.dismissPopUpSticker()) {
                        return true;
                    } else {
                        toggleStickerContainerVisibility();
                        return true;
                    }
                } else if (chatImageFile != null) {
                    updateImageFile(null);
                    return true;    // consume key event
                }
        }

        return false;
    }

    /**
     * Returns silently when the listener, the recycler view or the adapter is missing. For
     * example, a call made before onActivityCreated finds no recycler view, and the adapter is
     * bound later from onStart.
     */
    public void setupEpisodeCommentAdapter(CommentAdapter adapter) {
        if (mListener == null || mCommentRecyclerView == null || adapter == null) {
            return;
        }

        mCurrentVideoId = mListener.getCurrentVideoId();
        mCommentRecyclerView.setAdapter(adapter);
    }

    /**
     * Position of the latest comment passed to addNewCommentItem; setAutoScrollEnable scrolls
     * here. It is 0 until the first new comment arrives.
     */
    private int newCommentPosition = 0;

    /**
     * Does not stop a running countdown; the timer's next tick finds the counter at or below zero,
     * sets the flag again and stops itself.
     */
    void setAutoScrollEnable() {
        mCountCommentAutoScroll = 0;
        mCommentAutoScroll = true;

        if (mCommentRecyclerView != null) {
            mCommentRecyclerView.scrollToPosition(newCommentPosition);
        }

        if (shadowComment != null)
            shadowComment.setVisibility(View.INVISIBLE);
    }

    void setAutoScrollDisable() {
        mCommentAutoScroll = false;
        // The counter is reset to the full count, and the timer is stopped and restarted, so the
        // countdown always starts fresh from the latest scroll.
        mCountCommentAutoScroll = SEC_COMMENT_AUTO_SCROLL;

        CommentAutoScrollTimer.stop();
        CommentAutoScrollTimer.start(1000); // 1 sec to update count timer (auto scroll)
    }

    public boolean isAutoScrollEnable() {
        return mCommentAutoScroll;
    }

    /**
     * With auto-scroll on (and a recycler view present), the list jumps to the new comment and the
     * preview is hidden; otherwise the comment is shown in the preview panel.
     */
    public void addNewCommentItem(int position, CommentItem newItem) {
        newCommentPosition = position;

        if (isAutoScrollEnable() && mCommentRecyclerView != null) {
            mCommentRecyclerView.scrollToPosition(newCommentPosition);
            hideShadowComment();
        } else {
            showShadowComment(newItem);
        }
    }

    /**
     * Comment endless auto scroll while user not swip comment panel
     */
    final SimpleTimer CommentAutoScrollTimer = new SimpleTimer() {
        @Override
        public void onTimer() {
            mCountCommentAutoScroll--;

            if (mCountCommentAutoScroll <= 0) {
                mCommentAutoScroll = true;
                // stop auto scroll
                stop();
            }
        }
    };

    /**
     * Set chat image file for sending later
     * @param imageFile
     */
    private void updateImageFile(File imageFile) {
        // A null file restores the edit text and clears the preview; a non-null file hides the
        // edit text and shows the preview. View errors are logged, and the send button is
        // recomputed in both cases.
        chatImageFile = imageFile;

        try {
            if (chatImageFile == null) {
                mEditTextComment.setVisibility(View.VISIBLE);
                chatImageView.setVisibility(View.GONE);
                chatImageView.setImageDrawable(null);
            } else {
                mEditTextComment.setVisibility(View.GONE);
                chatImageView.setVisibility(View.VISIBLE);
                chatImageView.setImageURI(Uri.fromFile(chatImageFile));
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        toggleSendButtonVisibility();
    }

    private void toggleSendButtonVisibility() {
        try {
            // The button is hidden only when all three sources are empty. For example, empty text
            // with no image and a selected sticker gives false, so the button shows.
            boolean isHideSendButton = TextUtils.isEmpty(mEditTextComment.getText().toString())
                    && chatImageFile == null
                    && chatStickerFragment.getSelectedSticker() == null;
            aq.id(R.id.icon_send).visibility(isHideSendButton ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    private void toggleStickerContainerVisibility() {
        // Flips the panel between VISIBLE and GONE; closing it also drops the selected sticker, so
        // a sticker chosen but not sent is never sent later.
        chatStickerFragmentContainer.setVisibility(chatStickerFragmentContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // remove all selected stickers (if exists) if sticker container closed
        if (chatStickerFragmentContainer.getVisibility() == View.GONE) {
            chatStickerFragment.setSelectedSticker(null);
            toggleSendButtonVisibility();
        }
    }

    /**
     * Resets the image first, then the sticker and the text. setText fires the TextWatcher, which
     * also closes an open sticker panel.
     */
    public void clearSendingSource() {
        // clear image file
        updateImageFile(null);

        try {
            chatStickerFragment.setSelectedSticker(null);
            mEditTextComment.setText("");
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        toggleSendButtonVisibility();
    }

    /**
     * Returns false without a listener. On success it turns auto-scroll back on, hides the
     * keyboard and clears the composer; on failure the composer keeps its content.
     */
    public boolean SendCommentMessage(String chatText, int messageType) {
        if (mListener == null) {
            return false;
        }

        boolean success = mListener.sendCommentMessage(chatText, messageType);
        if (success) {
            // reset auto scroll
            setAutoScrollEnable();

            try {
                Utils.hideSoftKeyboard(getActivity(), mEditTextComment.getWindowToken());
            } catch (Exception e) {
                Utils.logError(TAG, e);
            }

            clearSendingSource();
        }

        return success;
    }

    public void hideShadowComment() {
        // INVISIBLE rather than GONE, so the preview keeps its layout space.
        shadowComment.setVisibility(View.INVISIBLE);
    }

    public void showShadowComment(CommentItem item) {
        // Returns early once the view is gone, because everything below changes views inside it.
        if (getView() == null) {
            return;
        }

        // show profile avatar
        if (item.photo_uri != null && !item.photo_uri.isEmpty()) {
            // The avatar is loaded at a target width of 96 with the default profile icon as
            // fallback; an empty or null photo_uri shows the default icon directly.
            aq.id(imgAvatar).image(item.photo_uri, true, false, 96,
                    R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        } else {
            aq.id(imgAvatar).image(R.drawable.icon_profile_default);
        }

        Spanned htmlSpanned = Globals.formatHtmlCommentMessage(item);
        aq.id(textMessage).text(htmlSpanned).typeface(MyApplication.FONT_MAIN_REGULAR);
        // The time label is always the fixed "now" string, because the preview only ever shows a
        // comment that has just arrived.
        aq.id(textDuration).text(R.string.title_comment_duration_now).typeface(MyApplication.FONT_MAIN_REGULAR);

        // show image for "Photo" and "Sticker"
        if (item.message_type != CommentItem.COMMENT_TYPE_TEXT) {

            int newWidth = (int) getResources().getDimension(R.dimen.thumb_image_size);
            Glide.with(this)
                    .load(item.message)
                    .override(newWidth, newWidth)
                    .into(imgMessage);
        } else {
            // text comment: drop any earlier image request and clear the view
            Glide.with(this).load((String) null).into(imgMessage);
        }

        shadowComment.setVisibility(View.VISIBLE);
    }

    /**
     * Runs any pending child transactions first and ignores errors from doing so; returns null
     * when no fragment uses that id.
     */
    public Fragment findFragmentByResID(int resId) {
        FragmentManager fragmentManager = getChildFragmentManager();

        // executePendingTransactions() makes a just added/removed/replaced fragment findable immediately
        try {
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }

        return fragmentManager.findFragmentById(resId);
    }

    /**
     * Inform user that Please Login/Signup before perform that action
     */
    public void showConfirmLogin() {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog first, then opens the login screen from the current
                // activity.
                dialog.dismiss();
                Globals.startLoginActivity(getActivity());
            }
        };

        try {
            String msgPleaseLogin = getString(R.string.msg_please_login);
            FragmentActivity activity = getActivity();

            // Nothing is shown once the fragment is detached; the string is read before this
            // check.
            if (!isAdded() || activity == null) {
                return;
            }

            Utils.showConfirmDialog(activity,
                    R.drawable.icon_menu_profile2,
                    R.string.dialog_title_login,
                    msgPleaseLogin,
                    dialogListener);
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    public void showSnackbar(int resIdText, int duration) {
        Utils.getSnackbar(getActivity(), resIdText, duration, Snackbar.LENGTH_LONG, null).show();
    }

    public boolean isCommentOff() {
        return commentOff;
    }

    public void setCommentOff(boolean commentOff) {

        // The flag is stored first, inside the try, so if aq is not set yet the swallowed
        // exception still leaves the value for onActivityCreated to reapply.
        try {
            this.commentOff = commentOff;
            int commentOffVisibility = commentOff ? View.GONE : View.VISIBLE;

            if (panelMemberComment != null)
                panelMemberComment.setVisibility(commentOffVisibility);

            // Turning comments on hides the comment-off message panel; turning them off leaves
            // that panel as it is.
            if (this.commentOff == false) {
                aq.id(R.id.msgCommentOffPanel).gone();
            }
        } catch (Exception e) {
        }
    }

}
