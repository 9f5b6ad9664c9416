/*
 * Stand-in for the WAMS ad SDK's listener of interstitials and video rewards.
 */
package com.wamslib.interfaces;

public interface WAMSInterstitialListener
{
	void onInterstitialShow(String actionName);

	void onInterstitialClose(String actionName);

	void onRewardForVideo(String actionName);
}
