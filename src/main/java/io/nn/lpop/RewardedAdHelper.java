package io.nn.lpop;

/**
 * Stand-in for the rewarded-ad SDK wrapper: the ad service is not rebuilt. It is only a parameter
 * type of CustomDialogs.showRewardedVideoDialog, whose buttons just dismiss, so no ad is ever
 * shown and nothing is unlocked.
 */
public class RewardedAdHelper {
}
