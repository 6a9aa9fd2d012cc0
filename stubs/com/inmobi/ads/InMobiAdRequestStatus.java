/*
 * Stand-in for the InMobi ad SDK (com.inmobi.ads): not the SDK. Only what the project calls.
 * Why a load failed.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    /**
     * InMobi's StatusCode has more values, such as NETWORK_UNREACHABLE and INTERNAL_ERROR, and
     * this stub never gives them.
     */
    public enum StatusCode {
        /** The server had no ad. */
        NO_FILL,
        /** The placement id is invalid. */
        INVALID_ARGUMENT
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
