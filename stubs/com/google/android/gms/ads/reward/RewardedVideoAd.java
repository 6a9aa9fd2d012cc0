/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): not the SDK. The project only probes
 * that this class exists (Class.forName), so it has no members yet.
 */
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {
}
