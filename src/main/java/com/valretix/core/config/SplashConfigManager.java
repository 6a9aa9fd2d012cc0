/*
 * Implements the same configuration contract as the native manager but keeps only two values: the
 * latest non-null ad data and the first non-null server info. The global-config, block and
 * third-party setters discard their arguments, and the matching getters return null. The public
 * map fields therefore stay null unless code outside this class assigns them.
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

public class SplashConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_SplashConfigManager";

    public AdData adData;
    public GlobalConfig globalConfig;
    public Map<String, AppBlockInfo> appBlockInfoMap;
    public Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap;
    public Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap;
    private ServerInfo serverInfo;

    @Override
    public void setAdData(AdData ad) {
        // A null argument keeps the previous ad data; any non-null value replaces it.
        if (ad == null) {
            return;
        }
        this.adData = ad;

    }

    @Override
    public AdData getAdData() {
        return this.adData;
    }

    /**
     * Discards its argument, so getGlobalConfig returns null however often this is called.
     */
    @Override
    public void setGlobalConfig(GlobalConfig global) {

    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return null;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> blocks) {

    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return null;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfos) {

    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return null;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blocks) {

    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return null;
    }

    @Override
    public void setServerInfo(ServerInfo info) {
        if (info == null) {
            return;
        }

        // The first non-null server info is kept and later ones are ignored.
        if(this.serverInfo == null){
            this.serverInfo = info;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }
}
