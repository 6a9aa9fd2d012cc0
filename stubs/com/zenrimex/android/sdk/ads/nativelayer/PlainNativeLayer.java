/*
 * Stand-in for a per-network native layer, which a host app ships with the network's SDK: the
 * layer of the provider named "Plain", loading the feeds count of ads from the PlainFeed stand-in.
 */
package com.zenrimex.android.sdk.ads.nativelayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.publish.NativeAdItem;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;

import java.util.ArrayList;
import java.util.List;

import plainfeed.PlainFeed;

public class PlainNativeLayer extends NativeStreamLayer {

    public PlainNativeLayer(Activity activity, ProviderConfig provider) {
        super(activity, provider);
    }

    @Override
    protected void onPrepareNative() {
        new PlainFeed(adConfig.getKey1()).load(adConfig.getGlobal().getConfig().getFeedsAdNumber(),
                new PlainFeed.FeedListener() {
                    @Override
                    public void onFeedLoaded(List<String> titles) {
                        List<NativeAdItem> ads = new ArrayList<NativeAdItem>();
                        for (String title : titles) {
                            ads.add(new NativeAdItem(title));
                        }
                        onNativeAdsLoaded(ads);
                    }

                    @Override
                    public void onFeedError(String reason) {
                        onLayerError(LayerErrorCode.ERROR_NO_FILL);
                    }
                });
    }

    @Override
    public void webLayerClickedAndRequestBrowser(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
