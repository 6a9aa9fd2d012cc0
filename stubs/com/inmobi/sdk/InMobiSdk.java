/*
 * Stand-in for the InMobi SDK's entry class (com.inmobi.sdk.InMobiSdk); not the real SDK. It keeps
 * the account id it was started with; nothing phones home.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }
}
