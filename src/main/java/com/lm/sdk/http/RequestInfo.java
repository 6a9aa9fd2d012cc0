/*
 * Carries one request for HttpAsyncTask: reqCmd is appended to each server base URL and
 * reqParaData is passed as the POST data.
 */
package com.lm.sdk.http;

public class RequestInfo {

	private String reqCmd = ""; // 请求命令
	private String reqParaData = ""; // 参数

	public RequestInfo(String reqCmd, String reqParaData) {
		this.reqCmd = reqCmd;
		this.reqParaData = reqParaData;
	}

	public String getReqCmd() {
		return reqCmd;
	}

	public void setReqCmd(String reqCmd) {
		this.reqCmd = reqCmd;
	}

	public String getReqParaData() {
		return reqParaData;
	}

	public void setReqParaData(String reqParaData) {
		this.reqParaData = reqParaData;
	}

}
