/*
 * Callback of the Lm pull request: success carries the key and the SDK code, failure only a
 * message.
 */
package com.lm.listener;

/**
 * Result of the server pull: the SDK key and code on success, a message on failure.
 */
public interface HttpCallBackListener {
	public void onRequestSuccess(String key, String sdkcode);

	public void onRequestFial(String msg);
}
