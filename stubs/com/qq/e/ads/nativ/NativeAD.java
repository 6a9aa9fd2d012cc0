/*
 * Stand-in for the GDT ad SDK (com.qq.e): not the SDK. Only what the project calls.
 * The ad the GDT server would send is the static {@link #served}, which a test or the example
 * sets (its image URLs pointing at the stand-in server). loadAD answers on the main looper:
 * onNoAD when the app id or position id is empty, the count is below 1 or nothing is served,
 * otherwise onADLoaded with the served ad.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.AdSurface;

public class NativeAD {

    /** Code of onNoAD: an argument is missing or invalid. */
    private static final int ERROR_INVALID_ARGUMENT = -1;
    /** Code of onNoAD: no ad is served. */
    private static final int ERROR_NO_FILL = -2;

    /** The ad the server side serves to every load; null means no fill. */
    public static NativeADDataRef served;

    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADError(NativeADDataRef ad, AdError error);

        void onADStatusChanged(NativeADDataRef ad);
    }

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId) || count < 1) {
                    listener.onNoAD(new AdError(ERROR_INVALID_ARGUMENT, "app id, position id or count is invalid"));
                } else if (served == null) {
                    listener.onNoAD(new AdError(ERROR_NO_FILL, "no ad"));
                } else {
                    // Always answers a list of exactly one ad, however large count is, while the
                    // GDT SDK's loadAD asks its server for up to count ads.
                    List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
                    ads.add(served);
                    listener.onADLoaded(ads);
                }
            }
        });
    }
}
