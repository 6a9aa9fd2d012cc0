/*
 * Stand-in for the Oneway SDK's close type (mobi.oneway.sdk): not the SDK, only the values the
 * project compares with.
 */
package mobi.oneway.sdk;

public enum OnewayAdCloseType {
    SKIPPED, COMPLETED, ERROR
}
