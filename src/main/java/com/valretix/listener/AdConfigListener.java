/*
 * Single callback that receives our block id once that block's DSP config has been stored.
 */
package com.valretix.listener;

/**
 * Told when a DSP config has been stored.
 */
public interface AdConfigListener {

    void onFinished(String ourBlockId);
}
