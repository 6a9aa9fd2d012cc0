/*
 * Talks to the ad server and fires tracker URLs. requestAdFromServer builds the pull parameters on
 * a new thread, posts them through HttpAsyncTask, decodes the reply with DataCodeUtil and passes
 * it to resolveData. resolveData saves the SDK code, key, place-id map and tracker lists that
 * LmAdSdk reads later. The report methods send GET requests to tracker URLs, each on its own
 * thread, and callers never see a failure.
 */
package com.lm.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.lm.listener.HttpCallBackListener;
import com.lm.sdk.Consts;
import com.lm.sdk.LmAdSdk;
import com.lm.utils.DataCodeUtil;
import com.lm.utils.ParaDataUtils;
import com.lm.utils.SharePreferenceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpManager {

	private Context mContext;
	private Handler mHandler;
	private boolean isRunning = false;
	private static long lastTime = 0 ;
	/**
	 * One instance for the whole process; it keeps the Context from the first getInstance call,
	 * and later calls reuse that instance whatever context they pass.
	 */
	public static HttpManager mInstance = null;
	
	private HttpManager(Context ctx) {
		mContext = ctx;
		mHandler = new Handler(mContext.getMainLooper());
	}
	
	public static HttpManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new HttpManager(ctx);
		} 
		return mInstance;
	}
	
	/**
	 * 从服务器拿数据
	 */
	public void requestAdFromServer(final HttpCallBackListener listener) {
		
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The parameters are built on the worker thread before the task starts.
				String paramData = ParaDataUtils.getPullParaData(mContext);
				RequestInfo requestInfo = new RequestInfo(Consts.PULL_CMD, paramData);
				new HttpAsyncTask(mContext, "", new ResponseCallBack<Object>() {

					@Override
					public boolean updateView(String responseMsg) {
						// 调接口，自行处理数据
						boolean ret = false;
						// 解析，解密
						String decode = DataCodeUtil.dataDeCode(responseMsg);
						resolveData(decode , listener);
						// HttpAsyncTask ignores this result; success or failure reaches the caller
						// only through resolveData's listener calls.
						return ret;
					}

					@Override
					public Object getReturn(String responsemsg) {
						return null;
					}
				}).execute(requestInfo);
			}
		});
		myThread.start();

	}
	
	/**
	 * No reply, a ret_code other than 0, or a missing field or parse error before onRequestSuccess
	 * reach the listener as onRequestFial. The place-id map, SDK code and key are stored before
	 * onRequestSuccess, because the init run from that callback and the later show calls read them.
	 * Trackers are stored afterwards.
	 */
	private void resolveData(String data , HttpCallBackListener listener){
		// Set before onRequestSuccess, so an exception thrown by the listener itself, or by the
		// tracker parsing after it, does not also produce onRequestFial.
		boolean told = false;
		try {
			JSONObject object = new JSONObject(data);
			int retcode = object.getInt("ret_code");
			String msg = object.getString("ret_msg");
			if(retcode == 0)
			{
				//存data
				SharePreferenceHelper.getInstance(mContext).setValueByString("data", object.toString());
				
				JSONObject sdkobj = object.getJSONObject("sdk");
				
				HashMap<Integer, String> map = LmAdSdk.getmPlaceIdMap();
				
				JSONArray spaceArray = sdkobj.getJSONArray("space");
				for (int i = 0; i < spaceArray.length(); i++) {
					JSONObject spaceobj = spaceArray.getJSONObject(i);
					int spaceid = spaceobj.getInt("space_id");
					String spacecode = spaceobj.getString("spacecode");
					// If adSdkInit has not created the map, the spaces are dropped and the field
					// stays null; a repeated space_id overwrites the earlier code.
					if(map != null)
					{
						map.put(spaceid, spacecode);
					}
				}
				LmAdSdk.setmPlaceIdMap(map);
				
				String sdkcode = sdkobj.getString("sdk_code");
				String sdkkey = sdkobj.getString("sdk_key");
				SharePreferenceHelper.getInstance(mContext).setValueByString(Consts.SDK_CODE, sdkcode);
				SharePreferenceHelper.getInstance(mContext).setValueByString(Consts.APP_KEY, sdkkey);
				//拿到sdkcode和key后再处理初始化事件
				told = true;
				listener.onRequestSuccess(sdkkey, sdkcode);

				JSONObject trackerobj = sdkobj.getJSONObject("tracker");
				JSONArray start_array = trackerobj.getJSONArray("show_start_trackers");
				JSONArray click_array = trackerobj.getJSONArray("page_click_trackers");
				JSONArray down_array = trackerobj.getJSONArray("page_down_trackers");
				JSONArray install_array = trackerobj.getJSONArray("page_install_trackers");
				
				String showStartTrackers = "";
				// Each list is joined with a trailing semicolon: for example, ["u1","u2"] becomes
				// "u1;u2;", and an empty array becomes "", which reportPlayStartEvent treats as
				// nothing to send.
				for (int i = 0; i < start_array.length(); i++) {
					showStartTrackers += start_array.getString(i) + ";";
				}
				String pageClickTrackers = "";
				for (int i = 0; i < click_array.length(); i++) {
					pageClickTrackers += click_array.getString(i) + ";";
				}
				String pageDownTrackers = "";
				for (int i = 0; i < down_array.length(); i++) {
					pageDownTrackers += down_array.getString(i) + ";";
				}
				String pageInstallTrackers = "";
				for (int i = 0; i < install_array.length(); i++) {
					pageInstallTrackers += install_array.getString(i) + ";";
				}
				
				// LmAdSdk reads these keys for display and click reporting. They are written after
				// the init callback, so a tracker lookup that runs before these writes reads the
				// earlier stored value.
				SharePreferenceHelper.getInstance(mContext).setValueByString("showStart", showStartTrackers);
				SharePreferenceHelper.getInstance(mContext).setValueByString("pageClick", pageClickTrackers);
				SharePreferenceHelper.getInstance(mContext).setValueByString("pageDown", pageDownTrackers);
				SharePreferenceHelper.getInstance(mContext).setValueByString("pageInstall", pageInstallTrackers);
				
				
			}else{
				// A non-zero ret_code shows a toast and passes ret_msg to the listener, and
				// nothing from the reply is saved.
				Toast.makeText(mContext, "return reCode is not 0", Toast.LENGTH_LONG).show();
				listener.onRequestFial(msg);
			}
		} catch (Exception e) {
			if (!told) listener.onRequestFial(e.toString());
		}
	}
	
	/**
	 * 上报 start事件
	 */
	public void reportPlayStartEvent(String trackers) {

			// The input is a semicolon-separated list, and split drops the trailing empty piece,
			// so "u1;u2;" sends two requests, each once on its own thread.
			if (trackers.equals("")) {
				return;
			}
			String[] tras = trackers.split(";");
			if (tras.length == 0) {
				return;
			}
			for (String url : tras) {
				reportEvent(url);
			}
	}

	/**
	 * 上报 end事件
	 */
	public void reportPlayEndEvent(int id) {

		String trackers = "";
		String[] tras = trackers.split(";");
		if (tras.length == 0) {
			return;
		}
		for (String url : tras) {
			reportEvent(url);
		}
	}

	/**
	 * 上报 点击事件 每次点击单独上报
	 */
	public void reportPageClickEvent(int id) {

		String trackers = "";
		String[] tras = trackers.split(";");
		for (String url : tras) {
			reportEvent(url);
		}
	}

	/**
	 * 上报 下载事件
	 */
	public void reportDownloadEvent(int id) {

		String trackers = "";
		String[] tras = trackers.split(";");
		for (String url : tras) {
			reportEventRepeat(url);
		}
	}

	/**
	 * 上报 安装事件
	 */
	public void reportInstallEvent(String trackers) {

		String[] tras = "".split(";");
		for (String url : tras) {
			reportEvent(url);
		}
	}

	/**
	 * 上报事件 -- 失败时最多请求3次
	 * 
	 * @param eventUrl
	 */
	public void reportEventRepeat(final String eventUrl) {
		try {
			new Thread(new Runnable() {
				public void run() {
					// Makes up to three attempts. A success stops the loop and each failure waits
					// three seconds, so two failures then a success take about six seconds; after
					// a third failure it still waits once more before ending.
					int timeNum = 0;
					while (timeNum < 3) {
						try {
							HttpUtils.executeHttpGet(eventUrl);
							break;
						} catch (Exception e) {
						}
						SystemClock.sleep(1000 * 3);
						timeNum++;
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * 上报事件 -- 只发一次
	 * 
	 * @param eventUrl
	 */
	public void reportEvent(final String eventUrl) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// Makes a single attempt, and a failure is only printed.
						HttpUtils.executeHttpGet(eventUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * 上报后台异常信息
	 */
	public void reportExceptionMsg(String title, String errorMsg,
			String childUrl) {
		try {
			new Thread(new Runnable() {
				public void run() {
					String paramData = "";
					RequestInfo requestInfo = new RequestInfo(
							"verrlog.aspx", paramData);
					new HttpAsyncTask(mContext, "", new ResponseCallBack<Object>() {
						@Override
						public boolean updateView(String responseMsg) {
							// 调接口，自行处理数据
							boolean ret = false;
							try {
								new JSONObject("");

								ret = true;
							} catch (Exception e) {
								ret = false;
							}
							return ret;
						}

						@Override
						public Object getReturn(String responsemsg) {
							return null;
						}
					}).execute(requestInfo);
				}
			}).start();
		} catch (Exception e) {
		}

	}

}
