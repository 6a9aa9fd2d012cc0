/*
 * Declares what a mediation strategy supplies: loading, parsing server config, fetching resources,
 * following activity lifecycle, and picking and showing a platform.
 */
package com.valretix.core.splash;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

public interface MediationStrategy {

    void load();

    void parseData(Map<String, Object> serverData);

    void downloadResource(AdData.AdInfo adInfo);

    void onResume();

    void onPause();

    void onDestroy();

    void chosePlatformAndShow(AdData.AdInfo adInfo);

}
