/*
 * Fills placeholder macros such as {IMEI} or {TS} in the first ad's target URL and in its click,
 * show, video-end and close tracking URLs, and writes the results back into the AdData.
 * replaceMacro runs every URL through replaceMacros with the ad id and originality id, then
 * replaces each list with a new one. replaceMacros checks the macros in a fixed order and calls a
 * device-info helper only when that token appears. The helpers mostly fall back to an empty
 * string, or a fixed MAC, when a value cannot be read.
 */
package com.valretix.adutil.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MacroReplacer {


    private static final String TAG = "ValretixAds_MacroReplace";

    /**
     * Only getAdInfos().get(0) is processed. The method returns early when adData is null, has no
     * ads, or the first ad's target URL is empty; in that last case the tracking URLs are left
     * untouched as well.
     */
    @SuppressLint("LongLogTag")
    public static void replaceMacro(Context context, AdData adData) {
        if (null == adData || adData.getAdInfos().isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(adData.getAdInfos().get(0).getBasicInfo().getTargetUrl())) {
            return;
        }

        // The ad id is passed as cpid and the originality id as crid, so {CPID} receives the ad id
        // and {CRID} the originality id.
        String targetUrl = replaceMacros(
                context,
                adData.getAdInfos().get(0).getBasicInfo().getTargetUrl(),
                adData.getAdInfos().get(0).getBasicInfo().getAdId(),
                adData.getAdInfos().get(0).getBasicInfo().getOriginalityId());
        adData.getAdInfos().get(0).getBasicInfo().setTargetUrl(targetUrl);

        // 点击地址
        if (adData.getAdInfos().get(0).getEventTraking().getReportDataClickUrls() != null
                && !adData.getAdInfos().get(0).getEventTraking().getReportDataClickUrls().isEmpty()) {
            List<String> clickUrls = new ArrayList<>();
            for (String url : adData.getAdInfos().get(0).getEventTraking().getReportDataClickUrls()) {
                String clickUrl = replaceMacros(
                        context,
                        url,
                        adData.getAdInfos().get(0).getBasicInfo().getAdId(),
                        adData.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                clickUrls.add(clickUrl);
            }
            // The old list object is emptied before the new one is set, so any other holder of a
            // reference to it sees it empty.
            adData.getAdInfos().get(0).getEventTraking().getReportDataClickUrls().clear();
            adData.getAdInfos().get(0).getEventTraking().setReportDataClickUrls(clickUrls);
        }

        // 展示地址
        if (adData.getAdInfos().get(0).getEventTraking().getReportDataShowUrls() != null
                && !adData.getAdInfos().get(0).getEventTraking().getReportDataShowUrls().isEmpty()) {
            List<String> showUrls = new ArrayList<>();
            for (String url : adData.getAdInfos().get(0).getEventTraking().getReportDataShowUrls()) {
                String showUrl = replaceMacros(
                        context,
                        url,
                        adData.getAdInfos().get(0).getBasicInfo().getAdId(),
                        adData.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                showUrls.add(showUrl);
            }
            adData.getAdInfos().get(0).getEventTraking().getReportDataShowUrls().clear();
            adData.getAdInfos().get(0).getEventTraking().setReportDataShowUrls(showUrls);
        }

        // 播放地址
        if (adData.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls() != null
                && !adData.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls().isEmpty()) {
            List<String> playUrls = new ArrayList<>();
            for (String url : adData.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls()) {
                String playUrl = replaceMacros(
                        context,
                        url,
                        adData.getAdInfos().get(0).getBasicInfo().getAdId(),
                        adData.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                playUrls.add(playUrl);
            }
            adData.getAdInfos().get(0).getEventTraking().getReportDataVideoEndUrls().clear();
            adData.getAdInfos().get(0).getEventTraking().setReportDataVideoEndUrls(playUrls);
        }

        // 关闭地址
        if (adData.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls() != null
                && !adData.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls().isEmpty()) {
            List<String> closeUrls = new ArrayList<>();
            for (String url : adData.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls()) {
                String closeUrl = replaceMacros(
                        context,
                        url,
                        adData.getAdInfos().get(0).getBasicInfo().getAdId(),
                        adData.getAdInfos().get(0).getBasicInfo().getOriginalityId());
                closeUrls.add(closeUrl);
            }
            adData.getAdInfos().get(0).getEventTraking().getReportHtmlClosetUrls().clear();
            adData.getAdInfos().get(0).getEventTraking().setReportHtmlClosetUrls(closeUrls);
        }

    }

    /**
     * 对"?"之后的部分做URL编码
     */
    @SuppressLint("LongLogTag")
    private static String encodeQuery(String targetUrl) {

        String returnUrl = targetUrl;
        if (!TextUtils.isEmpty(targetUrl)) {
            // Everything after the first "?" is URL-encoded as one string, so "a?x=1&y=2" becomes
            // "a?x%3D1%26y%3D2". Any further "?" characters are lost, because the split pieces are
            // joined without a separator. A URL with no "?" is returned unchanged.
            String [] split = targetUrl.split("\\?");
            if(split.length > 1) {
                StringBuilder resultUrl = new StringBuilder();
                for (int i = 1; i < split.length; i++) {
                    resultUrl.append(split[i]);
                }
                try {
                   String query = URLEncoder.encode(resultUrl.toString(), "UTF-8");
                   resultUrl =new StringBuilder(split[0]);
                   resultUrl.append("?").append(query);
                   Logger.d(TAG,"encoder-->" + resultUrl.toString());
                   returnUrl = resultUrl.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnUrl;

    }

    /**
     * Tokens are literal and case-sensitive, braces included, and String.replace substitutes every
     * occurrence. No token is a substring of another: "{MAC}" does not occur inside "{MAC1}".
     */
    private static final String AAID_MACRO = "{AAID}";
    private static final String ANDROID_ID_MACRO = "{AndroidID}";
    private static final String CID_MACRO = "{CID}";
    private static final String CPID_MACRO = "{CPID}";
    private static final String CRID_MACRO = "{CRID}";
    private static final String IMEI_MACRO = "{IMEI}";
    private static final String IP_MACRO = "{IP}";
    private static final String MAC_MACRO = "{MAC}";
    private static final String MAC1_MACRO = "{MAC1}";
    private static final String OS_MACRO = "{OS}";
    private static final String TS_MACRO = "{TS}";
    private static final String UA_MACRO = "{UA}";

    private static String replaceMacros(Context context, String url, String cpid, String crid) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (url.contains(AAID_MACRO)) {
            url = url.replace(AAID_MACRO, getAdvertisingId(context));
        }

        if (url.contains(ANDROID_ID_MACRO)) {
            url = url.replace(ANDROID_ID_MACRO, getAndroidId(context));
        }

        if (url.contains(CID_MACRO)) {
            url = url.replace(CID_MACRO, getChannel(context));
        }

        if (url.contains(CPID_MACRO)) {
            url = url.replace(CPID_MACRO, cpid);
        }

        if (url.contains(CRID_MACRO)) {
            url = url.replace(CRID_MACRO, crid);
        }

        if (url.contains(IMEI_MACRO)) {
            String imei = DeviceUtil.getIMEI(context);
            url = url.replace(IMEI_MACRO, imei);
        }

        if (url.contains(MAC_MACRO)) {
            // {MAC} gets the colon-free form, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", while
            // {MAC1} keeps the colons.
            String macAddress = getWifiMacAddress().replace(":", "");
            url = url.replace(MAC_MACRO, macAddress);
        }

        if (url.contains(MAC1_MACRO)) {
            url = url.replace(MAC1_MACRO, getWifiMacAddress());
        }

        if (url.contains(OS_MACRO)) {
            // {OS} is always replaced with "0".
            url = url.replace(OS_MACRO,String.valueOf(0));
        }

        if (url.contains(TS_MACRO)) {
            // Read separately for each URL, so URLs in the same batch can get slightly different
            // values.
            url = url.replace(TS_MACRO, String.valueOf(System.currentTimeMillis()));
        }

        if (url.contains(UA_MACRO)) {
            url = url.replace(UA_MACRO, getUserAgent(context));
        }

        return url;
    }


    /**
     * Unlike AdUtils.getChannel, this has no manifest or default fallback: a missing channel_id
     * gives "". It reads the store through the application context.
     */
    public static String getChannel(Context context) {
        String channel = ConfigStore.getDefault(context.getApplicationContext()).getConfig("channel_id");
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }

        return channel;
    }

    /**
     * Reaches the Google Play services advertising-id client through reflection, so the SDK runs
     * without that library. Any failure gives "", including a missing class or the library
     * refusing a call made on the main thread.
     */
    private static String getAdvertisingId(Context context) {
        try {
            Class<?> aClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");

            if (aClass != null && infoClass != null) {
                Method getAdvertisingIdInfoMethod = aClass.getMethod("getAdvertisingIdInfo", Context.class);
                Object info = getAdvertisingIdInfoMethod.invoke(null, context);
                Method getIdMethod = infoClass.getMethod("getId");
                return (String) getIdMethod.invoke(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取User-agent
     */
    private static String getUserAgent(Context context) {
        String userAgent;
        // From API 17 the default user agent is read without creating a view. Older releases build
        // a throwaway WebView, which has to happen on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            WebView webview = new WebView(context);
            WebSettings webSettings = webview.getSettings();
            userAgent = webSettings.getUserAgentString();
        }

        return userAgent;
    }

    private static String getWifiMacAddress() {
        try {

            // Only the interface named wlan0 (any case) is used. Each byte is printed as two
            // uppercase hex digits followed by ":", and the trailing colon is removed, so bytes
            // 0x0A, 0x1B give "0A:1B". A wlan0 interface without a hardware address gives "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }

                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when no wlan0 interface exists or the lookup throws.
        return "02:00:00:00:00:00";
    }

}
