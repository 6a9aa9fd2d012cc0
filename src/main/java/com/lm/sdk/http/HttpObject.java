/*
 * Wraps one synchronous GET or POST through HttpUtils, keeping the reply in mData and an
 * exception's message in mErrMsg; execUrl returns false only when the call throws.
 */
package com.lm.sdk.http;

public class HttpObject
{
	private String mErrMsg;
	private String mData;
	
	public HttpObject()
	{
		mErrMsg = "";
		mData = "";
	}
	
	public boolean execUrl(String url, boolean isGetMethod, String sendData)
	{
		boolean ret = false;
		try
		{
			if(isGetMethod)
			{
				mData = HttpUtils.executeHttpGet(url);
			}
			else
			{
				mData = HttpUtils.executeHttpPost(url, sendData);
			}
			ret = true;
		}
		catch(Exception eSend)
		{
			mErrMsg = eSend.getMessage();
			ret = false;
		}
		return ret;
	}
	
	public String getErrorMessage()
	{
		return mErrMsg;
	}
	
	public String getData()
	{
		return mData;
	}
}
