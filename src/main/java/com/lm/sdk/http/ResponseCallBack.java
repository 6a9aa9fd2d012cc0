package com.lm.sdk.http;

/**
 * 异步http请求的结果回调
 * 
 * @param <T>
 */
public abstract class ResponseCallBack<T>
{
	/**
	 * HttpAsyncTask calls only updateView and ignores its return value. The other hooks default to
	 * doing nothing.
	 */
	public abstract T getReturn(String responseMsg);
	
	public boolean disposeFail(String errorMsg)
	{
		return false;
	}
	
	public boolean disposeSuccessButNoData()
	{
		return false;
	}
	
	public void finish()
	{
		//do nothing
	}
	
	/**
	 * @return true 成功；false 操作失败
	 */
	public abstract boolean updateView(String responseMsg);
}
