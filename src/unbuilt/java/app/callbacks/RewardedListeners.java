/*
 * Both methods accept a rewarded adapter listener and return at once without touching it.
 */
package app.callbacks;

import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

public abstract class RewardedListeners {

  public static void notifyRewardedStart(final MaxRewardedAdapterListener listener) {
  }

  public static void notifyRewardedEnd(final MaxRewardedAdapterListener listener) {
  }
}
