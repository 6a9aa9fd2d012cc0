/*
 * Renders a native splash ad inside a WebView that loads a local HTML page, then hands the ad's
 * fields to the page and relays the page's events to a SplashAdListener. showSplash sets up all
 * state: it stores the block id and listener, builds the WebView, attaches the JavaScript bridge
 * and loads index.html from htmlDir. When the page finishes loading, the ad data goes to the
 * page's setData function and onAdsPresent fires. Close, click and skip calls from the page come
 * back through JsBridge and are posted to the activity's UI thread. A skip sets the skipped flag
 * that onResume later reports, and onDestroy detaches and destroys the WebView.
 */
package com.valretix.platform.splash2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.callback.SplashEventListener;
import com.valretix.common.utils.FileUtils;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏内部渲染类
 */
public class SplashNativeView {

    private static final String TAG = "ValretixAds_SplashNativeView";
    /**
     * Page script reaches the bridge under this global name, e.g.
     * ValretixVideoNativeObject.onClick().
     */
    private static final String JS_INTERFACE_NAME = "ValretixVideoNativeObject";// js接口的名称
    private WebView webView;
    private SplashAdListener splashListener;
    /**
     * Empty until showSplash copies the ad's block id. Every listener callback except the skipped
     * dismissal in onResume carries it.
     */
    private String blockId = "";
    /**
     * A weak reference does not keep the activity alive. Each UI-thread post goes through get().
     */
    private WeakReference<Activity> activityRef;
    private boolean paused;
    /**
     * Written only on the UI thread, in response to the page's skip event. onResume reports a
     * dismissal while it is true.
     */
    private boolean skipped;// 是否已跳过

    /**
     * @param container       渲染的容器
     * @param htmlDir         html目录
     * @param time            倒计时间
     * @param score           评分
     * @param action          点击按钮的txt
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showSplash(Activity activity, ViewGroup container, NativeAdBean adBean, String htmlDir, String time, String score, String action, SplashAdListener splashAdListener) {
        // blockId and the listener are stored first because both the failure paths below and the
        // later page callbacks report with them.
        blockId = adBean.ourBlockId;
        splashListener = splashAdListener;
        activityRef = new WeakReference<>(activity);
        // The WebView is built from the activity, so it lives in that activity's window and theme.
        webView = new WebView(activityRef.get());
        webView.requestFocus();
        // JavaScript is needed both for the javascript:setData call after loading and for page
        // script to reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false); // 不支持缩放
        // Together with the next two settings, this fits the page to the WebView's width instead
        // of letting it scroll or zoom.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true); // 设置页面缩小到合适于WebView大小
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        RelativeLayout.LayoutParams webParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setBackgroundColor(Color.WHITE);
        // A JavaScript interface becomes visible to a page only from the next load, so it is
        // attached before loadUrl below.
        addJsInterface();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Building the data, pushing it and the present callback all run on the activity's
                // UI thread.
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Holds the ad's fields plus the showSplash arguments. Its toString
                            // output is a JavaScript object literal, so {"title":"T","time":"5"}
                            // becomes javascript:setData({"title":"T","time":"5"}).
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("imageUrl", adBean.imageUrl);
                            jsonObject.put("iconUrl", adBean.iconUrl);
                            jsonObject.put("title", adBean.title);
                            jsonObject.put("desc", adBean.desc);
                            jsonObject.put("score", score);
                            jsonObject.put("time", time);
                            jsonObject.put("platform", adBean.platformName);
                            jsonObject.put("action", action);
                            jsonObject.put("ownIconUrl", adBean.icon);
                            jsonObject.put("ownAppName", adBean.appName);
                            jsonObject.put("ownAppDesc", adBean.appDesc);
                            jsonObject.put("red", adBean.red);
                            jsonObject.put("green", adBean.green);
                            jsonObject.put("blue", adBean.blue);
                            Logger.v(TAG, "jsonObject: " + jsonObject.toString());
                            webView.loadUrl("javascript:setData(" + jsonObject + ")");
                            // onAdsPresent fires only after the page finished and the data was
                            // sent. A JSONException while building skips both.
                            if (splashListener != null) {
                                splashListener.onAdsPresent(blockId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // A null or empty listing is reported as "html is empty", and no view is added.
        List<File> files = FileUtils.listFilesInDir(new File(htmlDir), true);
        if (files != null && files.size() >= 1) {
            File indexFile = null;
            // The first entry in list order whose name is exactly index.html is used. Later files
            // with the same name are ignored.
            for (int i = 0; i < files.size(); i++) {
                if ("index.html".equals(files.get(i).getName())) {
                    indexFile = files.get(i);
                    break;
                }
            }
            if (indexFile != null) {
                webView.loadUrl("file://" + indexFile.getPath());
            } else {
                if (splashListener != null) {
                    splashListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "no index.html");
                }
            }
            // This is reached whether or not index.html was found, so the container gets the
            // white, full-size WebView in both cases.
            container.addView(webView, webParams);
        } else {
            if (splashListener != null) {
                splashListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "html is empty");
            }
        }
    }


    /**
     * 添加JS接口
     */
    @SuppressLint("AddJavascriptInterface")
    private void addJsInterface() {
        // Page events arrive on the WebView's bridge thread and are forwarded on the activity's UI
        // thread to splashListener with the current blockId; with no listener they are dropped.
        JsBridge bridge = new JsBridge(new SplashEventListener() {

            @Override
            public void onClose() {
                Logger.d(TAG, "onClose");
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (splashListener != null) {
                            // A close from the page counts as COMPLETED. A skip is reported
                            // separately, through onAdSkip and a later SKIPPED dismissal.
                            splashListener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                        }
                    }
                });
            }

            @Override
            public void onClick() {
                Logger.d(TAG, "onClick");
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (splashListener != null) {
                            splashListener.onAdsClick(blockId);
                        }
                    }
                });
            }

            @Override
            public void onSkip(final long time) {
                Logger.d(TAG, "onSkip:" + time);
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set before the listener hears of the skip. onResume later
                        // turns it into a SKIPPED dismissal.
                        skipped = true;
                        if (splashListener != null) {
                            splashListener.onAdSkip(time);
                        }
                    }
                });
            }
        });
        webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Does nothing unless a skip happened. skipped stays true, so each resume after a skip reports
     * the SKIPPED dismissal, with a null block id.
     */
    public void onResume() {
        if (skipped && splashListener != null) {
            splashListener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
        }
    }

    /**
     * Calling this before showSplash does nothing, because webView is still null. Otherwise the
     * view is removed from its parent before destroy().
     */
    public void onDestroy() {
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    /**
     * Page script can call only these three annotated methods. Each passes straight to the
     * listener when one was given, and the listener handles the thread switch.
     */
    public class JsBridge {

        private SplashEventListener listener;

        public JsBridge(SplashEventListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onClose() {
            if (listener != null)
                listener.onClose();
        }

        @JavascriptInterface
        public void onClick() {
            if (listener != null)
                listener.onClick();
        }

        @JavascriptInterface
        public void onSkip(long time) {
            if (listener != null)
                listener.onSkip(time);
        }

    }
}
