/*
 * Defines the contract each video ad network adapter fulfils: a name, preload with credentials and
 * a listener, show by network zone and own block id, a status code and runtime permissions.
 * checkEnv probes for Google Play services by reflection only when a subclass overrides
 * dependOnGoogleService to return true; otherwise the environment check passes.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

/**
* 
* @Desc 视频平台抽象类
 *
*/
public abstract class BaseVideoPlatform {

    private static final String TAG = "ValretixAds_BaseVideoPlatform";
    
    /**
     * 获取平台名称
     */
    
    public abstract String getPlatformName();
    
    /**
     * 加载视频
     */
    
    public abstract void preload(Activity activity , String instanceId , String zoneId , String extra , MediationVideoListener listener);
    
    
    /**
     * 展示视频
     * @param activity
     * @param zoneId 对应平台的广告位id
     * @param ourBlockId 我方的广告位id
     */
    public abstract void show(Activity activity ,String zoneId, String ourBlockId);
    
    
    
    /**
     * 获取平台状态
     */
    
    public abstract int getStatusCode();
    
    /**
     * 平台所需要的动态权限
     */
    public abstract String[] requiredPermission();
    
    /**
     * 是否依赖google服务，默认不依赖
     * @return default :  false
     */
    
    public boolean dependOnGoogleService(){
        return false;
    }
    
    /**
     * 检验sdk运行的条件
     */
    
    public boolean checkEnv(){
        if(dependOnGoogleService()){
            try{
                // Any exception from the lookup, such as ClassNotFoundException, fails the check
                // and logs the concrete adapter class.
                Class.forName("com.google.android.gms.common.api.GoogleApi");
            }catch (Exception ex){
                Logger.w(TAG , String.valueOf(getClass())+ " require google service ,but don't contain google service");
                return  false ;
            }
        }
        return  true;
    }
    
    
    
}
