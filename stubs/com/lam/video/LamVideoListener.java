/*
 * Stand-in for the Lam video SDK's listener (com.lam.video): not the SDK, only the methods the
 * project implements.
 */
package com.lam.video;

public interface LamVideoListener {

    void onLoaded();

    void onError(String message);

    void onShow();

    void onShowError(String message);

    void onClick();

    void onComplete();

    void onClose();
}
