// Stand-in for Twitter Kit's login button (com.twitter.sdk.android.core.identity.TwitterLoginButton):
// a sign-in service, not rebuilt. A click signs in at once as a stand-in user, makes that session
// the active one and hands it to the callback; there is no authorisation screen, so
// onActivityResult has nothing to do.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button implements View.OnClickListener {
    private Callback<TwitterSession> mCallback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
        super.setOnClickListener(this);
    }

    public Callback<TwitterSession> getCallback() {
        return mCallback;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) throw new IllegalArgumentException("Callback cannot be null");
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        }
        TwitterCore core;
        // Twitter Kit checks TwitterCore when the button is built and disables the button if
        // Twitter is not initialised; this stub leaves it enabled and reports the error to failure
        // on each click.
        try {
            core = TwitterCore.getInstance();
        } catch (IllegalStateException e) {
            mCallback.failure(new TwitterException(e.getMessage()));
            return;
        }
        long userId = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L);
        TwitterSession session = new TwitterSession(new TwitterAuthToken(UUID.randomUUID().toString(),
                UUID.randomUUID().toString()), userId, "user" + userId);
        core.getSessionManager().setActiveSession(session);
        mCallback.success(new Result<>(session, null));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
