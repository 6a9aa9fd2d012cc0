/*
 * A holder that pairs one of our block ids with PrioritConfig entries. preloadInterstitialAds
 * passes each entry's third-party block id to preloadPlatform with the priority ad type. The list
 * is stored and returned as the same reference.
 */
package com.valretix.core.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * One interstitial block's PrioritConfig entries whose platform is not ready yet.
 */
public class NotReadyPrioritInfo {

    private String ourBlockId;
    private List<ThirdPartyBlockInfo.PrioritConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.PrioritConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.PrioritConfig> list) {
        this.list = list;
    }
}
