/*
 * Stand-in for the Uniplay SDK's AdNative (com.uniplay.adsdk): not the SDK, only the members the
 * project calls. The icon and image the Uniplay server would send are the static
 * {@link #servedIconUrl} and {@link #servedImageUrl}, which a test or the example sets (URLs of the
 * stand-in server). loadAdNativeData needs the context and id given to init, fails with no fill
 * when no image is served, and otherwise answers one NativeAdInfo with the next index; the project
 * renders the ad itself, so onDisplay and setOnClickListener only record the display and the
 * clicks on the ad with that index.
 */
package com.uniplay.adsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import standin.AdSurface;

public class AdNative {

    private static AdNative instance;

    /** The icon and image URLs the server side serves with every ad; a null image means no fill. */
    public static String servedIconUrl;
    public static String servedImageUrl;

    private Context context;
    private String id;
    private int nextIndex;
    private final Map<Integer, NativeAdInfo> ads = new HashMap<>();

    private AdNative() {
    }

    public static synchronized AdNative getInstance() {
        if (instance == null) {
            instance = new AdNative();
        }
        return instance;
    }

    public void init(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public void loadAdNativeData(final AdNativeListener listener) {
        final String loadId = id;
        final boolean valid = context != null && !TextUtils.isEmpty(loadId);
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onAdFailed("context and id are required");
                    return;
                }
                if (servedImageUrl == null) {
                    listener.onAdFailed("no ad");
                    return;
                }
                NativeAdInfo info = new NativeAdInfo(nextIndex++, servedIconUrl, servedImageUrl);
                ads.put(info.getIndex(), info);
                listener.onAdRecieved(loadId, info);
            }
        });
    }

    public void onDisplay(int index) {
        NativeAdInfo info = ads.get(index);
        if (info != null) {
            info.displayed = true;
        }
    }

    public void setOnClickListener(int index) {
        NativeAdInfo info = ads.get(index);
        if (info != null) {
            info.clicks++;
        }
    }

    /** The touch coordinates are floats; int coordinates widen to them. */
    public void setOnClickListener(int index, float downX, float downY, float upX, float upY) {
        setOnClickListener(index);
    }
}
