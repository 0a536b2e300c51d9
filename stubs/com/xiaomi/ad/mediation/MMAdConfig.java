/* Stand-in for the MiMo ad SDK's request settings. */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageHeight;
    public int imageWidth;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public Activity rewardVideoActivity;

    public void setRewardVideoActivity(Activity activity) {
        rewardVideoActivity = activity;
    }
}
