/*
 * Answer to a UserRequest call: code is the HTTP status, or -1 when the request could not be made.
 */
package com.zeus.core.callback;

/**
 * <p>描述：网络请求回调</p>
 */
public interface RequestCallback {

    void onSuccess(String response);

    void onFailed(int code, String response);
}
