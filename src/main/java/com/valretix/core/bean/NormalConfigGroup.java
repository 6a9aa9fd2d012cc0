/*
 * A holder that pairs one of our block ids with a list of BlockConfig entries; the list reference
 * is stored as given, not copied.
 */
package com.valretix.core.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * One native block's BlockConfig entries whose platform is not ready yet.
 */
public class NormalConfigGroup {

    private String ourBlockId;
    private List<ThirdPartyBlockInfo.BlockConfig> list;

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.list = list;
    }
}
