package com.dalnevan.ads.sdk.Utils;

/**
 * Base of the SDK's server protocols (DotProtocol).
 */
public class BaseProtocol {
}
