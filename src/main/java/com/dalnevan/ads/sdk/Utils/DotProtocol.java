/*
 * Supplies the fixed HTTP endpoints for event logging and for image downloads.
 */
package com.dalnevan.ads.sdk.Utils;

public class DotProtocol extends BaseProtocol {

    public static String getDotUrl() {

        return "http://log.sdk-host.example/dot";
    }


    public static String getAdUrl() {
        return "http://img.sdk-host.example/images/lock/";
    }
}
