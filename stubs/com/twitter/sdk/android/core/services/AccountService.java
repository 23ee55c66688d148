// Stand-in for Twitter Kit's account service (com.twitter.sdk.android.core.services.AccountService).
// verifyCredentials answers on the main thread with the session's user while that session is the
// active one (its id and name; no e-mail is shared), else with HTTP 401, as the real service does
// for a token that is no longer valid.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {
    private final TwitterSession mSession;

    public AccountService(TwitterSession session) {
        mSession = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        // All three flags are ignored here; Twitter Kit sends them as query parameters, and
        // include_email can make the real reply carry the user's e-mail.
        return new VerifyCall();
    }

    private Response<User> answer() {
        if (mSession == null || mSession != TwitterCore.getInstance().getSessionManager().getActiveSession()) {
            return Response.error(401, ResponseBody.create(MediaType.parse("application/json"),
                    "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
        }
        String name = mSession.getUserName();
        User user = new User(mSession.getUserId(), name, name, null,
                null, 0, 0, null, null, null, null, null, null, 0);
        return Response.success(user);
    }

    private final class VerifyCall implements Call<User> {
        private boolean mExecuted;
        private boolean mCanceled;

        @Override
        public synchronized Response<User> execute() throws IOException {
            if (mExecuted) throw new IllegalStateException("Already executed.");
            mExecuted = true;
            if (mCanceled) throw new IOException("Canceled");
            return answer();
        }

        @Override
        public void enqueue(final Callback<User> callback) {
            synchronized (this) {
                if (mExecuted) throw new IllegalStateException("Already executed.");
                mExecuted = true;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCanceled) callback.onFailure(VerifyCall.this, new IOException("Canceled"));
                    else callback.onResponse(VerifyCall.this, answer());
                }
            });
        }

        @Override
        public synchronized boolean isExecuted() {
            return mExecuted;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }
    }
}
