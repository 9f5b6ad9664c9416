/*
 * Stand-in for the WAMS ad SDK's listener of loaded banners.
 */
package com.wamslib.interfaces;

public interface WAMSBannerListener
{
	void onWAMSBannerReady(String bannerName);
}
