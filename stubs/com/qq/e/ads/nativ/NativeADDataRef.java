/*
 * Stand-in for the GDT ad SDK (com.qq.e): not the SDK. Only what the project calls.
 * One native ad as the GDT server would send it; a test or the example builds the one the
 * stand-in serves (see NativeAD.served). onExposured and onClicked report nothing back; they are
 * only counted here.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeADDataRef {

    private final String iconUrl;
    private final String imgUrl;
    private final String title;
    private final String desc;
    private final int appScore;
    private final boolean app;
    /** How often onExposured / onClicked were called. */
    public int exposures;
    public int clicks;

    public NativeADDataRef(String iconUrl, String imgUrl, String title, String desc, int appScore,
            boolean app) {
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.title = title;
        this.desc = desc;
        this.appScore = appScore;
        this.app = app;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getAPPScore() {
        return appScore;
    }

    public boolean isAPP() {
        return app;
    }

    public void onExposured(View view) {
        exposures++;
    }

    public void onClicked(View view) {
        clicks++;
    }
}
