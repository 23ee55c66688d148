// Stand-in for AQuery's request status (com.androidquery.callback.AjaxStatus): the HTTP code, or
// NETWORK_ERROR when no answer came, the message and the answer's headers.
package com.androidquery.callback;

import okhttp3.Headers;

public class AjaxStatus {
    public static final int NETWORK_ERROR = -101;

    private final int mCode;
    /**
     * The message is kept but cannot be read back here, unlike AQuery's getMessage().
     */
    private final String mMessage;
    private final Headers mHeaders;

    AjaxStatus(int code, String message, Headers headers) {
        mCode = code;
        mMessage = message;
        mHeaders = headers;
    }

    public int getCode() {
        return mCode;
    }

    /** The named header of the answer, or null. */
    public String getHeader(String name) {
        return mHeaders == null ? null : mHeaders.get(name);
    }
}
