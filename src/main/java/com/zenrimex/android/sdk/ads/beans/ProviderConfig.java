/*
 * Pairs the name, key and weight parsed from the config, which never change, with a GlobalConfig
 * that is set later.
 */
package com.zenrimex.android.sdk.ads.beans;

/**
 * One ad network of the native config: its name (which picks its layer), its key and its weight.
 */
public class ProviderConfig {
    private final String providerName;
    private final String key1;
    private final int weight;
    /**
     * null until setGlobal is called; ConfigResponse.parse leaves it unset.
     */
    private GlobalConfig global;

    public ProviderConfig(String providerName, String key1, int weight) {
        this.providerName = providerName;
        this.key1 = key1;
        this.weight = weight;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getKey1() {
        return key1;
    }

    public int getWeight() {
        return weight;
    }

    public GlobalConfig getGlobal() {
        return global;
    }

    public void setGlobal(GlobalConfig global) {
        this.global = global;
    }
}
