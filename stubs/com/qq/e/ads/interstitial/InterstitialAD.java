/*
 * Stand-in for the GDT ad SDK (com.qq.e): not the SDK. The project only probes that this class
 * exists (Class.forName), so it has no members yet.
 */
package com.qq.e.ads.interstitial;

public class InterstitialAD {
}
