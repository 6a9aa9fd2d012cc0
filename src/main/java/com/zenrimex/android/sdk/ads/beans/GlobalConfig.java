/*
 * Bundles one ConfigResponse with the host's yumi, channel and version ids, so every provider of a
 * round reads the same values. ProviderConfig holds it through setGlobal.
 */
package com.zenrimex.android.sdk.ads.beans;

/**
 * What every provider of a round shares: the config and the host's ids.
 */
public class GlobalConfig {
    private final ConfigResponse config;
    private final String yumiId;
    private final String channelId;
    private final String versionName;

    public GlobalConfig(ConfigResponse config, String yumiId, String channelId, String versionName) {
        this.config = config;
        this.yumiId = yumiId;
        this.channelId = channelId;
        this.versionName = versionName;
    }

    public ConfigResponse getConfig() {
        return config;
    }

    public String getYumiId() {
        return yumiId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getVersionName() {
        return versionName;
    }

    /** Failed requests a layer may have before it is refused; 0 means no limit. */
    public int getRetryLimit() {
        // Reads through the config on every call, so config must not be null.
        return config.getRetryLimit();
    }
}
