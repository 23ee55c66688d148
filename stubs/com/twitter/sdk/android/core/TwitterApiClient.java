// Stand-in for Twitter Kit's API client (com.twitter.sdk.android.core.TwitterApiClient) for one session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final AccountService mAccountService;

    public TwitterApiClient(TwitterSession session) {
        // Twitter Kit's client builds Retrofit services that call the API over the network; this
        // stub offers only the account service.
        mAccountService = new AccountService(session);
    }

    public AccountService getAccountService() {
        return mAccountService;
    }
}
