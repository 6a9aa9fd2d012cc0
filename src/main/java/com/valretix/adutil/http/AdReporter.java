/*
 * Builds analytics records for ad events and posts them as JSON to a statistics endpoint. A
 * process-wide singleton is initialised with a context and app key, and it caches device and app
 * identifiers that every later report reuses. The per-format entry points for video, interstitial,
 * splash and native ads stamp an event with its ad type and SSP type, then copy bid, user and
 * config ids from the matching config manager. For video, interstitial and native PLAY events they
 * also attach the ready-platform lineup before handing the event to postReport. postReport merges
 * event fields with the cached device data, numbers play, click and 17-prefixed events per ad
 * type, computes the timing fields and sends the body through HttpHelper.
 */
package com.valretix.adutil.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.valretix.BuildConfig;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.helper.AdUtils;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.NetworkUtils;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.InterstitialConfigManager;
import com.valretix.core.config.NativeConfigManager;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.core.config.VideoConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable state shared by all callers: the identifiers written by init and the three counters
 * updated by postReport. Only getInstance synchronizes, so concurrent reports touch these fields
 * without a lock.
 */
public class AdReporter {

    /**
     * Keys of the JSON body assembled in postReport; the server-facing names are the string
     * values, not the constant names.
     */
    private static final String CID = "cid";
    private static final String ORIGINALITY_ID = "originalityId";
    private static final String AD_SUB_TYPE = "adSubType";
    private static final String USED_TIME = "usedTime";
    private static final String VIEW_HEIGHT = "vh";
    private static final String POINT_X = "pointX";
    private static final String POINT_Y = "pointY";
    private static final String SESSION_ID = "sessionId";
    private static final String EVENT_SORT = "eventSort";
    private static final String EVENT_TIME = "eventTime";
    private static final String CLIENT_TIME = "clientTime";
    private static final String EVENT_VALUE = "eventValue";
    private static final String USER_TYPE = "userType";
    private static final String CONFIG_ID = "configId";

    /**
     * Captured once by init and read on every postReport. Until init runs they are null, and
     * postReport then writes "-1" for appKey, brand and model and drops the other keys.
     */
    private String appVersion;
    private String appKey;
    private String brand;
    private String model;
    private String imei;
    private String imsi;
    private String uuid;
    private String channelId;

    /**
     * volatile makes the double-checked locking in getInstance sound, so a thread that sees a
     * non-null instance also sees a fully constructed object.
     */
    private static volatile AdReporter instance;
    private Context appContext;

    /**
     * Per-ad-type running counts keyed by the adType int; postReport sends each as eventSort, and
     * clearMap resets all three.
     */
    private SparseIntArray playSortCounts = new SparseIntArray();
    private SparseIntArray clickSortCounts = new SparseIntArray();
    private SparseIntArray sortCounts17 = new SparseIntArray();

    /**
     * Sent as the string "1" under providerId, not as a number.
     */
    private static final int PROVIDER_CODE = 1;
    private static final String PROVIDER_ID = "providerId";
    private static final String BID_ID = "bidId";
    private static final String OUT_BID_ID = "outBidId";
    private static final String DSP_ID = "dspId";
    private static final String AD_ID = "adId";
    private static final String BLOCK_ID = "blockId";
    private static final String APP_KEY = "appKey";
    private static final String AD_TYPE = "adType";
    private static final String EVENT_TYPE = "eventType";
    private static final String BRAND = "brand";
    private static final String MODEL = "model";
    private static final String IMEI = "imei";
    private static final String IMSI = "imsi";
    private static final String NET_TYPE = "netType";
    private static final String OPERATOR = "operator";
    private static final String PLATFORM = "platform";
    private static final String RESOLUTION = "resolution";
    private static final String UUID = "uuid";
    private static final String APP_VERSION = "appVersion";
    private static final String SDK_VERSION = "sdkVersion";
    private static final String PRICE = "price";
    private static final String CURRENCY = "currency";
    private static final String CHARGE_TYPE = "chargeType";
    private static final String DSP_VERSION = "dspVersion";
    private static final String SSP_TYPE = "sspType";

    private AdReporter() {
    }

    /**
     * The null check runs twice so the common path skips the lock. After onDestroy, the next call
     * builds a fresh reporter whose fields stay empty until init runs again.
     */
    public static AdReporter getInstance() {
        if (instance == null) {
            synchronized (AdReporter.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Throws RuntimeException for a null context or an empty app key. It keeps only the
     * application context, so the long-lived singleton holds no Activity. Calling it again
     * overwrites every cached value.
     */
    public void init(Context context, String appKey) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("appkey can not be null");
        }
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        brand = Build.BRAND;
        // If cleaning leaves the value null or empty, it falls back to "UNKNOWN", so postReport
        // never needs its "-1" fallback for brand or model after init.
        brand = DeviceUtil.stringClean(brand);
        if (TextUtils.isEmpty(brand)) {
            brand = "UNKNOWN";
        }
        model = Build.MODEL;
        model = DeviceUtil.stringClean(model);
        if (TextUtils.isEmpty(model)) {
            model = "UNKNOWN";
        }
        imei = DeviceUtil.getIMEI(appContext);
        imsi = DeviceUtil.getIMSI(appContext);
        uuid = DeviceUtil.getUUID(appContext);
        this.appVersion = AppInfoUtil.getVersionName(appContext);
        this.channelId = AdUtils.getChannel(appContext);
    }

    /**
     * Ignores a null event. It mutates the caller's object in place (sspType 2, adType 1), so
     * those values stay on it after the call. Without a video config the event is still posted
     * with whatever ids it already carried.
     */
    public void reportVideo(ReportEvent event) {
        if (event != null) {
            event.setSspType(2).setAdType(1);
            VideoConfigManager videoConfig = (VideoConfigManager) ConfigManager.getInstance().getConfigProcessor(1, null);
            if (videoConfig != null) {
                ServerInfo serverInfo = videoConfig.getServerInfo();
                if (serverInfo != null) {
                    event.setBidId(serverInfo.getBidId());
                    event.setUserType(serverInfo.getUserType());
                    event.setConfigId(serverInfo.getConfigId());
                }
                // Overwrites any eventValue the caller set, but only on PLAY and only when a
                // config exists.
                if (EventType.PLAY.equals(event.getEventType())) {
                    // 上报阵容
                    String readyPlatforms = videoConfig.getReadyPlatforms();
                    event.setEventValue(readyPlatforms);
                }
            }
            postReport(event);
        }
    }

    /**
     * Same flow as reportVideo with adType 2, except the ready-platform lineup is looked up for
     * the event's blockId.
     */
    public void reportInterstitial(ReportEvent event) {
        if (event != null) {
            event.setSspType(2).setAdType(2);
            InterstitialConfigManager interstitialConfig = (InterstitialConfigManager) ConfigManager.getInstance().getConfigProcessor(2, null);
            if (interstitialConfig != null) {
                ServerInfo serverInfo = interstitialConfig.getServerInfo();
                if (serverInfo != null) {
                    event.setBidId(serverInfo.getBidId());
                    event.setUserType(serverInfo.getUserType());
                    event.setConfigId(serverInfo.getConfigId());
                }
                if (EventType.PLAY.equals(event.getEventType())) {
                    // 上报阵容
                    String readyPlatforms = interstitialConfig.getReadyPlatforms(event.getBlockId());
                    event.setEventValue(readyPlatforms);
                }
            }
            postReport(event);
        }
    }

    /**
     * Uses adType 4 and has no PLAY branch, so a splash event's eventValue is whatever the caller
     * set, or "-1" once posted.
     */
    public void reportSplash(ReportEvent event) {
        if (event != null) {
            event.setSspType(2).setAdType(4);
            SplashConfigManager splashConfig = (SplashConfigManager) ConfigManager.getInstance().getConfigProcessor(4, null);
            if (splashConfig != null) {
                ServerInfo serverInfo = splashConfig.getServerInfo();
                if (serverInfo != null) {
                    event.setBidId(serverInfo.getBidId());
                    event.setUserType(serverInfo.getUserType());
                    event.setConfigId(serverInfo.getConfigId());
                }
            }
            postReport(event);
        }
    }

    /**
     * Unlike the other formats, the native config processor is looked up by the event's blockId,
     * so each block can have its own bid and config ids.
     */
    public void reportNative(ReportEvent event) {
        if (event != null) {
            event.setSspType(2).setAdType(5);
            NativeConfigManager nativeConfig = (NativeConfigManager) ConfigManager.getInstance().getConfigProcessor(5, event.getBlockId());
            if (nativeConfig != null) {
                ServerInfo serverInfo = nativeConfig.getServerInfo();
                if (serverInfo != null) {
                    event.setBidId(serverInfo.getBidId());
                    event.setUserType(serverInfo.getUserType());
                    event.setConfigId(serverInfo.getConfigId());
                }
                if (EventType.PLAY.equals(event.getEventType())) {
                    // 上报阵容
                    String readyPlatforms = nativeConfig.getReadyPlatforms();
                    event.setEventValue(readyPlatforms);
                }
            }
            postReport(event);
        }
    }

    /**
     * reportEvent must be non-null, because its fields are dereferenced at once. A direct call
     * skips the per-format enrichment, so adType and sspType go out as the event holds them, -1 by
     * default.
     */
    public void postReport(ReportEvent reportEvent) {
        JSONObject object = new JSONObject();
        try {
            object.put(PROVIDER_ID, PROVIDER_CODE + "");
            // Empty or null ids are sent as the sentinel "-1" rather than omitted.
            object.put(BID_ID, TextUtils.isEmpty(reportEvent.bidId) ? "-1" : reportEvent.bidId);
            object.put(OUT_BID_ID, TextUtils.isEmpty(reportEvent.outBidId) ? "-1" : reportEvent.outBidId);
            object.put(DSP_ID, TextUtils.isEmpty(reportEvent.dspId) ? "-1" : reportEvent.dspId);
            object.put(AD_ID, TextUtils.isEmpty(reportEvent.adId) ? "-1" : reportEvent.adId);
            object.put(BLOCK_ID, TextUtils.isEmpty(reportEvent.blockId) ? "-1" : reportEvent.blockId);
            object.put(APP_KEY, TextUtils.isEmpty(appKey) ? "-1" : appKey);
            // adType, price, currency and chargeType are sent as raw numbers with no sentinel
            // handling; the event's own defaults apply.
            object.put(AD_TYPE, reportEvent.adType);
            object.put(EVENT_TYPE, TextUtils.isEmpty(reportEvent.eventType) ? "-1" : reportEvent.eventType);
            object.put(BRAND, TextUtils.isEmpty(brand) ? "-1" : brand);
            object.put(MODEL, TextUtils.isEmpty(model) ? "-1" : model);
            // JSONObject.put with a null value removes the key, so a missing IMEI leaves the field
            // out entirely. The same holds for imsi, uuid, appVersion, cid and configId.
            object.put(IMEI, TextUtils.isEmpty(imei) ? null : imei);
            object.put(IMSI, TextUtils.isEmpty(imsi) ? null : imsi);
            object.put(NET_TYPE, NetworkUtils.getNetworkType(appContext));
            object.put(OPERATOR, NetworkUtils.getOperator(appContext));
            object.put(PLATFORM, 1);
            // Joined as first*second, e.g. {1080, 2340} becomes "1080*2340"; the array must hold
            // at least two entries.
            int[] resolution = NetworkUtils.getResolution(appContext);
            StringBuilder sb = new StringBuilder();
            sb.append(resolution[0]).append("*").append(resolution[1]);
            object.put(RESOLUTION, sb.toString());
            object.put(UUID, TextUtils.isEmpty(uuid) ? null : uuid);
            object.put(APP_VERSION, TextUtils.isEmpty(appVersion) ? null : appVersion);
            object.put(SDK_VERSION, BuildConfig.VERSION_NAME);
            object.put(PRICE, reportEvent.price);
            object.put(CURRENCY, reportEvent.currency);
            object.put(CHARGE_TYPE, reportEvent.chargeType);
            object.put(DSP_VERSION, TextUtils.isEmpty(reportEvent.dspVersion) ? "-1" : reportEvent.dspVersion);
            object.put(SSP_TYPE, reportEvent.sspType);
            object.put(CID, TextUtils.isEmpty(channelId) ? null : channelId);
            object.put(ORIGINALITY_ID, TextUtils.isEmpty(reportEvent.originalityId) ? "-1" : reportEvent.originalityId);
            // The usedTime key takes the event's userTime field.
            object.put(USED_TIME, reportEvent.userTime);
            object.put(POINT_X, reportEvent.pointX);
            object.put(POINT_Y, reportEvent.pointY);
            // A session id set on the event wins; otherwise the SDK-wide SdkContext.sSessionId is
            // sent.
            if (!TextUtils.isEmpty(reportEvent.getSessionId())) {
                object.put(SESSION_ID, reportEvent.getSessionId());
            } else {
                object.put(SESSION_ID, SdkContext.sSessionId);
            }
            // 每次播放加1
            if (EventType.PLAY.equals(reportEvent.eventType)) {
                // indexOfKey is negative when adType has no entry yet, so the first event of a
                // type gets eventSort 1. For example, the third PLAY for adType 1 sends eventSort
                // 3, and a PLAY for adType 2 still starts at 1. Counts last until clearMap or
                // onDestroy.
                int count = playSortCounts.indexOfKey(reportEvent.adType);
                if (count >= 0) {
                    count = playSortCounts.get(reportEvent.adType);
                    count++;
                    playSortCounts.put(reportEvent.adType, count);
                } else {
                    count = 1;
                    playSortCounts.put(reportEvent.adType, 1);
                }
                object.put(EVENT_SORT, count);
            } else if (EventType.CLICK.equals(reportEvent.eventType)) {
                // 每次点击加1
                int count = clickSortCounts.indexOfKey(reportEvent.adType);
                // Same counting as PLAY, but in its own array, so plays and clicks number
                // independently. After two plays and one click on adType 5, the click is sent with
                // eventSort 1.
                if (count >= 0) {
                    count = clickSortCounts.get(reportEvent.adType);
                    count++;
                    clickSortCounts.put(reportEvent.adType, count);
                } else {
                    count = 1;
                    clickSortCounts.put(reportEvent.adType, 1);
                }
                object.put(EVENT_SORT, count);
            } else if (reportEvent.eventType != null && reportEvent.eventType.startsWith("17")) { // 17类型的事件
                int count = sortCounts17.indexOfKey(reportEvent.adType);
                if (count >= 0) {
                    count = sortCounts17.get(reportEvent.adType);
                    count++;
                    sortCounts17.put(reportEvent.adType, count);
                } else {
                    count = 1;
                    sortCounts17.put(reportEvent.adType, 1);
                }
                object.put(EVENT_SORT, count);
            }
            // 外部设置过eventTime则使用该值，否则为距sLandingTime的时长
            if (EventType.INIT_SDK.equals(reportEvent.getEventType()) && reportEvent.getAdType() == 0) {
                object.put(EVENT_TIME, 0);
            } else if (reportEvent.getEventTime() > 0) {
                object.put(EVENT_TIME, reportEvent.getEventTime());
            } else {
                // The gap between now and SdkContext.sLandingTime, cast to int; in milliseconds
                // when sLandingTime holds a currentTimeMillis value. An event 2500 ms after
                // landing sends 2500.
                int deltaTime = (int) (System.currentTimeMillis() - SdkContext.sLandingTime);
                object.put(EVENT_TIME, deltaTime);
            }
            // 客户端时间，单位秒
            int cTime = (int) ((System.currentTimeMillis() + SdkContext.sServerTimeOffset) / 1000);
            object.put(CLIENT_TIME, cTime);
            object.put(EVENT_VALUE, TextUtils.isEmpty(reportEvent.getEventValue()) ? "-1" : reportEvent.getEventValue());
            // userType is 0 unless a config's ServerInfo or the caller set it.
            object.put(USER_TYPE, reportEvent.userType);
            object.put(CONFIG_ID, TextUtils.isEmpty(reportEvent.configId) ? null : reportEvent.getConfigId());
            // The path is appended to STAT_HOST with no separator of its own.
            String url = ValretixAdsConfig.STAT_HOST + "adx/v1/reportAdx";
            String body = object.toString();
            // Sending, and any retry or threading, is left to HttpHelper; this method returns once
            // the call is handed off.
            HttpHelper.getInstance().postReport(url, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty URLs are skipped; any other string goes unchanged to HttpHelper.
     */
    public void reportToDsp(String url) {
        if (!TextUtils.isEmpty(url)) {
            HttpHelper.getInstance().reportToDsp(url);
        }
    }

    /**
     * Empties all three counters, so the next play, click or 17xx event for every ad type is
     * numbered 1 again.
     */
    public void clearMap() {
        if (playSortCounts != null) {
            playSortCounts.clear();
        }
        if (clickSortCounts != null) {
            clickSortCounts.clear();
        }
        if (sortCounts17 != null) {
            sortCounts17.clear();
        }
    }

    /**
     * Only drops the static reference. Code still holding the old object keeps using it with its
     * cached fields and counters, while getInstance will build a new one that needs init.
     */
    public void onDestroy() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Mutable holder for one event. Most setters return this for chaining, but the adSubType,
     * pointX, pointY, eventSort, clientTime, eventValue, userType and configId setters return void
     * and end a chain. postReport takes the app key, device and version values from the reporter,
     * not from this object.
     */
    public static class ReportEvent {

        private int providerId = -1; // 提供方id
        private String bidId;
        private String outBidId;
        private String dspId; // dsp身份标识
        private String adId; // 广告id
        private String blockId; // 展点id
        private String appKey;
        /**
         * Stays -1 unless set by a report* wrapper or the caller. postReport keys eventSort
         * counters on it and checks it for 0 in the INIT_SDK case.
         */
        private int adType = -1; // 广告形式
        private String eventType; // 事件类型
        // 设备信息
        private String brand; // 手机品牌
        private String model; // 手机机型
        private String imei; // IMEI
        private String imsi; // IMSI
        private int netType = -1; // 网络类型
        private int operator = -1; // 运营商
        private int platform = -1; // 平台
        private String resolution; // 分辨率
        private String uuid; // 设备UUID
        private String appVersion; // 开发者的应用版本
        private String sdkVersion; // SDK版本
        /**
         * A float with default 0. It is sent as a number, so a NaN here makes postReport drop the
         * whole event.
         */
        private float price; // 价格
        private int currency = -1; // 货币类型
        private int chargeType = -1; // 收费类型
        private String dspVersion; // dsp版本
        private int sspType = -1; // ssp来源类型
        private String channelId; // 渠道id
        private String originalityId; // 创意id
        private int adSubType; // 广告子类型
        private int userTime; // 使用时长
        private String configId; // 配置id
        private String sessionId;
        private int userType;//用户类型
        /**
         * -1 means no touch point; postReport sends both coordinates as they are.
         */
        private int pointX = -1; //触摸点的坐标-X
        private int pointY = -1;//触摸点的坐标-Y
        private int eventSort = 0; // 第几次点击，或第几次播放，默认为0
        private int eventTime = 0; // 事件时间，默认为0，大于0时上报使用该值
        private int clientTime = 0; // 客户端时间
        private String eventValue;// 事件值，播放时用于上报readyPlatforms阵容

        public int getProviderId() {
            return providerId;
        }

        public ReportEvent setProviderId(int providerId) {
            this.providerId = providerId;
            return this;
        }

        public String getBidId() {
            return bidId;
        }

        public ReportEvent setBidId(String bidId) {
            this.bidId = bidId;
            return this;
        }

        public String getOutBidId() {
            return outBidId;
        }

        public ReportEvent setOutBidId(String outBidId) {
            this.outBidId = outBidId;
            return this;
        }

        public String getDspId() {
            return dspId;
        }

        public ReportEvent setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public String getAdId() {
            return adId;
        }

        public ReportEvent setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public String getBlockId() {
            return blockId;
        }

        public ReportEvent setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public String getAppKey() {
            return appKey;
        }

        public ReportEvent setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public int getAdType() {
            return adType;
        }

        public ReportEvent setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public String getEventType() {
            return eventType;
        }

        public ReportEvent setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public String getBrand() {
            return brand;
        }

        public ReportEvent setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public String getModel() {
            return model;
        }

        public ReportEvent setModel(String model) {
            this.model = model;
            return this;
        }

        public String getImei() {
            return imei;
        }

        public ReportEvent setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public String getImsi() {
            return imsi;
        }

        public ReportEvent setImsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public int getNetType() {
            return netType;
        }

        public ReportEvent setNetType(int netType) {
            this.netType = netType;
            return this;
        }

        public int getOperator() {
            return operator;
        }

        public ReportEvent setOperator(int operator) {
            this.operator = operator;
            return this;
        }

        public int getPlatform() {
            return platform;
        }

        public ReportEvent setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public String getResolution() {
            return resolution;
        }

        public ReportEvent setResolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public String getUuid() {
            return uuid;
        }

        public ReportEvent setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public ReportEvent setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public ReportEvent setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public float getPrice() {
            return price;
        }

        public ReportEvent setPrice(float price) {
            this.price = price;
            return this;
        }

        public int getCurrency() {
            return currency;
        }

        public ReportEvent setCurrency(int currency) {
            this.currency = currency;
            return this;
        }

        public int getChargeType() {
            return chargeType;
        }

        public ReportEvent setChargeType(int chargeType) {
            this.chargeType = chargeType;
            return this;
        }

        public String getDspVersion() {
            return dspVersion;
        }

        public ReportEvent setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public int getSspType() {
            return sspType;
        }

        public ReportEvent setSspType(int sspType) {
            this.sspType = sspType;
            return this;
        }

        public String getChannelId() {
            return channelId;
        }

        public ReportEvent setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public String getOriginalityId() {
            return originalityId;
        }

        public ReportEvent setOriginalityId(String originalityId) {
            this.originalityId = originalityId;
            return this;
        }

        public int getAdSubType() {
            return adSubType;
        }

        public void setAdSubType(int adSubType) {
            this.adSubType = adSubType;
        }

        public int getUserTime() {
            return userTime;
        }

        public ReportEvent setUserTime(int userTime) {
            this.userTime = userTime;
            return this;
        }

        public int getPointX() {
            return pointX;
        }

        public void setPointX(int pointX) {
            this.pointX = pointX;
        }

        public int getPointY() {
            return pointY;
        }

        public void setPointY(int pointY) {
            this.pointY = pointY;
        }

        public String getSessionId() {
            return sessionId;
        }

        public ReportEvent setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public int getEventSort() {
            return eventSort;
        }

        public void setEventSort(int eventSort) {
            this.eventSort = eventSort;
        }

        public int getEventTime() {
            return eventTime;
        }

        public ReportEvent setEventTime(int eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public int getClientTime() {
            return clientTime;
        }

        public void setClientTime(int clientTime) {
            this.clientTime = clientTime;
        }

        public String getEventValue() {
            return eventValue;
        }

        public void setEventValue(String eventValue) {
            this.eventValue = eventValue;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getConfigId() {
            return configId;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }
    }

    /**
     * Event codes are strings compared with equals, so a value like "5" will not match PLAY's
     * "05". The 17xx outcome codes are also matched by the "17" prefix in postReport.
     */
    public static class EventType {

        public static final String REQUEST_CONFIG = "01"; // 取配置开始
        public static final String CONFIG_READY = "02"; // 配置准备完毕
        public static final String CACHE_START = "03"; // 开始取缓存
        public static final String CACHE_READY = "04"; // 缓存准备完毕
        public static final String PARAM_ERROR = "1701"; // 传参出错
        public static final String NO_PLATFORM = "1702"; // 无平台可尝试
        public static final String NETWORK_ERROR = "1703"; // 网络错误
        public static final String RANDOM_FAILED = "1705"; // 随机失败
        public static final String IMPRESSION_UPPER = "1704"; // 展示上限
        public static final String ADVERTISER_IMPRESSION_UPPER = "1706"; // 广告主展示上限
        public static final String NORMAL = "1700"; // 正常
        public static final String PLAY = "05"; // 播放
        public static final String CLICK = "06"; // 点击
        public static final String CLOSE = "07"; // 关闭广告
        public static final String REWARD = "08"; // 发放奖励
        public static final String REPLAY = "09"; // 再次播放
        public static final String JUMP_APP_BROWSER = "10"; // 跳转浏览器
        public static final String JUMP_INTE_BROWSER = "11"; // 跳转浏览器
        public static final String JUMP_MARKET = "12"; // 跳转到市场
        public static final String SDK_SHOW = "14"; // 开发者调用show接口
        /**
         * Combined with adType 0, this code makes postReport force eventTime to 0.
         */
        public static final String INIT_SDK = "15"; // 初始化
        public static final String SKIP = "16"; // 跳过
        public static final String EXIT = "18"; // 退出
        public static final String DOWNLOAD_APP = "41"; // 下载应用
        public static final String DOWNLOAD_APP_SUCCESS = "42"; // 下载完成
        public static final String INSTALL_APP = "43"; // 安装应用
        public static final String INSTALL_APP_SUCCESS = "44"; // 完成安装
    }
}
