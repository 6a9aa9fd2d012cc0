/*
 * Contract that each splash platform implements. A caller preloads with the platform's app id,
 * secret and position id, reads getStatusCode per block, shows into a container once the status is
 * 2, and forwards the host's pause, resume and destroy.
 */
package com.valretix.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * A splash platform: preload, then show into the host's container once the status is 2.
 */
public interface SplashAdapter {

    void preload(Activity activity, String appId, String appSecret, String posId, String blockId,
            SplashAdListener listener);

    void show(ViewGroup container, String posId, String blockId);

    /** 0 init, 1 loading, 2 ready, 3 shown, 4 error. */
    int getStatusCode(String blockId);

    void onPause();

    void onResume();

    void onDestroy();
}
