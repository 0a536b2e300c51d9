/*
 * One shared, eagerly created instance whose string fields start empty. LYSdkConfig fills apiHost,
 * sdkVersion and wxAppId, login and token renewal write token, and HttpUtil reads sdkId, channel
 * and token for requests that add the common fields.
 */
package com.cyvano.sdk.bean;

/**
 * Process-wide SDK settings: the config file's values, init's ids and the backend token.
 */
public class SdkConf {
    private static final SdkConf instance = new SdkConf();
    private String apiHost = "";
    private String sdkVersion = "";
    public String wxAppId = "";
    public String sdkId = "";
    public String sdkKey = "";
    public String channel = "";
    /**
     * Empty until SdkPlatformLogin or getInitRequestToken writes it; HttpUtil sends whatever value
     * it holds when the request runs.
     */
    public String token = "";

    public static SdkConf getInstance() {
        return instance;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getSDKVersion() {
        return sdkVersion;
    }

    public void setSDKVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
