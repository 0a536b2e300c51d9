package com.cyvano.sdk;

import android.app.Application;

import com.cyvano.sdk.channel.ChannelEvent;

/**
 * The SDK's Application: runs the channel's start-up hook.
 */
public class SdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ChannelEvent.getInstance().applicationInit(this);
    }
}
