/*
 * A connectivity receiver that sends an empty message to the given handler whenever a broadcast
 * arrives while the network is connected; ReceiverRegistry registers it for the connectivity
 * action.
 */
package com.zenrimex.android.sdk.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenrimex.android.sdk.ads.utils.network.NetworkUtil2;

/**
 * Tells the handler (message 803) when the network comes back.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private final Handler handler;
    private final Context context;

    public NetworkReceiver(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // The sticky broadcast replayed at registration is skipped, so registering while online
        // sends no message; only later changes count.
        if (!isInitialStickyBroadcast() && NetworkUtil2.isNetworkAvailable(context)) {
            handler.sendEmptyMessage(803);
        }
    }
}
