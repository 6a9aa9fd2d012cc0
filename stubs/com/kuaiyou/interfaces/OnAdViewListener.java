/*
 * Stand-in for the Adview ad SDK (com.kuaiyou): not the SDK. The callbacks the project implements.
 */
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {

    void onAdRecieved(View view);

    void onAdRecieveFailed(View view, String message);

    void onAdClosedAd(View view);

    void onAdSpreadPrepareClosed();

    void onAdClosedByUser();

    void onAdClicked(View view);

    void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime);

    void onAdDisplayed(View view);
}
