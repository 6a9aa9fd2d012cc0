/*
 * Stand-in for the Lam video SDK's LamVideo (com.lam.video): not the SDK. For now it is present only
 * for the VideoPlatformManager probe; members come with the adapter that calls them.
 */
package com.lam.video;

public class LamVideo {
}
