/*
 * Sends the SDK's HTTP traffic through one shared HttpClient: ad configuration requests, event
 * reports, Range-header file downloads and a server clock check. A config request gathers app,
 * device, user and extra JSON into one POST body, signs it with a timestamped AUTHORIZATION
 * header, and sends it asynchronously. On a 200 reply the body is parsed, cached in LocalStorage
 * under a key chosen by ad type and config type, and handed to a ConfigCallback or
 * ConfigRequestListener; other outcomes reach the same object through onError or onRequestFailed.
 * Device fields such as brand, brand id, model and user agent are computed on first use and kept
 * in the singleton for later requests.
 */
package com.valretix.adutil.http;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.valretix.BuildConfig;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.AdLogger;
import com.valretix.adutil.helper.AdUtils;
import com.valretix.adutil.helper.NewUserChecker;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.http.HttpClient;
import com.valretix.common.http.core.Response;
import com.valretix.common.http.core.body.StringBody;
import com.valretix.common.http.core.callback.Callback;
import com.valretix.common.http.core.connection.Connection;
import com.valretix.common.http.request.Headers;
import com.valretix.common.http.request.Request;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.EncryptUtil;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.MacAddressUtil;
import com.valretix.common.utils.NetworkUtils;
import com.valretix.common.utils.UdidUtil;
import com.valretix.core.ConfigCallback;
import com.valretix.core.SdkContext;
import com.valretix.core.bean.AggregationConfigBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :
 * 1、负责HTTP相关的操作，目前包括获取广告请求配置、上报广告各项操作数据和下载素材3个模块。
 * 2、负责对广告请求所需要的各项设备信息、应用信息和是否为新用户的状态判定等活动。
 */

/**
 * 封装HTTP(客户端)请求
 */
public class HttpHelper {

    private static final String LOG_TAG = "ValretixAds_HttpHelper";

    /**
     * LocalStorage keys for the cached config JSON of mediation requests (config type 2).
     * saveAdData picks one by ad type, and a newer reply overwrites the older one under the same
     * key.
     */
    public  static final String VIDEO_DATA = "video_data";
    public  static final String INTERSTITIAL_DATA = "interstitial_data";
    public static final String SPLASH_DATA = "splash_data";
    public static final String NATIVE_DATA = "native_data";

    /**
     * LocalStorage keys for non-mediation (DSP) config replies. The native key is used as a prefix
     * with the block id appended, so each native block keeps its own entry.
     */
    public static final String DSP_VIDEO_DATA = "dsp_video_data";
    public static final String DSP_INTERSTITIAL_DATA = "dsp_interstitial_data";
    public static final String DSP_SPLASH_DATA = "dsp_splash_data";
    public static final String DSP_NATIVE_DATA = "dsp_native_data";

    /**
     * 厂商id
     */
    private static final String PROVIDER_ID = "1";
    /**
     * Lazily created by getInstance and shared by all callers, so the cached device fields below
     * are shared too.
     */
    private static HttpHelper INSTANCE;
    /**
     * Server-side brand code written by buildDeviceJson. It starts at 0 and is only overwritten
     * for a recognised brand, so an unknown brand is sent as 0.
     */
    private int brandId = 0;
    /**
     * Cached lower-cased, cleaned Build.BRAND, or "UNKNOWN". Once set it is never recomputed.
     */
    private String brand;
    /**
     * Cached cleaned Build.MODEL, or "UNKNOWN" when cleaning leaves an empty string.
     */
    private String model;
    /**
     * user agent
     */
    private String userAgent = "";

    /**
     * HTTP client
     */
    private HttpClient client;

    /**
     * The single HttpClient created here carries every request this class sends, including the
     * config, report, download and server time requests.
     */
    private HttpHelper() {
        client = new HttpClient();
    }

    /**
     * Double-checked lock: the unsynchronised test skips locking once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static HttpHelper getInstance() {
        if (null == INSTANCE) {
            synchronized (HttpHelper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new HttpHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Mediation-only variant of getConfig: it always posts to the config type 2 URL and decodes
     * the reply into an AggregationConfigBean instead of raw JSON. The result is delivered
     * asynchronously through the callback, which may be null.
     */
    public void loadAggregationConfig(String appKey, String blockId, int adType, String adList,
            ConfigCallback callback) {
        String url = getConfigUrl(2);
        HashMap<String, Object> params = new HashMap<>();
        // The body keys and the values they get match getConfig, so both requests describe the
        // device and app the same way.
        params.put("providerId", PROVIDER_ID);
        params.put("adType", adType);
        params.put("imp", buildImpArray(blockId));
        params.put("app", buildAppJson(appKey));
        params.put("device", getDeviceInfo());
        params.put("user", buildUserJson());
        params.put("extra", buildExtraJson(adList));
        // Always 0 here; no parameter of this method switches requests into test mode.
        params.put("isTest", 0);
        String json = toJsonString(params);

        StringBody content = new StringBody(json);
        Logger.i(LOG_TAG, "get " + adType + " config url-->" + url);
        Logger.i(LOG_TAG, "get " + adType + " config entity-->" + json);
        // A fresh auth header is built per request because it embeds the current second, so a
        // request built earlier carries an older timestamp.
        Request request = new Request.Builder().url(url).method(Connection.Method.POST)
                .headers(buildAuthHeaders()).content(content).build();
        executeAdConfigRequest(adType, request, callback);
    }

    /**
     * 请求广告配置
     */
    private void executeAdConfigRequest(final int adType, Request request,
            final ConfigCallback callback) {
        // Every branch below ends in exactly one onError call or hands off to
        // parseAggregationConfig. A 200 with an empty body still counts as an error (500103), a
        // non-200 code gives 300102, and a transport exception gives 300101.
        client.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                int code = response.getCode();
                if (code == 200) {
                    String body = response.getBody();
                    Logger.d(LOG_TAG,
                            "[type=" + adType + "] get ad config response-->" + body);
                    if (TextUtils.isEmpty(body)) {
                        Logger.e(LOG_TAG, "[type=" + adType + "] response body --> null");
                        if (null != callback) {
                            callback.onError(500103,
                                    "Empty HTTP response.");
                        }
                    } else {
                        parseAggregationConfig(adType, body, callback);
                    }
                } else {
                    AdLogger.error("[type=" + adType + "] response code not 200, code-->" + code);
                    if (null != callback) {
                        callback.onError(300102,
                                "HTTP response error.");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                AdLogger.error("[type=" + adType + "] INTERNAL ERROR："
                        + "Please check your Internet Environment. ErrorMsg=" + e);
                if (null != callback) {
                    callback.onError(
                            300101,
                            "HTTP request error.");
                }
            }
        });
    }

    /**
     * A null bean means decode failed (5002). ret != 0 or a null data object both give 500101.
     * Only ret == 0 with data present is cached and passed to onComplete.
     */
    private void parseAggregationConfig(int adType, String body, ConfigCallback callback) {
        AggregationConfigBean bean = AggregationConfigBean.decode(body);
        if (null == bean) {
            Logger.e(LOG_TAG, "[type=" + adType + "] Failed to parse aggregation config.");
            if (null != callback) {
                callback.onError(5002,
                        "Parse data error.");
            }
        } else {
            if (bean.ret == 0) {
                if (null != bean.data) {
                    saveAggregationConfig(adType, bean);
                    // devMode is read from inside data here, while parseConfigResponse reads it
                    // from the top-level object. It can only switch dev mode on; "NO" or absence
                    // leaves the current flag as it is.
                    if ("YES".equals(bean.data.devMode)) {
                        ValretixAdsConfig.DEV_MODE_ENABLED = true;
                        ValretixAdsConfig.notifyConfigChange((short) 0);
                    }
                    if (null != callback) {
                        callback.onComplete(bean.data);
                    }
                } else {
                    AdLogger.error("[type=" + adType + "] response key \"data\" is invalid.");
                    if (null != callback) {
                        callback.onError(
                                500101,
                                "Service result error.");
                    }
                }
            } else {
                AdLogger.error("[type=" + adType + "] response key \"ret\" not equal 0.");
                if (null != callback) {
                    callback.onError(500101,
                            "Service result error.");
                }
            }
        }
    }

    /**
     * Only splash (ad type 4) is cached on this path, re-encoded from the bean rather than stored
     * as the raw body. Other ad types reach onComplete without being stored.
     */
    private void saveAggregationConfig(int adType, AggregationConfigBean bean) {
        switch (adType) {
            case 4:
                LocalStorage.putString(SPLASH_DATA, AggregationConfigBean.encode(bean));
                break;
        }
    }

    /**
     * 对中介发送HTTP请求，获取需要分发的广告数据
     *
     * @param configType 2为聚合配置，否则为DSP配置
     */
    public void getConfig(final int configType, final int adType, String appKey,
            final String blockId, String adList,
            final ConfigRequestListener listener) {
        // The URL is the only part that differs by config type. The body fields and headers are
        // the same as in loadAggregationConfig.
        String url = getConfigUrl(configType);
        HashMap<String, Object> params = new HashMap<>();
        params.put("providerId", PROVIDER_ID);
        params.put("adType", adType);
        params.put("imp", buildImpArray(blockId));
        params.put("app", buildAppJson(appKey));
        params.put("device", getDeviceInfo());
        params.put("user", buildUserJson());
        params.put("extra", buildExtraJson(adList));
        params.put("isTest", 0);
        String json = toJsonString(params);

        StringBody content = new StringBody(json);
        Logger.i(LOG_TAG, "get config url-->" + url);
        Logger.i(LOG_TAG, "get config entity-->" + json);
        Request request = new Request.Builder().url(url).method(Connection.Method.POST)
                .headers(buildAuthHeaders()).content(content).build();
        // onRequestStart runs synchronously on the caller's thread before the request is queued.
        // The success or failure callback follows later from the client's callback.
        if (null != listener) {
            listener.onRequestStart();
        }
        executeConfigRequest(configType, adType, blockId, request, listener);
    }

    /**
     * 请求广告配置
     */
    private void executeConfigRequest(final int configType, final int adType, final String blockId,
            Request request, final ConfigRequestListener listener) {

        // Failure codes: an empty 200 body or a bad reply gives CONFIG_ERROR. A non-200 status or
        // a transport exception gives REQUEST_CONFIG_FAILED.
        client.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                int code = response.getCode();
                if (code == 200) {
                    String body = response.getBody();
                    if (TextUtils.isEmpty(body)) {
                        Logger.e(LOG_TAG, "reponse body --> null");
                        if (null != listener) {
                            listener.onRequestFailed(adType,
                                    ValretixAdsError.CONFIG_ERROR);
                        }
                    } else {
                        Logger.d(LOG_TAG, "get ad config response-->" + body);
                        parseConfigResponse(configType, adType, blockId, body, listener);
                    }
                } else {
                    AdLogger.error("response code not 200, code-->" + code);
                    if (null != listener) {
                        listener.onRequestFailed(adType,
                                ValretixAdsError.REQUEST_CONFIG_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                AdLogger.error("INTERNAL ERROR："
                        + "Please check your Internet Environment");
                if (null != listener) {
                    listener.onRequestFailed(adType,
                            ValretixAdsError.REQUEST_CONFIG_FAILED);
                }
                Logger.d(LOG_TAG, Logger.getStackTrace(e));
            }
        });
    }

    /**
     * A reply is a success only when it is valid JSON, ret is 0 (a missing ret also reads as 0
     * through optInt), and data is an object. Each of these checks failing leads to a single
     * onRequestFailed with CONFIG_ERROR.
     */
    private void parseConfigResponse(int configType, int adType, String blockId, String body,
            final ConfigRequestListener listener) {

        try {
            JSONObject jsonObjectFull = new JSONObject(body);
            int adRet = jsonObjectFull.optInt("ret");
            if (adRet == 0) {
                JSONObject data = jsonObjectFull.optJSONObject("data");
                if (null == data) {
                    AdLogger.error("response key \"data\" is empty");
                    if (null != listener) {
                        listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    }
                } else {
                    // The reply is cached before the listener hears of it, so a listener reading
                    // LocalStorage in onRequestSuccess sees the new data.
                    saveAdData(configType, adType, blockId, data);

                    if ("YES".equals(jsonObjectFull.optString("devMode"))) {
                        ValretixAdsConfig.DEV_MODE_ENABLED = true;
                        ValretixAdsConfig.notifyConfigChange((short) 0);
                    }
                    // For mediation replies the empty map is replaced by the parsed one, whose
                    // keys are only those lists and objects that were present. Other config types
                    // get a single "AdData" entry holding the raw data object.
                    Map<String, Object> retMap = new HashMap<>();
                    if (configType == 2) {
                        retMap = parseMediationConfig(data);
                        logMediationIds(retMap);
                    } else {
                        retMap.put("AdData", data);
                    }
                    if (null != listener) {
                        listener.onRequestSuccess(adType, retMap);
                    }
                }
            } else {
                AdLogger.error("response key \"ret\" Not equal 0");
                if (null != listener) {
                    listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                }
            }
        } catch (JSONException e) {
            AdLogger.error("response not valid json："
                    + "\n" + Logger.getStackTrace(e));
            if (null != listener) {
                listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
            }
        }
    }

    /**
     * Reads the map built by parseMediationConfig. A key it left out gives null here and is
     * skipped, so an empty reply logs nothing.
     */
    private void logMediationIds(Map<String, Object> retMap) {
        ServerInfo serverInfo = (ServerInfo) retMap.get("serverInfo");
        List<AppBlockInfo> appBlockIdList = (List<AppBlockInfo>) retMap
                .get("appBlockIdList");

        if (null != serverInfo) {
            Logger.d("LogUtil.LOG_CHECK_CONFIG_ID", "LogUtil.LOG_CHECK_CONFIG_ID");
            Logger.p(3, serverInfo.getConfigId());
        }
        if (null != appBlockIdList) {
            for (AppBlockInfo appBlockInfo : appBlockIdList) {
                Logger.p(4, appBlockInfo.getOurBlockId());
            }
        }
    }

    /**
     * Example: ad type 5 with config type 1 and block id "b7" stores under "dsp_native_datab7".
     * With config type 2 it stores under "native_data" whatever the block id. Ad types other than
     * 1, 2, 4 and 5 are not cached.
     */
    private void saveAdData(int configType, int adType, String blockId, JSONObject data) {
        switch (adType) {
            case 1:
                if (configType == 2) {
                    LocalStorage.putString(VIDEO_DATA, data.toString());
                } else {
                    LocalStorage.putString(DSP_VIDEO_DATA, data.toString());
                }
                break;
            case 2:
                if (configType == 2) {
                    LocalStorage.putString(INTERSTITIAL_DATA, data.toString());
                } else {
                    LocalStorage.putString(DSP_INTERSTITIAL_DATA, data.toString());
                }
                break;
            case 4:
                if (configType == 2) {
                    Logger.d(LOG_TAG, "Save splash AD config.");
                    LocalStorage.putString(SPLASH_DATA, data.toString());
                } else {
                    LocalStorage.putString(DSP_SPLASH_DATA, data.toString());
                }
                break;

            case 5:

                if (configType == 2) {
                    LocalStorage.putString(NATIVE_DATA, data.toString());
                } else {
                    LocalStorage.putString(DSP_NATIVE_DATA + blockId, data.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both endpoints are paths appended directly to CONFIG_HOST, so that value must end with a
     * slash.
     */
    private String getConfigUrl(int configType) {
        String url;
        if (configType == 2) {
            url = ValretixAdsConfig.CONFIG_HOST + "adx/v2/intergration";
        } else {
            url = ValretixAdsConfig.CONFIG_HOST + "adx/v2/dsp";
        }
        return url;
    }

    /**
     * An empty or null block id gives an empty array rather than one entry holding a blank id.
     */
    private JSONArray buildImpArray(String blockId) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(blockId)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("blockId", blockId);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Reads SdkContext.sApplicationContext, so the SDK context must be set before any config
     * request is built.
     */
    private JSONObject buildAppJson(String appKey) {
        JSONObject params = new JSONObject();
        try {
            params.put("appKey", appKey);
            params.put("name", AppInfoUtil.getAppName(SdkContext.sApplicationContext));
            params.put("bundle", SdkContext.sApplicationContext.getPackageName());
            params.put("version", AppInfoUtil.getVersionName(SdkContext.sApplicationContext));
            params.put("channelId", AdUtils.getChannel(SdkContext.sApplicationContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject getDeviceInfo() {
        return buildDeviceJson(SdkContext.sApplicationContext);
    }

    /**
     * The user id is the device UDID from UdidUtil, not any account identifier.
     */
    private JSONObject buildUserJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", UdidUtil.getUdid(SdkContext.sApplicationContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject buildExtraJson(String adList) {
        JSONObject params = new JSONObject();
        try {
            params.put("adList", adList);
            params.put("sdkVersion", BuildConfig.VERSION_NAME);
            // isNewUser is computed at request time, so its value can change between two config
            // requests in one session.
            params.put("isNewUser", NewUserChecker.isNewUser(SdkContext.sApplicationContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * POST上报广告数据
     */
    void postReport(String url, String json) {

        Logger.d(LOG_TAG, "report url-->" + url);
        Logger.d(LOG_TAG, "report entity-->" + json);
        StringBody content = new StringBody(json);
        Request request = new Request.Builder().url(url).method(Connection.Method.POST)
                .headers(buildAuthHeaders()).content(content).build();
        client.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                if (response.getCode() == 200) {
                    if (null != response.getBody()) {
                        // The size check uses getBytes() in the platform default charset. A body
                        // of 2048 bytes or more is not printed, only flagged with a warning.
                        if (response.getBody().getBytes().length < 2048) {
                            Logger.d(LOG_TAG, "report response-->" + response.getBody());
                        } else {
                            Logger.w(LOG_TAG, "response too large!!!");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.d(LOG_TAG, Logger.getStackTrace(e));
            }
        });

    }

    /**
     * 向DSP上报（GET请求）
     */
    public void reportToDsp(String url) {
        Logger.d(LOG_TAG, "dsp report url-->" + url);
        client.newCall(url).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.getCode() == 200 && null != response.getBody()) {
                        if (response.getBody().getBytes().length < 2048) {
                            Logger.d(LOG_TAG, "dsp report response-->" + response.getBody());
                        } else {
                            Logger.w(LOG_TAG, "dsp response too large!!!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.d(LOG_TAG, Logger.getStackTrace(e));
            }
        });
    }

    /**
     * 将参数拼接到url之后
     */
    @Deprecated
    private String appendParams(String url, HashMap<String, Object> params) {
        // Example: url "h/x" with params {a=1, b=2} gives "h/x?a=1&b=2" or "h/x?b=2&a=1",
        // depending on HashMap order. The final deleteCharAt removes the trailing '&'. Empty
        // params return the url unchanged, and an empty url returns null.
        String urlBuilder = url;

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue());
                builder.append("&");
            }
            urlBuilder = builder.deleteCharAt(builder.length() - 1).toString();
        }
        return urlBuilder;
    }

    /**
     * 将Map类型转为{@link JSONObject}
     *
     * @param map {@link Map}
     * @return json对象
     */
    private String toJsonString(Map<String, Object> map) {
        // The nested JSONObject and JSONArray values are put as objects, so toString writes them
        // as nested JSON rather than quoted strings. If a put throws, the entries already added
        // are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Concatenation with "" turns a null key into the text "null" rather than
                // throwing.
                String key = "" + entry.getKey();
                Object value = entry.getValue();
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "json data error" + " for post");
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 构建device字段
     *
     * @return device字段
     */
    private JSONObject buildDeviceJson(Context context) {
        JSONObject params = new JSONObject();

        // 初始化手机品牌信息
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
            brand = DeviceUtil.stringClean(brand);
            brand = brand.toLowerCase();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = "UNKNOWN";
        } else {
            int brandDefineId = -1;
            // Example: Build.BRAND "OPPO" becomes "oppo", which gives brandDefineId 1 and then
            // brandId 5. "samsung" gives 0 and then 4, so each known brand is sent as its id plus
            // 4.
            switch (brand) { //-1:未定义的品牌、0:samsung、1:oppo、2:huawei、3:vivo、4:xiaomi、5:gionee、6:lenovo、7:tcl、8:lg、9:google、10:sony
                case "oppo":
                    brandDefineId = 1;
                    break;
                case "huawei":
                    brandDefineId = 2;
                    break;
                case "vivo":
                    brandDefineId = 3;
                    break;
                case "xiaomi":
                    brandDefineId = 4;
                    break;
                case "gionee":
                    brandDefineId = 5;
                    break;
                case "lenovo":
                    brandDefineId = 6;
                    break;
                case "tcl":
                    brandDefineId = 7;
                    break;
                case "lg":
                    brandDefineId = 8;
                    break;
                case "google":
                    brandDefineId = 9;
                    break;
                case "sony":
                    brandDefineId = 10;
                    break;
                case "samsung":
                    brandDefineId = 0;
                    break;
            }
            switch (brandDefineId) {
                case 0:
                    brandId = 4;
                    break;
                case 1:    //oppo
                    brandId = 5;
                    break;
                case 2:
                    brandId = 6;
                    break;
                case 3:
                    brandId = 7;
                    break;
                case 4:
                    brandId = 8;
                    break;
                case 5:
                    brandId = 9;
                    break;
                case 6:
                    brandId = 10;
                    break;
                case 7:
                    brandId = 11;
                    break;
                case 8:
                    brandId = 12;
                    break;
                case 9:
                    brandId = 13;
                    break;
                case 10:
                    brandId = 14;
                    break;
            }
        }

        // Cached once like brand. Empty cleaned output is replaced with "UNKNOWN", so that value
        // is what later calls see.
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            model = DeviceUtil.stringClean(model);
            if ("".equals(model)) {
                model = "UNKNOWN";
            }
        }

        try {
            // The user agent is only fetched on the main thread. A request built on another thread
            // before any main-thread call sends the initial empty string, and after that the
            // cached value.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (TextUtils.isEmpty(userAgent)) {
                    userAgent = NetworkUtils.getUserAgent(context);
                }
            }
            params.put("ua", userAgent);
            // 品牌(未识别的品牌为0)
            params.put("brand", brandId);
            // 机型
            params.put("model", model);
            params.put("platform", 1);
            params.put("version", Build.VERSION.RELEASE);
            // The two ints are joined with '*', for example {1080, 2340} becomes "1080*2340".
            int[] resolution = NetworkUtils.getResolution(context);
            params.put("resolution",
                    resolution[0]
                            + "*"
                            + resolution[1]);
            params.put("operator", NetworkUtils.getOperator(context));
            params.put("net", NetworkUtils.getNetworkType(context));
            // 有READ_PHONE_STATE权限时存imei值，否则存为-1
            if (DeviceUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                params.put("deviceId", NetworkUtils.getIMEI(context));
            } else {
                params.put("deviceId", "-1");
            }
            params.put("imsi", DeviceUtil.getIMEI(context));

            params.put("andriodId", NetworkUtils.getAndroidId(context));
            params.put("mac", MacAddressUtil.getMacAddress(context));
            params.put("screenDirection", NetworkUtils.getScreenDirection(context));
            params.put("screenSize", NetworkUtils.getPhysicalScreenSize(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 通过查询后台时间 获得时间差
     */
    public void getServerTime() {
        // A plain request to the config host root. Only the Date response header is used, and the
        // body is ignored.
        client.newCall(ValretixAdsConfig.CONFIG_HOST).execute(new Callback() {
            @Override
            public void onResponse(Response response) {

                try {
                    List<String> mList = response.getHeaders().get("Date");
                    String date = mList.get(0);
                    // sServerTimeOffset is the server clock minus the local clock in milliseconds. A
                    // server 5 s ahead gives 5000, and one behind gives a negative value. A
                    // missing or unparsable Date header throws into the catch and leaves the
                    // previous offset untouched.
                    SdkContext.sServerTimeOffset = new Date(date).getTime()
                            - System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 分片下载
     */
    public void rangeDownload(String url, String path, final DownloadListener listener) {
        // An empty url or path returns without calling the listener at all, so a caller waiting on
        // onDownloadCompleted or onDownloadFailed gets neither.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        // An existing file at path is treated as finished. onDownloadCompleted fires with no
        // request; a download that fails deletes its partial file, so it is fetched again.
        if (new File(path).exists()) {
            if (null != listener) {
                listener.onDownloadCompleted();
            }
        } else {
            if (null != listener) {
                listener.onDownloadStarted();
            }
            long startOffset;
            final File target = new File(path);
            if (target.exists()) {
                startOffset = target.length();
            } else {
                startOffset = 0;
            }
            // The Range header asks for everything from startOffset to the end. The reply is then
            // written starting at the same offset in the file.
            Headers.Builder headers = new Headers.Builder();
            headers.addHeader("Range", "bytes=" + startOffset + "-");

            final Request request = new Request.Builder().url(url)
                    .headers(headers).build();
            Logger.d(LOG_TAG, "rangeDownload url-->" + url);
            Logger.d(LOG_TAG, "rangeDownload path-->" + path);
            final long finalStartOffset = startOffset;
            client.newCall(request).execute(new Callback() {
                @Override
                public void onResponse(Response response) {
                    RandomAccessFile accessFile = null;
                    try {
                        Logger.d(LOG_TAG, "range reponse code -->" + response.getCode());
                        // Only 200 and 206 are accepted. Any other code is thrown as an
                        // IOException so that it goes through the same close, delete and
                        // onDownloadFailed path as a read error.
                        if (response.getCode() != 200 && response.getCode() != 206) {
                            throw new IOException("response code " + response.getCode());
                        }
                        InputStream inputStream = response.toStream();
                        accessFile = new RandomAccessFile(target, "rw");
                        accessFile.seek(finalStartOffset);
                        int length = response.getContentLength();
                        Logger.d(LOG_TAG, "server file length -->" + length);
                        // readLength counts bytes already in the file plus bytes read so far, and
                        // length is the reply's content length. Example: offset 0, length 8192,
                        // after two 4 KB chunks gives 8192 / 8192 * 100 = 100.
                        int readLength = (int) finalStartOffset;
                        byte[] buffer = new byte[1024 * 4];
                        int readSize;
                        double lastProcess = 0;
                        while ((readSize = inputStream.read(buffer)) != -1) {
                            accessFile.write(buffer, 0, readSize);
                            readLength += readSize;
                            double process = ((double) readLength / (double) length) * 100;
                            if (null != listener) {
                                // Called once per chunk read, with the buffer holding up to 4096
                                // bytes, so a large file produces many progress calls. They run on
                                // whatever thread the client delivers onResponse on.
                                listener.onDownloadProcess(process, length);
                            }
                            // lastProcess holds the previous chunk's percentage, so a line is logged only
                            // when a single 4 KB chunk moves progress by more than one point.
                            if (process - lastProcess > 1) {
                                Logger.d(LOG_TAG, "下载进度：" + String.valueOf(process));
                            }
                            lastProcess = process;
                        }
                        // The file and the response are both closed before onDownloadCompleted, so
                        // the listener can open the finished file right away.
                        accessFile.close();
                        response.close();
                        if (null != listener) {
                            listener.onDownloadCompleted();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            if (accessFile != null) {
                                accessFile.close();
                            }
                        } catch (IOException ignored) {
                        }
                        response.close();
                        target.delete();
                        if (null != listener) {
                            listener.onDownloadFailed("The request is successful but read is failure.");
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // No file has been opened when the request itself fails, so nothing is deleted
                    // here; only onDownloadFailed is reported.
                    Logger.i(LOG_TAG, "async rangeDownload onFailure-->" + Logger.getStackTrace(e));
                    if (null != listener) {
                        listener.onDownloadFailed("request onFailure");
                    }
                }

            });
        }
    }

    /**
     * 构建授权头（授权请求头）
     */
    private Headers.Builder buildAuthHeaders() {
        // Example: timeline 100 gives the header text "1,100," followed by the SHA-1 string of
        // "1100", then Base64. The server can check the hash against the plain id and the seconds
        // sent beside it.
        long timeline = System.currentTimeMillis() / 1000;
        String content = PROVIDER_ID + "," + timeline + ","
                + EncryptUtil.encryptSHA1ToString(PROVIDER_ID + timeline);
        // Base64.DEFAULT breaks the encoded output into lines and ends it with a newline, and the
        // header value is sent exactly as encoded.
        String encodedStr = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);

        Headers.Builder headers = new Headers.Builder();
        headers.addHeader("AUTHORIZATION", encodedStr);

        return headers;
    }

    /**
     * 解析并转换成对象
     */
    public static Map<String, Object> parseMediationConfig(JSONObject data) {
        // Static and stateless, so it is also usable outside this class. Each list key is added
        // only when at least one array element is a JSON object; null or non-object elements are
        // skipped.
        AppBlockInfo appBlockInfo = null;
        ThirdPartyAppInfo thirdPartyAppInfo = null;
        ThirdPartyBlockInfo thirdPartyBlockInfo = null;
        GlobalConfig globalConfig = null;
        ServerInfo serverInfo = null;
        Map<String, Object> mConfigMap = new HashMap<>();

        // These map keys match the JSON keys in data, and logMediationIds casts the values it
        // reads back to List<AppBlockInfo> and ServerInfo.
        JSONArray appblockInfoList = data.optJSONArray("appBlockIdList");
        if (null != appblockInfoList) {
            if (appblockInfoList.length() > 0) {
                List<AppBlockInfo> abiList = new ArrayList<AppBlockInfo>();
                for (int i = 0, len = appblockInfoList.length(); i < len; i++) {
                    JSONObject appBlockInfoObj = appblockInfoList.optJSONObject(i);
                    if (appBlockInfoObj != null) {
                        appBlockInfo = new AppBlockInfo();
                        appBlockInfo.decode(appBlockInfoObj);
                        abiList.add(appBlockInfo);
                    }
                }
                if (!abiList.isEmpty()) {
                    mConfigMap.put("appBlockIdList", abiList);
                }
            }
        }

        JSONArray appInfolist = data.optJSONArray("thirdPartyAppInfo");
        if (null != appInfolist) {
            if (appInfolist.length() > 0) {
                List<ThirdPartyAppInfo> tpaiList = new ArrayList<ThirdPartyAppInfo>();
                for (int i = 0, len = appInfolist.length(); i < len; i++) {
                    JSONObject thirdPartyObj = appInfolist.optJSONObject(i);
                    if (thirdPartyObj != null) {
                        thirdPartyAppInfo = new ThirdPartyAppInfo();
                        thirdPartyAppInfo.decode(thirdPartyObj);
                        tpaiList.add(thirdPartyAppInfo);
                    }
                }
                if (!tpaiList.isEmpty()) {
                    mConfigMap.put("thirdPartyAppInfo", tpaiList);
                }
            }
        }

        JSONArray blockInfolist = data.optJSONArray("thirdBlockList");
        if (null != blockInfolist) {
            if (blockInfolist.length() > 0) {
                List<ThirdPartyBlockInfo> tpbiList = new ArrayList<ThirdPartyBlockInfo>();
                for (int i = 0, len = blockInfolist.length(); i < len; i++) {
                    JSONObject thirdPartyBlockObj = blockInfolist.optJSONObject(i);
                    if (thirdPartyBlockObj != null) {
                        thirdPartyBlockInfo = new ThirdPartyBlockInfo();
                        thirdPartyBlockInfo.decode(thirdPartyBlockObj);
                        tpbiList.add(thirdPartyBlockInfo);
                    }
                }
                if (!tpbiList.isEmpty()) {
                    mConfigMap.put("thirdBlockList", tpbiList);
                }
            }
        }

        // globalConfig and serverInfo are single objects, so they are added whenever present, even
        // if empty.
        JSONObject globalConfigInfo = data.optJSONObject("globalConfig");
        if (null != globalConfigInfo) {
            globalConfig = new GlobalConfig();
            globalConfig.decode(globalConfigInfo);
            mConfigMap.put("globalConfig", globalConfig);
        }

        JSONObject serverConfigInfo = data.optJSONObject("serverInfo");
        if (null != serverConfigInfo) {
            serverInfo = new ServerInfo();
            serverInfo.decode(serverConfigInfo);
            mConfigMap.put("serverInfo", serverInfo);
        }

        return mConfigMap;
    }
}
