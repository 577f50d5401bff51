/** Stand-in for the AdTiming (aiming mdt) SDK's VideoAdListener. */
package com.aiming.mdt.sdk.ad.videoad;

public interface VideoAdListener {
    void onADReady();

    void onADClick();

    void onADFail(String message);

    void onAdFinish();
}
