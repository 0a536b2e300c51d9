/*
 * Loads key/value pairs from the app's assets into SdkConf once per call. Only api_host,
 * sdk_version and wx_app_id are used, and each missing key becomes "". It must run before any
 * request or WeChat share, since those read apiHost and wxAppId.
 */
package com.cyvano.sdk.common;

import android.content.Context;

import com.cyvano.sdk.bean.SdkConf;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads assets/sdk_config.properties into SdkConf.
 */
public class LYSdkConfig {
    public static final String CONFIG_FILE = "sdk_config.properties";

    public static void readPoolSdkConfigData(Context context) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // Properties.load on a stream reads ISO 8859-1 text.
            props.load(in);
        } catch (Exception e) {
            LogUtil.e("read " + CONFIG_FILE + " fail: " + e.getMessage());
            // On a missing or unreadable file SdkConf is left untouched, so the earlier values,
            // empty by default, stay.
            return;
        }
        SdkConf conf = SdkConf.getInstance();
        conf.setApiHost(props.getProperty("api_host", ""));
        conf.setSDKVersion(props.getProperty("sdk_version", ""));
        conf.wxAppId = props.getProperty("wx_app_id", "");
    }
}
