/*
 * Collects ad-request options through chained setters and turns them into the SDK's slot object by
 * reflection in buildAdSlot. Unset options are marked by sentinels: -1 for adCount and
 * rewardAmount, null for rewardName and mediaExtra, and 0 for orientation. For a sentinel value
 * the matching SDK setter is never called. codeId and a non-zero image size are required. Without
 * them, or when any reflective step throws, buildAdSlot returns null, and ToutiaoPlugin then drops
 * the load.
 */
package com.valretix.platform.toutiao;

import com.valretix.common.utils.Logger;

import java.lang.reflect.InvocationTargetException;

public class AdSlotBuilder {

    // 广告位id
    private String codeId = null;
    // 广告图片期望的宽高
    private int imageWidth = 0;
    private int imageHeight = 0;
    // 是否支持DeepLink
    private boolean supportDeepLink = true;

    // 请求广告数量，-1 表示不设置
    private int adCount = -1;

    // 激励视频广告中的奖励名和奖励数量
    private String rewardName = null;
    private int rewardAmount = -1;

    /**
     * Always sent to the SDK, even when left empty.
     */
    private String userId = "";

    // 视频期望方向，VERTICAL / HORIZONTAL，0 表示不设置
    private int orientation = 0;

    /**
     * Passed through unchanged when non-null.
     */
    private String mediaExtra = null;


    public AdSlotBuilder setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    /**
     * Both values must be non-zero for buildAdSlot to succeed, e.g. (1080, 0) yields null.
     */
    public AdSlotBuilder setImageAcceptedSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }

    public AdSlotBuilder setSupportDeepLink(boolean supportDeepLink) {
        this.supportDeepLink = supportDeepLink;
        return this;
    }

    /**
     * Passing -1 is the same as never calling this.
     */
    public AdSlotBuilder setAdCount(int adCount) {
        this.adCount = adCount;
        return this;
    }

    public AdSlotBuilder setRewardName(String rewardName) {
        this.rewardName = rewardName;
        return this;
    }

    public AdSlotBuilder setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
        return this;
    }

    public AdSlotBuilder setUserID(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Expects VERTICAL or HORIZONTAL. A value of 0 leaves it unset.
     */
    public AdSlotBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public AdSlotBuilder setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
        return this;
    }

    /* package private API */
    Object buildAdSlot() {
        // Stays null on invalid input and on any caught reflective failure, so a half-configured
        // builder never reaches the caller.
        Object result = null;
        // A null or empty codeId, or a zero width or height, logs an error and returns null
        // without touching the SDK.
        if (codeId == null || codeId.equals("") || imageWidth == 0 || imageHeight == 0) {
            Logger.e("Illegal parameters : codeId or imageAcceptedSize ");
        } else {
            try {
                // The nested Builder class is found by its binary name with $. newInstance needs
                // its public no-argument constructor.
                Class adSlotClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot$Builder");
                Object adSlotObj = adSlotClass.newInstance();
                adSlotClass.getMethod("setCodeId", String.class).invoke(adSlotObj, codeId);
                adSlotClass.getMethod("setImageAcceptedSize", int.class, int.class).invoke(adSlotObj, imageWidth, imageHeight);
                adSlotClass.getMethod("setSupportDeepLink", boolean.class).invoke(adSlotObj, supportDeepLink);
                // userId is set unconditionally, unlike the optional values below.
                adSlotClass.getMethod("setUserID", String.class).invoke(adSlotObj, userId);
                if (adCount != -1) {
                    adSlotClass.getMethod("setAdCount", int.class).invoke(adSlotObj, adCount);
                }
                if (rewardName != null) {
                    adSlotClass.getMethod("setRewardName", String.class).invoke(adSlotObj, rewardName);
                }
                if (rewardAmount != -1) {
                    adSlotClass.getMethod("setRewardAmount", int.class).invoke(adSlotObj, rewardAmount);
                }
                if (orientation != 0) {
                    adSlotClass.getMethod("setOrientation", int.class).invoke(adSlotObj, orientation);
                }
                if (mediaExtra != null) {
                    adSlotClass.getMethod("setMediaExtra", String.class).invoke(adSlotObj, mediaExtra);
                }
                // build() produces the slot object that ToutiaoPlugin passes to the load call.
                result = adSlotClass.getMethod("build").invoke(adSlotObj);
            } catch (ClassNotFoundException e) {
                Logger.e(e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Values for setOrientation. The default of 0 means unset.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

}
