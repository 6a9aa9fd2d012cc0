/*
 * Drives the ad SDK only through reflection, so nothing here links to it at compile time, and
 * reflective failures are printed rather than thrown. initSDK must succeed first: it resolves the
 * SDK's native, slot and manager classes into fields and configures the manager instance. loadAd
 * and loadSplashWithTimeOut refuse to run until then. Each load creates a fresh native object,
 * wraps the caller's listener in a ListenerProxy typed as the SDK listener for that ad kind, and
 * passes the slot built by AdSlotBuilder. Loaded ads come back as Object and go to the show
 * methods and setDownloadListener, which again bridge listeners through ListenerProxy.
 */
package com.valretix.platform.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.common.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>
 * Use reflect to create specific instance of TTAdManager/TTAdNative. Then call their interfaces
 * to execute some functions;
 * </p>
 */
public class ToutiaoPlugin {

    private static final String TAG = "ValretixAds_ToutiaoPlugin";
    /**
     * Created on the first getInstance call and then reused.
     */
    private static ToutiaoPlugin instance;
    /**
     * These three fields are filled by initSDK and used by every later reflective call. If a later
     * initSDK step fails, adNativeClass and adSlotClass stay set while adManagerClass is reset to
     * null.
     */
    private Class<?> adNativeClass;
    private Class<?> adManagerClass;
    private Class<?> adSlotClass;
    /**
     * Manager instance from the SDK factory. Together with initialized, it gates loading.
     */
    private Object ttAdManager;
    /**
     * Becomes true only after every configuration call in initSDK succeeded.
     */
    private boolean initialized = false;

    private ToutiaoPlugin() {

    }

    /**
     * 广告类型，声明目前支持的广告类型，上层服务可以根据广告类型调用不同的接口加载广告。
     */
    public static final int AD_TYPE_VIDEO = 0x0;
    public static final int AD_TYPE_INTERSTITIAL = 0x1;
    public static final int AD_TYPE_SPLASH = 0x2;
    public static final int AD_TYPE_FEED = 0x03;

    public static ToutiaoPlugin getInstance() {
        if (null == instance) {
            instance = new ToutiaoPlugin();
        }
        return instance;
    }

    /**
     * 是否完成初始化流程
     *
     * @return 是否已初始化成功
     */
    public boolean isInit() {
        return initialized;
    }

    /**
     * 广告平台的初始化操作。
     *
     * @return 已初始化或初始化成功时返回true
     */
    public boolean initSDK(Context context, String appId, String appName) {
        // A repeat call returns true without touching the SDK only when both conditions hold.
        // After a failed attempt, every step runs again.
        if (initialized && ttAdManager != null) {
            Logger.w(TAG, "Toutiao had already been initialized");
            return true;
        }
        try {
            adNativeClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            adSlotClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot");
            Logger.d(TAG, "Toutiao initSDK");
            // getInstance(Context) is static, so the class passed to invoke as the receiver is
            // ignored.
            Class ttAdManagerFactoryClz = Class.forName("com.bytedance.sdk.openadsdk.TTAdManagerFactory");
            Method getInstanceMethod = ttAdManagerFactoryClz.getMethod("getInstance", Context.class);
            ttAdManager = getInstanceMethod.invoke(ttAdManagerFactoryClz, context);
            adManagerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
            adManagerClass.getMethod("setAppId", String.class).invoke(ttAdManager, appId);
            adManagerClass.getMethod("setName", String.class).invoke(ttAdManager, appName);
            /* 直接下载优化配置 */
            int[] networkTypes = new int[1];
            networkTypes[0] = 4;
            // The cast makes the array a single argument of the varargs invoke call.
            adManagerClass.getMethod("setDirectDownloadNetworkType", int[].class).invoke(ttAdManager, (Object)networkTypes);

            //设置标题栏主题

            adManagerClass.getMethod("setTitleBarTheme", int.class).invoke(ttAdManager, 1);

            adManagerClass.getMethod("setAllowShowNotifiFromSDK", boolean.class).invoke(ttAdManager, true);
            adManagerClass.getMethod("setAllowLandingPageShowWhenScreenLock", boolean.class).invoke(ttAdManager, true);
            // If a setter above throws after ttAdManager was assigned, ttAdManager stays set but
            // this line is never reached, so loads stay refused.
            initialized = true;
            Logger.d(TAG, "Toutiao initSDK success");
            return true;
        } catch (ClassNotFoundException e) {
            // Each caught failure clears adManagerClass, prints the trace and falls through to
            // return false.
            adManagerClass = null;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            adManagerClass = null;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            adManagerClass = null;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            adManagerClass = null;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 广告加载接口，需要传入AdSlotBuilder参数对广告进行定制设定。
     *
     * @param context  上下文
     * @param adType   广告的类型
     * @param adSlot   广告配置参数类，不能为空
     * @param listener 广告加载回掉接口
     */
    public void loadAd(Context context, int adType, AdSlotBuilder adSlot, final AdLoadListener listener) {
        // Both checks are needed because ttAdManager can be non-null after a failed initSDK. This
        // early return does not call the listener.
        if (null == ttAdManager || !initialized) {
            Logger.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            // An unknown adType makes both lookups null and returns without notifying the
            // listener. A missing SDK listener class throws instead and reaches onError.
            String methodForLoad = getLoadMethodName(adType);
            Class<?> adLoadListener = getListenerClass(adType);
            if (null == methodForLoad || null == adLoadListener) {
                Logger.e(TAG, "Illegal Params loadAd() : adType");
                return;
            }
            Logger.d(TAG, "loadAd method name : " + methodForLoad);
            Logger.d(TAG, "loadAd listener class : " + adLoadListener.getSimpleName());
            // A new native object is created from the given context on every load.
            Object ttAdNative = adManagerClass.getMethod("createAdNative", Context.class).invoke(ttAdManager, context);
            // The proxy implements the SDK listener interface, so SDK load callbacks reach
            // listener methods with matching names, e.g. onSplashAdLoad or onError.
            Object listenerProxy = ListenerProxy.newProxy(new Class[]{adLoadListener}, new ListenerProxy(listener));
            // A null slot, from a missing codeId or image size or a reflective failure inside
            // buildAdSlot, returns here without calling onError.
            Object adSlotObj = adSlot.buildAdSlot();
            if (null == adSlotObj) {
                Logger.e(TAG, "Illegal Params loadAd() : adSlot is null");
                return;
            }
            // Any failure here, including an exception thrown inside the SDK and wrapped in
            // InvocationTargetException, is printed and reaches listener as onError.
            adNativeClass.getMethod(methodForLoad, adSlotClass, adLoadListener).invoke(ttAdNative, adSlotObj, listenerProxy);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Every reflective failure in this method is reported with code -1 and the exception's
            // text.
            listener.onError(-1, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        }
    }

    /**
     * 设置应用下载的状态回调
     *
     * @param ad       广告的实体类
     * @param adType   广告的类型
     * @param listener 下载状态回调
     */
    public void setDownloadListener(Object ad, int adType, DownloadListener listener) {
        try {
            // The download listener type is resolved first, so without the SDK this throws before
            // adType is checked.
            Class downloadListenerClz = Class.forName("com.bytedance.sdk.openadsdk.TTAppDownloadListener");
            Class adClass;
            // adType selects the ad class whose setDownloadListener is called. ad must be an
            // instance of that class.
            switch (adType) {
                case AD_TYPE_VIDEO:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
                    break;
                case AD_TYPE_INTERSTITIAL:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
                    break;
                case AD_TYPE_SPLASH:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd");
                    break;
                case AD_TYPE_FEED:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
                    break;
                default:
                    Logger.e("Illegal Params setDownloadListener() : adType");
                    return;
            }
            // A null listener leaves the ad's download listener untouched and attaches nothing.
            if (null != listener) {
                Object downloadProxy = ListenerProxy.newProxy(new Class[]{downloadListenerClz}, new ListenerProxy(listener));

                adClass.getMethod("setDownloadListener", downloadListenerClz).invoke(ad, downloadProxy);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only initialized, not ttAdManager. The listener is attached before the show call, so
     * callbacks raised while showing reach it.
     */
    public void showInterstitialAd(Activity activity, Object ttInteractionAd, AdEventListener.InterstitialAdListener2 listener) {
        if (!initialized) {
            Logger.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            Class ttInteractionAdClz = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
            Class interactionListenerClz = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd$AdInteractionListener");
            if (null != listener) {
                Object listenerProxy = ListenerProxy.newProxy(new Class[]{interactionListenerClz}, new ListenerProxy(listener));
                ttInteractionAdClz.getMethod("setAdInteractionListener", interactionListenerClz).invoke(ttInteractionAd, listenerProxy);
            }
            // Shown even when no listener was given.
            ttInteractionAdClz.getMethod("showInteractionAd", Activity.class).invoke(ttInteractionAd, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the loadAd flow but fixes the splash listener type and calls the three-argument
     * loadSplashAd, passing timeAdjustment unchanged.
     */
    public void loadSplashWithTimeOut(Context context, AdSlotBuilder adSlot, final AdLoadListener listener, int timeAdjustment) {
        if (null == ttAdManager || !initialized) {
            Logger.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            Class adLoadListenerClz = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$SplashAdListener");
            Object ttAdNative = adManagerClass.getMethod("createAdNative", Context.class).invoke(ttAdManager, context);
            Object listenerProxy = ListenerProxy.newProxy(new Class[]{adLoadListenerClz}, new ListenerProxy(listener));
            Object adSlotObj = adSlot.buildAdSlot();
            if (null == adSlotObj) {
                Logger.e("Illegal Params loadAd() : adSlot is null");
                return;
            }
            adNativeClass.getMethod("loadSplashAd", adSlotClass, adLoadListenerClz, int.class).invoke(ttAdNative, adSlotObj, listenerProxy, timeAdjustment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            listener.onError(-1, e.toString());
        }
    }


    /**
     * The download bar is turned on only when a listener is given, just before the listener is
     * attached. With a null listener, the video is shown with neither.
     */
    public void showVideoAd(Activity activity, Object ttRewardVideoAd, AdEventListener.RewardVideoAdListener listener) {
        if (!initialized) {
            Logger.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            Class rewardVideoAdClz = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            Class rewardAdListenerClz = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd$RewardAdInteractionListener");
            if (null != listener) {
                Object listenerProxy = ListenerProxy.newProxy(new Class[]{rewardAdListenerClz}, new ListenerProxy(listener));
                rewardVideoAdClz.getMethod("setShowDownLoadBar", boolean.class).invoke(ttRewardVideoAd, true);
                rewardVideoAdClz.getMethod("setRewardAdInteractionListener", rewardAdListenerClz).invoke(ttRewardVideoAd, listenerProxy);
            }
            rewardVideoAdClz.getMethod("showRewardVideoAd", Activity.class).invoke(ttRewardVideoAd, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other show methods, this does not check initialized. The SDK's splash view
     * replaces everything in viewGroup and is added with the group's default layout params.
     */
    public void showSplashAd(Object ttSplashAd, ViewGroup viewGroup, final AdEventListener.SplashAdListener2 listener) {
        try {
            Class splashAdClz = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd");
            Class adInteractionListenerClz = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd$AdInteractionListener");
            if (null != listener) {
                Object listenerProxy = ListenerProxy.newProxy(new Class[]{adInteractionListenerClz}, new ListenerProxy(listener));
                splashAdClz.getMethod("setSplashInteractionListener", adInteractionListenerClz).invoke(ttSplashAd, listenerProxy);
            }
            View splashView = (View) splashAdClz.getMethod("getSplashView").invoke(ttSplashAd);
            viewGroup.removeAllViews();
            viewGroup.addView(splashView);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps adType to the load method name on the SDK native object, e.g. AD_TYPE_FEED (3) gives
     * loadFeedAd. Any other value gives null.
     */
    private String getLoadMethodName(int adType) {
        String methodName;
        switch (adType) {
            case AD_TYPE_SPLASH:
                methodName = "loadSplashAd";
                break;
            case AD_TYPE_VIDEO:
                methodName = "loadRewardVideoAd";
                break;
            case AD_TYPE_INTERSTITIAL:
                methodName = "loadInteractionAd";
                break;
            case AD_TYPE_FEED:
                methodName = "loadFeedAd";
                break;
            default:
                methodName = null;
                break;
        }
        return methodName;
    }

    /**
     * Must stay in step with getLoadMethodName, because loadAd looks up the load method by that
     * name together with this listener type.
     */
    private Class<?> getListenerClass(int adType) throws ClassNotFoundException {
        Class listenerClass;
        switch (adType) {
            case AD_TYPE_INTERSTITIAL:
                listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$InteractionAdListener");
                break;
            case AD_TYPE_SPLASH:
                listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$SplashAdListener");
                break;
            case AD_TYPE_VIDEO:
                listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$RewardVideoAdListener");
                break;
            case AD_TYPE_FEED:
                listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$FeedAdListener");
                break;
            default:
                listenerClass = null;
                break;
        }
        return listenerClass;
    }

}
