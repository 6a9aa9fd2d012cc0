/*
 * Stand-in for the Centrixlink ad SDK (com.centrixlink.SDK): not the SDK. The video callbacks the
 * project implements.
 */
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {

    void centrixLinkAdPlayability(boolean playable);

    void centrixLinkVideoADWillShow(Map info);

    void centrixLinkVideoADDidShow(Map info);

    void centrixLinkVideoADClose(Map info);

    void centrixLinkVideoADShowFail(Map info);

    void centrixLinkVideoADAction(Map info);
}
