/*
 * Stand-in for the MiMo ad SDK (not served by any registry): init succeeds for a non-empty app id.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static boolean personalizedAdEnabled;
    public static String appId;

    public static void setPersonalizedAdEnabled(boolean enabled) {
        personalizedAdEnabled = enabled;
    }

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config, IMediationConfigInitListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onFailed(-1);
            return;
        }
        MiMoNewSdk.appId = appId;
        listener.onSuccess();
    }
}
