/*
 * Builds report events for the SDK's own ads from an AdInfo and hands them to AdReporter. The
 * two-argument report files the event under the ad's own block id; the three-argument one files it
 * under any block the caller names. Every event passes through addExtraInfo, which adds the DSP id
 * and version, and also the bid id from the stored config of that ad type and block when the event
 * has none.
 */
package com.valretix.adutil.http;

import com.valretix.adutil.parser.AdData;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.ConfigProcessor;

/**
 * Reports the events of the SDK's own (DSP) ads.
 */
public class ReportHelper {

    private static final String DSP_ID = "Valretix";
    private static final String DSP_VERSION = "4.2.0";

    /** Reports {@code eventType} for the ad, under its own block id. */
    public static void report(AdData.AdInfo adInfo, String eventType) {
        report(adInfo, adInfo.getpBlockId(), eventType);
    }

    /** Reports {@code eventType} for the ad, under {@code blockId}. */
    public static void report(AdData.AdInfo adInfo, String blockId, String eventType) {
        // Ad type, ad id, originality id and shown time come from the ad. The block id comes from
        // the argument, which may differ from the ad's own.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setSspType(1)
                .setAdType(adInfo.getpAdType())
                .setBlockId(blockId)
                .setEventType(eventType)
                .setAdId(adInfo.getBasicInfo().getAdId())
                .setOriginalityId(adInfo.getBasicInfo().getOriginalityId())
                .setUserTime(adInfo.getpUsedTime());
        AdReporter.getInstance().postReport(addExtraInfo(adInfo.getpAdType(), event));
    }

    /**
     * Adds what every DSP event of {@code adType} carries: the DSP's id and version, and the bid id
     * of the stored DSP config when the event has none.
     */
    public static AdReporter.ReportEvent addExtraInfo(int adType, AdReporter.ReportEvent event) {
        event.setDspId(DSP_ID).setDspVersion(DSP_VERSION);
        // The processor is looked up by the event's block id, so an event filed under another
        // block takes that block's bid id.
        ConfigProcessor processor = ConfigManager.getInstance().getConfigProcessor(adType,
                event.getBlockId());
        // An event that already has a bid id keeps it. With no processor or no stored DSP data,
        // the bid id stays null.
        if (event.getBidId() == null && processor != null && processor.getAdData() != null) {
            event.setBidId(processor.getAdData().getBidId());
        }
        return event;
    }
}
