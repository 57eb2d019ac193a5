/*
 * Abstract holder of two static methods that each accept a MaxRewardedInterstitialAdapterListener
 * and return without using it.
 */
package app.callbacks;

import com.applovin.mediation.adapter.listeners.MaxRewardedInterstitialAdapterListener;

public abstract class RewardedInterstitialListeners {
    public static void bindListener(MaxRewardedInterstitialAdapterListener maxRewardedInterstitialAdapterListener) {
    }

    public static void unbindListener(MaxRewardedInterstitialAdapterListener maxRewardedInterstitialAdapterListener) {
    }
}
