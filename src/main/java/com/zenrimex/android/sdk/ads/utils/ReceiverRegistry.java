/*
 * Wraps receiver registration on a given context; the network receiver listens for the
 * connectivity change broadcast, and unregistering must use the same context, since Android throws
 * when asked to unregister a receiver it does not know.
 */
package com.zenrimex.android.sdk.ads.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenrimex.android.sdk.ads.receiver.NetworkReceiver;

public final class ReceiverRegistry {
    private ReceiverRegistry() {
    }

    public static void registerNetworkReceiver(Context context, NetworkReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
