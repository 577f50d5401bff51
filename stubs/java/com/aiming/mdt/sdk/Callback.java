/** Stand-in for the AdTiming (aiming mdt) SDK's init Callback. */
package com.aiming.mdt.sdk;

public interface Callback {
    void onSuccess();

    void onError(String error);
}
