/*
 * Stand-in for the Unity Ads SDK's UnityAds (com.unity3d.ads): not the SDK. For now it is present only
 * for the VideoPlatformManager probe; members come with the Unity wrapper that calls them.
 */
package com.unity3d.ads;

public final class UnityAds {
}
