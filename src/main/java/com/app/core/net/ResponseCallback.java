package com.app.core.net;

/**
 * Delivers a result on success, or the exception with an int error code.
 */
public interface ResponseCallback {

    /**
     * 成功
     * @param findRenderResponse response
     */
    void onSuccess(LinkTester findRenderResponse);

    /**
     * 错误
     * @param e Exception
     */
    void onError(Exception e, int code);
}
