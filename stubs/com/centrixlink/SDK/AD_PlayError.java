/*
 * Stand-in for the Centrixlink ad SDK (com.centrixlink.SDK): not the SDK. Only what the project
 * calls. Why an ad could not be shown.
 */
package com.centrixlink.SDK;

public class AD_PlayError {

    private final String desc;

    AD_PlayError(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
