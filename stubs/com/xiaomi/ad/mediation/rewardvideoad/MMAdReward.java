/* STAND-IN: the Xiaomi ad SDK's reward (no member is read). */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
