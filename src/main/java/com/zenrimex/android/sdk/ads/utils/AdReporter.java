/*
 * Reports ad events and binds the event service: bindService and unbindService wrap the Context
 * calls for YumiAdsEventService, and reportRound builds one JSON body from a round's ids and
 * records, then posts it on a new thread through ConfigRequester.post.
 */
package com.zenrimex.android.sdk.ads.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zenrimex.android.sdk.ads.beans.AdRequestRecord;
import com.zenrimex.android.sdk.ads.config.UrlLogger;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.request.ConfigRequester;
import com.zenrimex.android.sdk.ads.service.YumiAdsEventService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public final class AdReporter {
    private AdReporter() {
    }

    public static void bindService(Context context, ServiceConnection connection, LayerType type) {
        // BIND_AUTO_CREATE creates the service when it is not running, so the connection gets it
        // without a separate start.
        context.bindService(new Intent(context, YumiAdsEventService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    /** Posts the records, with the round's ids, to the log URL on a worker thread. */
    public static void reportRound(Context context, String yumiId, String versionName, String channelId,
            String planTime, String optimization, LayerType type, String trackerId, String trans,
            List<AdRequestRecord> records) {
        try {
            JSONArray list = new JSONArray();
            for (AdRequestRecord record : records) {
                list.put(record.toJson());
            }
            // The body is built on the caller's thread, so a record whose toJson throws stops the
            // whole report before any network work and is only logged.
            final String body = new JSONObject().put("yumiId", yumiId).put("versionName", versionName)
                    .put("channelId", channelId).put("planTime", planTime).put("optimization", optimization)
                    .put("layerType", type.getType()).put("trackerId", trackerId).put("trans", trans)
                    .put("records", list).toString();
            // The log URL is read once here, before the thread starts.
            final String url = UrlLogger.getLogUrl();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConfigRequester.post(url, body);
                    } catch (Exception e) {
                        ZplayDebug.w("AdReporter", "report failed " + e, true);
                    }
                }
            }).start();
        } catch (Exception e) {
            ZplayDebug.w("AdReporter", "report not built " + e, true);
        }
    }
}
