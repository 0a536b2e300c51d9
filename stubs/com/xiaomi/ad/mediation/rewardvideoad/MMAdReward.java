/* Stand-in for the MiMo ad SDK's reward. */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
