/*
 * HttpClient.Call.execute calls one of these two methods for each call, always on its worker
 * thread and never on the main thread.
 */
package com.valretix.common.http.core.callback;

import com.valretix.common.http.core.Response;

public interface Callback {

    /** The server answered, whatever its status code. */
    void onResponse(Response response);

    /** No answer: the request could not be sent or read. */
    void onFailure(Exception e);
}
