package com.dalnevan.ads.sdk.CallBack;

/**
 * Result of TSAdProxy.init: success, or the error text reported by the video SDK.
 */
public interface TSProxyCallBack {
    void onSuccess();

    void onError(String error);
}
