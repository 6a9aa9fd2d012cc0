/*
 * A holder that pairs one of our block ids with BlockConfig entries.
 * InterstitialAdManager.preloadInterstitialAds walks it to preload each listed platform for that
 * block, using the normal ad type. The list is stored and returned as the same reference.
 */
package com.valretix.core.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * One interstitial block's BlockConfig entries whose platform is not ready yet.
 */
public class NotReadyNormalInfo {

    private String ourBlockId;
    private List<ThirdPartyBlockInfo.BlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.list = list;
    }
}
