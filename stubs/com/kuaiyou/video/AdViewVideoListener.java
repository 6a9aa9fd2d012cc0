/*
 * Stand-in for the Adview ad SDK's video listener (com.kuaiyou.video): not the SDK, only the
 * methods the project implements.
 */
package com.kuaiyou.video;

public interface AdViewVideoListener {

    void onVideoReady();

    void onVideoFailed(String message);

    void onVideoStarted();

    void onVideoPlayFailed(String message);

    void onVideoClicked();

    void onVideoFinished();

    void onVideoClosed();
}
