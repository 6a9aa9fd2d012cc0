/*
 * A holder that pairs one of our block ids with a list of PrioritConfig entries; the list
 * reference is stored as given, not copied.
 */
package com.valretix.core.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * One native block's PrioritConfig entries whose platform is not ready yet.
 */
public class PrioritConfigGroup {

    private String ourBlockId;
    private List<ThirdPartyBlockInfo.PrioritConfig> list;

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public void setList(List<ThirdPartyBlockInfo.PrioritConfig> list) {
        this.list = list;
    }
}
