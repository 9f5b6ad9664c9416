/*
 * Stand-in for the WAMS ad SDK (com.wamslib.WAMS). No ad network or CMS server is behind it: init
 * reports it ready, and from then until finish an interstitial counts as ready for any action; one
 * that is shown opens and closes at once. loadBanners reports a banner ready on the main looper,
 * and addBanner puts a solid placeholder of banner size where the banner goes. While its log is
 * on, each event is logged under the tag "WAMS".
 */
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.wamslib.interfaces.WAMSBannerListener;
import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.interfaces.WAMSReadyListener;

public class WAMS
{
	private static final WAMS instance = new WAMS();
	private boolean ready;
	private boolean showLog;

	public static WAMS getInstance()
	{
		return instance;
	}

	public void init(Activity activity, WAMSReadyListener listener)
	{
		ready = true;
		log("init");
		listener.onWAMSReady(true);
	}

	public void setContext(Context context)
	{
		log("setContext");
	}

	public void setShowLog(boolean showLog)
	{
		this.showLog = showLog;
		log("setShowLog " + showLog);
	}

	// the banner is reported ready once loaded, on a later turn of the main looper
	public void loadBanners(final WAMSBannerListener listener)
	{
		log("loadBanners");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onWAMSBannerReady("Banner");
			}
		});
	}

	public void addBanner(Activity activity, ViewGroup container, String actionName)
	{
		float density = activity.getResources().getDisplayMetrics().density;
		View banner = new View(activity);
		banner.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
		container.addView(banner, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
		log("addBanner " + actionName);
	}

	public boolean isInterstitialReadyForAction(Activity activity, String actionName)
	{
		return ready;
	}

	public boolean showInterstitial(Activity activity, String actionName, WAMSInterstitialListener listener)
	{
		if (!ready)
			return false;
		log("showInterstitial " + actionName);
		listener.onInterstitialShow(actionName);
		listener.onInterstitialClose(actionName);
		return true;
	}

	public void finish()
	{
		ready = false;
		log("finish");
	}

	public void onStart()
	{
		log("onStart");
	}

	public void onPause()
	{
		log("onPause");
	}

	public void onResume()
	{
		log("onResume");
	}

	public void onStop()
	{
		log("onStop");
	}

	public void onDestroy(Activity activity)
	{
		log("onDestroy");
	}

	private void log(String event)
	{
		if (showLog)
			Log.i("WAMS", event);
	}
}
