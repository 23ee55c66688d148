// Stand-in for InMobi's ad request status (com.inmobi.ads.InMobiAdRequestStatus): the reason a load failed.
package com.inmobi.ads;

/**
 * Lacks the getStatusCode() of the real class.
 */
public final class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, INTERNAL_ERROR }

    private final StatusCode mCode;
    private final String mMessage;

    public InMobiAdRequestStatus(StatusCode code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
