/*
 * Abstract holder for one ad type's configuration, which ConfigManager fills through the setters
 * and reads back through the getters. The aggregation parts are set as lists but read as maps
 * keyed by String, so each subclass decides how entries are indexed. The AdData setter and getter
 * serve the non-aggregation path.
 */
package com.valretix.core.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

public abstract class ConfigProcessor {

    //    ================================================ Get/Set
    public abstract void setGlobalConfig(GlobalConfig globalConfig);

    public abstract GlobalConfig getGlobalConfig();

    public abstract void setAppBlockInfos(List<AppBlockInfo> appBlockInfos);

    /**
     * This returns a map built from the list given to setAppBlockInfos; what the String key holds
     * is left to the subclass.
     */
    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos);

    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    public abstract void setServerInfo(ServerInfo serverInfo);

    public abstract ServerInfo getServerInfo();

    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos);

    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    public abstract void setAdData(AdData adData);

    public abstract AdData getAdData();
}
