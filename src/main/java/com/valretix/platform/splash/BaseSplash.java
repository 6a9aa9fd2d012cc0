/*
 * Declares every SplashAdapter method abstract, so each ad network's splash class must supply its
 * own preload, show, status and lifecycle handling.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

public abstract class BaseSplash implements com.valretix.adapter.SplashAdapter{

    @Override
    public abstract void preload(Activity activity,String appId, String appSecret, String posId, String blockId, SplashAdListener listener);

    @Override
    public abstract void show(ViewGroup container, String posId, String blockId);

    @Override
    public abstract int getStatusCode(String blockId);

    @Override
    public abstract void onPause();

    @Override
    public abstract void onResume();

    @Override
    public abstract void onDestroy();

}
