/*
 * Parses the own-ad section of one config answer into plain objects: AdData holds the bid id and a
 * list of AdInfo, and each AdInfo has BasicInfo, ExtraInfo and EventTraking parts. decode uses the
 * opt getters throughout, so a missing key yields "" for strings and 0 for numbers instead of an
 * exception. A part missing from the JSON keeps its freshly built object. After decoding, only
 * pUsedTime, targetUrl and the tracking URL lists can be changed.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own (DSP) ads of one config answer.
 */
public class AdData {

    private String bidId;
    /**
     * Starts as an empty list and is only ever replaced by another new list, so getAdInfos is
     * never null, even before decode.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    public void decode(JSONObject json) {
        // Before decode bidId is null; afterwards optString makes it "" when the key is missing.
        bidId = json.optString("bidId");
        // A fresh list, so decoding a second answer replaces the ads instead of adding to them.
        adInfos = new ArrayList<>();
        JSONArray array = json.optJSONArray("adInfos");
        // A missing or non-array adInfos leaves the list empty; the null check sits in the loop
        // condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, so list positions need not match the JSON
            // array's positions.
            if (item != null) {
                AdInfo adInfo = new AdInfo();
                adInfo.decode(item);
                adInfos.add(adInfo);
            }
        }
    }

    public String getBidId() {
        return bidId;
    }

    public List<AdInfo> getAdInfos() {
        // Returns the list itself, so a caller's changes alter this AdData's ads.
        return adInfos;
    }

    @Override
    public String toString() {
        return "AdData{bidId=" + bidId + ", adInfos=" + adInfos + "}";
    }

    /** One ad. */
    public static class AdInfo {
        /** 1 video, 2 interstitial, 4 splash, 5 native. */
        private int pAdType;
        private String pBlockId;
        /** Seconds the ad was shown. */
        private int pUsedTime;
        /**
         * The parts are never set to null, so their getters always return an object, even when the
         * JSON lacks the part.
         */
        private BasicInfo basicInfo = new BasicInfo();
        private ExtraInfo extraInfo = new ExtraInfo();
        private EventTraking eventTraking = new EventTraking();

        void decode(JSONObject json) {
            // pUsedTime is never read from JSON. It stays 0 until setpUsedTime records how long
            // the ad was shown.
            pAdType = json.optInt("pAdType");
            pBlockId = json.optString("pBlockId");
            JSONObject part = json.optJSONObject("basicInfo");
            // Each part is decoded into its existing object only when present. Otherwise it keeps
            // its defaults, whose string fields are null.
            if (part != null) {
                basicInfo.decode(part);
            }
            part = json.optJSONObject("extraInfo");
            if (part != null) {
                extraInfo.decode(part);
            }
            part = json.optJSONObject("eventTraking");
            if (part != null) {
                eventTraking.decode(part);
            }
        }

        public int getpAdType() {
            return pAdType;
        }

        public String getpBlockId() {
            return pBlockId;
        }

        public int getpUsedTime() {
            return pUsedTime;
        }

        /**
         * ReportHelper sends this value as the event's user time, so it has to be set before the
         * report.
         */
        public void setpUsedTime(int pUsedTime) {
            this.pUsedTime = pUsedTime;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public EventTraking getEventTraking() {
            return eventTraking;
        }

        @Override
        public String toString() {
            // Prints only the ad id from BasicInfo; the other fields of the parts are left out.
            return "AdInfo{pAdType=" + pAdType + ", pBlockId=" + pBlockId + ", adId="
                    + basicInfo.adId + "}";
        }
    }

    /** What the ad is and where a click leads. */
    public static class BasicInfo {
        private String adId;
        private String originalityId;
        private String title;
        private String desc;
        private String iconUrl;
        private String targetUrl;
        /** 0 silent download, 7 notification download, 3 stays open after a click. */
        private int jumpType;
        private String deepLink;
        private String packageName;

        void decode(JSONObject json) {
            // Every field is overwritten, so a second decode keeps no value from an earlier
            // answer.
            adId = json.optString("adId");
            originalityId = json.optString("originalityId");
            title = json.optString("title");
            desc = json.optString("desc");
            iconUrl = json.optString("iconUrl");
            targetUrl = json.optString("targetUrl");
            // Reads as 0 when the key is absent, which is the first code in the jumpType list
            // above.
            jumpType = json.optInt("jumpType");
            deepLink = json.optString("deepLink");
            packageName = json.optString("packageName");
        }

        public String getAdId() {
            return adId;
        }

        public String getOriginalityId() {
            return originalityId;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        /**
         * The only BasicInfo field that can change after decoding.
         */
        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /** The ad's material. */
    public static class ExtraInfo {
        /** Seconds the ad stays on screen. */
        private int waitTime;
        private List<String> imgUrls = new ArrayList<>();
        private String videoUrl;
        /** An HTML zip package or a page. */
        private String htmlUrl;
        private String border;

        void decode(JSONObject json) {
            // Reads as 0 when the key is absent.
            waitTime = json.optInt("waitTime");
            // Replaced by whatever JsonUtil.strings returns, so that result decides what
            // getImgUrls gives for a missing key.
            imgUrls = JsonUtil.strings(json, "imgUrls");
            videoUrl = json.optString("videoUrl");
            htmlUrl = json.optString("htmlUrl");
            border = json.optString("border");
        }

        public int getWaitTime() {
            return waitTime;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getBorder() {
            return border;
        }
    }

    /** The DSP's tracking URLs. */
    public static class EventTraking {
        /**
         * The lists start empty. decode replaces all four, and the setters swap in a whole list.
         */
        private List<String> reportDataShowUrls = new ArrayList<>();
        private List<String> reportDataClickUrls = new ArrayList<>();
        private List<String> reportDataVideoEndUrls = new ArrayList<>();
        private List<String> reportHtmlClosetUrls = new ArrayList<>();

        void decode(JSONObject json) {
            // Each key is read on its own, so one missing list does not affect the others.
            reportDataShowUrls = JsonUtil.strings(json, "reportDataShowUrls");
            reportDataClickUrls = JsonUtil.strings(json, "reportDataClickUrls");
            reportDataVideoEndUrls = JsonUtil.strings(json, "reportDataVideoEndUrls");
            reportHtmlClosetUrls = JsonUtil.strings(json, "reportHtmlClosetUrls");
        }

        public List<String> getReportDataShowUrls() {
            return reportDataShowUrls;
        }

        /**
         * The list is stored as given, not copied, so the caller's later changes show here too.
         */
        public void setReportDataShowUrls(List<String> urls) {
            this.reportDataShowUrls = urls;
        }

        public List<String> getReportDataClickUrls() {
            return reportDataClickUrls;
        }

        public void setReportDataClickUrls(List<String> urls) {
            this.reportDataClickUrls = urls;
        }

        public List<String> getReportDataVideoEndUrls() {
            return reportDataVideoEndUrls;
        }

        public void setReportDataVideoEndUrls(List<String> urls) {
            this.reportDataVideoEndUrls = urls;
        }

        public List<String> getReportHtmlClosetUrls() {
            return reportHtmlClosetUrls;
        }

        public void setReportHtmlClosetUrls(List<String> urls) {
            this.reportHtmlClosetUrls = urls;
        }
    }
}
