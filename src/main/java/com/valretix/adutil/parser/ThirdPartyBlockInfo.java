/*
 * Models a block's two platform lists: decode reads the "configs" and "prioritConfig" arrays into
 * nested BlockConfig and PrioritConfig objects, and encode writes them back under the same keys.
 * Each decode replaces both lists with new ones, so lists taken earlier from the getters keep
 * their old entries. The getters return the live lists, so a caller that edits them changes what
 * encode writes. Entries keep their JSON order; nothing here sorts by index or checks that the
 * weights add up.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * For one of our blocks: the platforms tried first, in order (prioritConfig), and the platforms
 * drawn by weight (configs).
 */
public class ThirdPartyBlockInfo {

    private String blockId;
    private String blockIdName;
    /**
     * Both lists start empty, so encode and the getters work before any decode.
     */
    private List<BlockConfig> configs = new ArrayList<>();
    private List<PrioritConfig> prioritConfig = new ArrayList<>();

    public void decode(JSONObject json) {
        blockId = json.optString("blockId");
        blockIdName = json.optString("blockIdName");
        configs = new ArrayList<>();
        JSONArray array = json.optJSONArray("configs");
        // The null check in the loop condition lets an absent array leave the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            BlockConfig config = new BlockConfig();
            // An element that is not an object gives null here, and BlockConfig.decode then throws
            // NullPointerException on its first read.
            config.decode(array.optJSONObject(i));
            configs.add(config);
        }
        prioritConfig = new ArrayList<>();
        array = json.optJSONArray("prioritConfig");
        for (int i = 0; array != null && i < array.length(); i++) {
            PrioritConfig config = new PrioritConfig();
            config.decode(array.optJSONObject(i));
            prioritConfig.add(config);
        }
    }

    public JSONObject encode(JSONObject json) {
        // Arrays are rebuilt on every call from the nested encodes, which always create new
        // objects.
        JSONArray configArray = new JSONArray();
        for (BlockConfig config : configs) {
            configArray.put(config.encode());
        }
        JSONArray prioritArray = new JSONArray();
        for (PrioritConfig config : prioritConfig) {
            prioritArray.put(config.encode());
        }
        // The values passed here are already JSONArray, not List, so put stores them as built.
        return JsonUtil.put(json, "blockId", blockId, "blockIdName", blockIdName,
                "configs", configArray, "prioritConfig", prioritArray);
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public List<PrioritConfig> getPrioritConfig() {
        return prioritConfig;
    }

    @Override
    public String toString() {
        return "ThirdPartyBlockInfo" + encode(null);
    }

    /** A platform drawn by weight. */
    public static class BlockConfig {
        private String thirdPartyName;
        private String thirdBlockId;
        /** Weight, a fraction such as 0.25. */
        private double rate;
        /** Impressions allowed per day, 0 for no limit. */
        private int showNumber;

        /**
         * Package-private, like encode, so only code in this package, such as ThirdPartyBlockInfo,
         * fills or writes these entries.
         */
        void decode(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName");
            thirdBlockId = json.optString("thirdBlockId");
            // A missing rate decodes to 0.
            rate = json.optDouble("rate", 0);
            // An absent showNumber decodes to 0, which the field comment treats as no limit.
            showNumber = json.optInt("showNumber");
        }

        JSONObject encode() {
            return JsonUtil.put(null, "thirdPartyName", thirdPartyName,
                    "thirdBlockId", thirdBlockId, "rate", rate, "showNumber", showNumber);
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public double getRate() {
            return rate;
        }

        public int getShowNumber() {
            return showNumber;
        }

        @Override
        public String toString() {
            return "BlockConfig" + encode();
        }
    }

    /** A platform tried in order of its index, lowest first. */
    public static class PrioritConfig {
        private String thirdPartyName;
        /**
         * The JSON key here is "thirdPartyBlockId", while BlockConfig uses "thirdBlockId"; the two
         * must not be swapped.
         */
        private String thirdPartyBlockId;
        private int index;
        /** Impressions allowed per day, 0 for no limit. */
        private int showNumber;

        void decode(JSONObject json) {
            thirdPartyName = json.optString("thirdPartyName");
            thirdPartyBlockId = json.optString("thirdPartyBlockId");
            // An absent index decodes to 0, so entries without one tie with each other and with an
            // explicit 0.
            index = json.optInt("index");
            showNumber = json.optInt("showNumber");
        }

        JSONObject encode() {
            return JsonUtil.put(null, "thirdPartyName", thirdPartyName,
                    "thirdPartyBlockId", thirdPartyBlockId, "index", index,
                    "showNumber", showNumber);
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getIndex() {
            return index;
        }

        public int getShowNumber() {
            return showNumber;
        }

        @Override
        public String toString() {
            return "PrioritConfig" + encode();
        }
    }
}
