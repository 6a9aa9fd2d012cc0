/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls. The settings of one ad request.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The Builder writes each setting straight into the one AdSlot it holds, and build returns that
 * same instance, so later setter calls still change a slot already built.
 */
public class AdSlot {

    String codeId;
    int imageWidth;
    int imageHeight;
    boolean supportDeepLink;
    String userId;
    int adCount;
    String rewardName;
    int rewardAmount;
    int orientation;
    String mediaExtra;

    AdSlot() {
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder() {
        }

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            slot.mediaExtra = extra;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
