/*
 * The result codes that layers report and hosts receive; each carries a numeric code and a short
 * message, both written into report records, and CODE_SUCCESS marks requests, loads and exposures.
 */
package com.zenrimex.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {
    CODE_SUCCESS(0, "success"),
    CODE_FAILED(1, "failed"),
    ERROR_NO_FILL(2, "no fill"),
    ERROR_OVER_RETRY_LIMIT(3, "over retry limit"),
    ERROR_INVALID_NETWORK(4, "invalid network");

    private final int code;
    private final String msg;

    LayerErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
