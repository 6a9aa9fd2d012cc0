/*
 * Builds each provider's layer by reflection from the provider name and keeps it in a name-keyed
 * map, so every later call for that provider gets the same layer until AdManager.release clears
 * the map. Both methods are synchronized on the singleton, so a lookup and its insert cannot
 * interleave with another call.
 */
package com.zenrimex.android.sdk.ads.factory;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.nativelayer.NativeStreamLayer;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes each provider's layer, the class the host app ships with the network's SDK:
 * {@code com.zenrimex.android.sdk.ads.nativelayer.<providerName>NativeLayer}. A layer is kept
 * until the adapters are cleared.
 */
public final class AdapterFactory {
    private static final String LAYER_PACKAGE = "com.zenrimex.android.sdk.ads.nativelayer.";
    private static final AdapterFactory INSTANCE = new AdapterFactory();
    private final Map<String, NativeStreamLayer> adapters = new HashMap<String, NativeStreamLayer>();

    private AdapterFactory() {
    }

    public static AdapterFactory getInstance() {
        return INSTANCE;
    }

    /** The provider's layer, or null when its class cannot be had. */
    public synchronized NativeStreamLayer obtainAdapter(Activity activity, ProviderConfig provider, Object ref) {
        // A hit returns the stored layer even when a different activity or config is passed now;
        // only the first call's arguments reach the constructor.
        NativeStreamLayer layer = adapters.get(provider.getProviderName());
        if (layer == null) {
            try {
                // Example: provider name "Foo" loads
                // com.zenrimex.android.sdk.ads.nativelayer.FooNativeLayer, which needs a public
                // (Activity, ProviderConfig) constructor; a missing class, a missing constructor
                // or a failed cast lands in the catch, nothing is stored, and the next call tries
                // again.
                layer = (NativeStreamLayer) Class.forName(LAYER_PACKAGE + provider.getProviderName() + "NativeLayer")
                        .getConstructor(Activity.class, ProviderConfig.class).newInstance(activity, provider);
                adapters.put(provider.getProviderName(), layer);
            } catch (Exception e) {
                ZplayDebug.e("AdapterFactory", "no layer for " + provider.getProviderName() + ": " + e, true);
            }
        }
        return layer;
    }

    public synchronized void clearAdapters() {
        adapters.clear();
    }
}
