/*
 * Callbacks a host gives LmAdSdk for its init and for each ad's lifecycle. Every event carries
 * only a message string.
 */
package com.lm.listener;

/**
 * Ad and init callbacks of LmAdSdk, relayed from the ad tool's listener.
 */
public interface LmListener {
	public void onAdPresent(String msg);

	public void onAdNoAd(String msg);

	public void onAdInitSucessed(String msg);

	public void onAdInitFailed(String msg);

	public void onAdFailed(String msg);

	public void onAdClosed(String msg);

	public void onAdClick(String msg);
}
