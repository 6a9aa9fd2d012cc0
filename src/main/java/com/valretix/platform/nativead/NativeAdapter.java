/*
 * Declares the contract every native platform meets. Preload fills NativeCacheManager for a block
 * and reports through the listener. The host then passes the cached bean back to show, click and
 * unbindView with the view it drew.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.AdStatusListener;

/**
 * A native platform: preload puts its ad into NativeCacheManager under our block id and the
 * platform's name; show, click and unbindView follow the host's view of that ad.
 */
public abstract class NativeAdapter {

    public abstract String getPlatformName();

    /** 1 loading, 2 ready, 4 failed. */
    public abstract int getStatusCode(String ourBlockId);

    public abstract void preload(Activity activity, String appKey, String thirdBlockId,
            String appSecret, String ourBlockId, AdStatusListener listener);

    public abstract void show(Activity activity, NativeAdBeanPro bean, View parentView);

    public abstract void click(View parentView, NativeAdBeanPro bean);

    /**
     * Ends the host's use of the bean and its ad.
     */
    public abstract void unbindView(View parentView, NativeAdBeanPro bean);
}
