/*
 * Mirrors a Firebase comment list into a RecyclerView. setDatabaseReference attaches two
 * listeners: a value listener that counts all children, and a live child listener on the newest
 * comments by "ts". Child events then append, replace or remove rows in the parallel lists
 * mComments and mCommentIds, matched by snapshot key. getOldComment widens the window by one page
 * with a one-shot read, rebuilds both lists from it, and re-attaches the live listener at the
 * wider limit. getOldComment does nothing until setDatabaseReference has run. Binding shows
 * avatar, formatted message, relative time and an optional image, and clicks and additions are
 * reported through the two listener interfaces.
 */
package net.evvotec.app.tcapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.model.CommentItem;
import net.evvotec.util.Utils;

public class CommentAdapter  extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private static final String TAG = "CommentAdapter";

    /**
     * Target width in pixels passed to AQuery when loading a commenter's avatar.
     */
    private static final int MAX_AVATAR_SIZE = 96;

    /**
     * Page size, used both as the initial live window and as the step each getOldComment call
     * adds, so the window goes 10, 20, 30 and so on.
     */
    private static final int COUNT_FETCH_COMMENT = 10;

    // =====================================================================================
    // HOLDER CLASS
    // =====================================================================================
    public static class CommentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected RelativeLayout container;
        protected ImageView imgAvatar;
        protected ImageView imgMessage;
        protected TextView textMessage;
        protected TextView textDuration;
        protected OnCommentItemClickListener listener;

        /**
         * Looks the row views up once per holder and routes container clicks through onClick
         * below.
         */
        CommentViewHolder(View v) {
            super(v);

            container = (RelativeLayout) v.findViewById(R.id.comment_container);
            imgAvatar = (ImageView) v.findViewById(R.id.image_comment_avatar);
            imgMessage = (ImageView) v.findViewById(R.id.image_comment_message);
            textMessage = (TextView) v.findViewById(R.id.text_comment_message);
            textDuration = (TextView) v.findViewById(R.id.text_comment_duration);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            if (listener != null) {
                // The listener is assigned on every bind, so a click reports the row's current
                // layout position to whichever listener the adapter held at that bind.
                listener.onCommentItemClick(v, getLayoutPosition());
            }
        }
    }

    // =====================================================================================
    // ADAPTER CLASS
    // =====================================================================================
    private Context context;
    /**
     * Parallel to mCommentIds: index i of each list refers to the same comment, which is why every
     * add, remove and clear below touches both lists together.
     */
    private List<net.evvotec.app.tcapp.model.CommentItem> mComments;
    private AQuery aq;
    /**
     * Chooses the row layout when holders are created and hides the "click read older" label on
     * row 0.
     */
    private boolean bFullScreen = false;
    /**
     * Set once the loaded count reaches the total or an older-comment fetch returns fewer than
     * requested; it is set back to false only when the reference is switched.
     */
    private boolean bAllCommentFetched = false;

    public CommentAdapter(Context context) {
        this.context = context;
        mComments = new ArrayList<>();
        this.bFullScreen = false;
        aq = new AQuery(this.context);
    }

    public CommentAdapter(Context context, boolean bFullScreen) {
        this.context = context;
        mComments = new ArrayList<>();
        this.bFullScreen = bFullScreen;
        aq = new AQuery(this.context);
    }

    public void setFullScreen(boolean bFullScreen) {
        this.bFullScreen = bFullScreen;
    }

    private DatabaseReference mDatabaseReference;
    /**
     * Snapshot keys of the loaded comments, kept in the same order as mComments; used to drop
     * duplicate adds and to find the row for changes and removals.
     */
    private List<String> mCommentIds = new ArrayList<>();

    /**
     * Current size of the live and one-shot query windows; grows by COUNT_FETCH_COMMENT per
     * getOldComment call and is reset in setDatabaseReference.
     */
    private int limitToLast = COUNT_FETCH_COMMENT;
    /**
     * Child count of the whole reference, written by mTotalCountListener; stays 0 until the first
     * read arrives.
     */
    private int mTotalComment = 0;
    private ValueEventListener mTotalCountListener;

    /**
     * Needs a non-null ref. Any previous reference has both listeners detached and the rows
     * emptied before the new listeners go on, so events from the old location can't add rows to
     * the new list.
     */
    public void setDatabaseReference(DatabaseReference ref) {

        // clear content
        if (mDatabaseReference != null) {
            this.mDatabaseReference.removeEventListener(mChildEventListener);
            this.mDatabaseReference.removeEventListener(mTotalCountListener);
            this.mComments.clear();
            this.mCommentIds.clear();
            this.notifyDataSetChanged();
            Log.d(TAG, "setDatabaseReference clear");
        }

        // This value listener is removed when the reference is switched or cleared.
        mTotalCountListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // Counts every child under the reference, not just the loaded window; with 25
                    // comments and a window of 10, this is 25 and row 0 keeps the older-comments
                    // label.
                    mTotalComment = (int) snapshot.getChildrenCount();
                }
                catch (Exception e) {
                    Utils.logError(TAG, e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        };
        ref.addValueEventListener(mTotalCountListener);

        // set current ref
        this.mDatabaseReference = ref;
        // start the new reference with the default window
        limitToLast = COUNT_FETCH_COMMENT;
        bAllCommentFetched = false;
        // With limitToLast on "ts", this yields the newest limitToLast comments; Firebase fires
        // onChildAdded for each existing match in query order, then once for each new comment.
        this.mDatabaseReference.orderByChild("ts").limitToLast(limitToLast).addChildEventListener(mChildEventListener);
        Log.d(TAG, "setDatabaseReference " + ref.getKey());
    }

    /**
     * Detaches and empties the same way as setDatabaseReference but keeps mDatabaseReference and
     * attaches nothing new.
     */
    public void clearDatabaseReference() {

        // clear content
        if (mDatabaseReference != null) {
            mDatabaseReference.removeEventListener(mChildEventListener);
            mDatabaseReference.removeEventListener(mTotalCountListener);
            mComments.clear();
            mCommentIds.clear();
            this.notifyDataSetChanged();
            Log.d(TAG, "setDatabaseReference clear");
        }

    }

    /**
     * Replaces the list object itself, so later child events add to and edit the caller's list.
     */
    public void setData(List<net.evvotec.app.tcapp.model.CommentItem> data) {
        this.mComments = data;
        this.notifyDataSetChanged();
    }

    /**
     * Widens the window by one page and reloads; for example a window of 10 becomes 20.
     */
    public void getOldComment() {
        if (mDatabaseReference == null) {
            return;
        }

        limitToLast = limitToLast + COUNT_FETCH_COMMENT;
        // One-shot read ordered by "dtm_cre", a different key from the live query's "ts"; the
        // result is handled by mValueEventListenerGetOlderComment.
        mDatabaseReference.orderByChild("dtm_cre").limitToLast(limitToLast).addListenerForSingleValueEvent(mValueEventListenerGetOlderComment);
    }

    public int getTotalCount() {
        return mTotalComment;
    }

    @Override
    public int getItemCount() {
        return (mComments == null) ? 0 : mComments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        if (mComments == null)
            return;

        net.evvotec.app.tcapp.model.CommentItem comment = mComments.get(position);
        if (comment == null)
            return;

        // mTotalComment comes from an asynchronous read and stays 0 until it arrives, so only a
        // known total can mark everything fetched.
        if (mTotalComment > 0 && mComments.size() >= mTotalComment) {
            bAllCommentFetched = true;
        }

        // add to holder
        String timeSpan = "";
        try {
            // The timestamp is read as epoch milliseconds; if this throws, timeSpan stays an empty
            // string.
            Date createdTime = new Date(comment.getTimestampLong());
            timeSpan = Utils.getTimeSpanText(createdTime, false);
        }
        catch(Exception ex) {
            Log.e(TAG, "onBindViewHolder " + ex.getMessage());
        }

        // first comment offers to read older comments
        if (position == 0 && bAllCommentFetched == false && bFullScreen == false) {
            // Overrides the time text, and only on row 0.
            timeSpan = "click read older";
        }

        // watch for click event
        holder.listener = mItemClickListener;

        // Points the shared AQuery at this row's container so the id lookups below resolve inside
        // this row.
        aq.recycle(holder.container);
        // Stores the CommentItem on the container under a keyed tag, so code holding only the view
        // can recover the comment.
        aq.id(holder.container).tag(R.string.tag_id_comment_item, comment);

        // image url
        if (comment.photo_uri != null && !comment.photo_uri.isEmpty()) {
            // Memory cache on, file cache off, scaled to MAX_AVATAR_SIZE, with the default profile
            // icon as fallback.
            aq.id(holder.imgAvatar).image(comment.photo_uri, true, false, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        } else {
            aq.id(holder.imgAvatar).image(R.drawable.icon_profile_default);
        }

        try {
            Spanned htmlComment = Globals.formatHtmlCommentMessage(comment);
            aq.id(holder.textMessage).text(htmlComment).typeface(MyApplication.FONT_MAIN_REGULAR);
        }
        catch (Exception ex) {
            Log.e(TAG, "onBindViewHolder " + ex.getMessage());
        }

        aq.id(holder.textDuration).text(timeSpan).typeface(MyApplication.FONT_MAIN_REGULAR);

        // Text comments hide the image view; for any other type, message is loaded by Glide as an
        // image source, square at thumb_image_size.
        if (comment.message_type == CommentItem.COMMENT_TYPE_TEXT) {
            holder.imgMessage.setVisibility(View.GONE);
        } else {
            int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumb_image_size);
            Glide.with(context)
                    .load(comment.message)
                    .override(thumbSize, thumbSize)
                    .fitCenter()
                    .into(holder.imgMessage);
            holder.imgMessage.setVisibility(View.VISIBLE);
        }

        // An empty or null message hides avatar, image, text and time together.
        if (comment.message == null || comment.message.isEmpty()) {
            aq.id(holder.imgAvatar).gone();
            aq.id(holder.imgMessage).gone();
            aq.id(holder.textMessage).gone();
            aq.id(holder.textDuration).gone();
        }

    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is fixed when the holder is created, so later setFullScreen calls affect only
        // holders created afterwards.
        final int rowLayout = bFullScreen ? R.layout.view_topic_comment_fullscreen_item :  R.layout.view_topic_comment_item;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);
        CommentViewHolder vh = new CommentViewHolder(v);
        return vh;
    }

    // =====================================================================================
    // HANDLE ITEM CLICK
    // =====================================================================================
    public interface OnCommentItemClickListener {
        public void onCommentItemClick(View view, int position);
    }

    private OnCommentItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnCommentItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    // =====================================================================================
    // SUPPORTING METHODS FOR FIREBASE DATABASE
    // =====================================================================================
    private ChildEventListener mChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            net.evvotec.app.tcapp.model.CommentItem comment = new net.evvotec.app.tcapp.model.CommentItem(dataSnapshot.getValue()); // firebase

            // a re-attached live query reports rows that are already loaded
            if (mCommentIds.contains(dataSnapshot.getKey())) {
                return;
            }
            // The key is recorded before the row, keeping both lists the same length.
            mCommentIds.add(dataSnapshot.getKey());
            mComments.add(comment);

            // Holds at most 100 rows by dropping the oldest from the head; adding a 101st row
            // removes index 0 once, and the new row is then announced at index 99.
            while (mComments.size() > 100){
                mCommentIds.remove(0);
                mComments.remove(0);
                CommentAdapter.this.notifyItemRemoved(0);
            }

            // Uses the index after trimming, so the new row is always reported as the last
            // position.
            CommentAdapter.this.notifyItemInserted(mComments.size()-1);
            if (mItemAddedListener != null) {
                mItemAddedListener.onCommentItemAdded(mComments.size()-1, comment);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            net.evvotec.app.tcapp.model.CommentItem newComment = new net.evvotec.app.tcapp.model.CommentItem(dataSnapshot.getValue());   // firebase
            String commentKey = dataSnapshot.getKey();

            // Returns -1 for keys not in the list, such as comments already trimmed from the head.
            int commentIndex = mCommentIds.indexOf(commentKey);
            if (commentIndex > -1) {
                // Replace with the new data
                mComments.set(commentIndex, newComment);

                // Update the RecyclerView
                CommentAdapter.this.notifyItemChanged(commentIndex);
            } else {
                Log.w(TAG, "onChildChanged:unknown_child:" + commentKey);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            String commentKey = dataSnapshot.getKey();

            int commentIndex = mCommentIds.indexOf(commentKey);
            if (commentIndex > -1) {
                // Remove data from the list
                mCommentIds.remove(commentIndex);
                mComments.remove(commentIndex);

                // Update the RecyclerView
                CommentAdapter.this.notifyItemRemoved(commentIndex);
            } else {
                Log.w(TAG, "onChildRemoved:unknown_child:" + commentKey);
            }
        }

        // Order changes are ignored; rows keep their current position.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "postComments:onCancelled", databaseError.toException());
            // Also tells the user, since loading stops once the listener is cancelled.
            Toast.makeText(context, "Failed to load comments.", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the widened one-shot read from getOldComment by replacing both lists with its
     * result.
     */
    private ValueEventListener mValueEventListenerGetOlderComment = new ValueEventListener() {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            // get serialized in single thread
            Handler handler = new Handler();
            // The Handler binds to the calling thread's looper, so the rebuild runs as a later
            // message on that thread, after this callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // clear and rebind all items
                        mComments.clear();
                        mCommentIds.clear();

                        // Fewer children than requested means the oldest comment has been reached;
                        // for example, a window of 20 that returns 15.
                        if (dataSnapshot.getChildrenCount() < limitToLast) {
                            bAllCommentFetched = true;
                        }

                        // bindings all items from server
                        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                            // Rows are added in the snapshot's "dtm_cre" order.
                            net.evvotec.app.tcapp.model.CommentItem comment = new net.evvotec.app.tcapp.model.CommentItem(messageSnapshot.getValue());

                            mCommentIds.add(messageSnapshot.getKey());
                            mComments.add(comment);
                        }

                        // refresh view
                        CommentAdapter.this.notifyDataSetChanged();

                        // widen the live window to match, so loaded rows stay when it slides
                        mDatabaseReference.removeEventListener(mChildEventListener);
                        // The re-attached query fires onChildAdded for rows already loaded; the
                        // key check there skips them, so only keys missing from this result are
                        // appended.
                        mDatabaseReference.orderByChild("ts").limitToLast(limitToLast).addChildEventListener(mChildEventListener);

                    }
                    catch (Exception ex) {
                        Utils.logError(TAG, ex);
                    }
                }
            });
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, databaseError.getMessage());
       }
    };

    // =====================================================================================
    // NEW ITEM ADDED TO COMMENT
    // =====================================================================================
    public interface OnCommentItemAddedListener {
        /**
         * Called after a live add, with the row's final index and the new comment.
         */
        public void onCommentItemAdded(int position, net.evvotec.app.tcapp.model.CommentItem item);
    }

    private OnCommentItemAddedListener mItemAddedListener;

    public void setOnItemAddedListener(final OnCommentItemAddedListener listener) {
        this.mItemAddedListener = listener;
    }

}
