/*
 * Stand-in for the MiMo ad SDK's rewarded-video loader: a non-empty slot id gives an ad, an empty
 * one an MMAdError.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    private final String slotId;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (slotId == null || slotId.isEmpty()) {
            listener.onRewardVideoAdLoadError(new MMAdError(-300, "empty slot id"));
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd(slotId));
        }
    }
}
