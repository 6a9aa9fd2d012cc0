/*
 * Runs one POST request off the main thread. doInBackground tries each server base URL from
 * Consts.SERVER_URL in turn and returns the first non-empty reply, and onPostExecute hands that
 * string, which may be empty, to the ResponseCallBack.
 */
package com.lm.sdk.http;

import android.content.Context;
import android.os.AsyncTask;

import com.lm.sdk.Consts;

/**
 * 异步执行http请求，依次尝试各个服务器地址
 */
public class HttpAsyncTask extends AsyncTask<Object, Object, String> {
	private Context context;
	/**
	 * Receives the reply string in updateView once the background work ends.
	 */
	private ResponseCallBack<Object> resProcessor;

	public HttpAsyncTask(ResponseCallBack<Object> resProcessor) {
		this(null, null, resProcessor,false);
	}

	public HttpAsyncTask(ResponseCallBack<Object> resProcessor,boolean showToastOnFail) {
		this(null, null, resProcessor,showToastOnFail);
	}

	
	public HttpAsyncTask(Context context, String loadTip,
			ResponseCallBack<Object> resProcessor) {
		this(context, loadTip, resProcessor,false);
	}
	public HttpAsyncTask(Context context, String loadTip,
			ResponseCallBack<Object> resProcessor,boolean showToastOnFail) {
		this.context = context;
		this.resProcessor = resProcessor;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be a RequestInfo. The cast is outside the try, so any other type makes the
		// task fail.
		RequestInfo requestInfo = (RequestInfo) params[0];
		String reqCmd = requestInfo.getReqCmd();
		String paramData = requestInfo.getReqParaData();
		
		String responseStr = "";
		try {
			// A null or empty command skips every server, so the callback gets an empty string.
			if (reqCmd != null && !(reqCmd.equals(""))) {
				// For example, "s1;s2" with command c posts to s1c, and then to s2c only if s1c
				// answered empty; an exception ends the loop without trying the later servers.
				String[] ipArray = Consts.SERVER_URL.split(";");
				for (int i = 0 ; i < ipArray.length ;i++) {
					responseStr = HttpUtils.executeHttpPost(ipArray[i]+ reqCmd,
							paramData);
					if (responseStr != null && !responseStr.equals("")) {
						break;
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseStr;
	}

	@Override
	protected void onPostExecute(String responseMsg) {
		super.onPostExecute(responseMsg);

		// 调接口，自行处理数据
		resProcessor.updateView(responseMsg);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
