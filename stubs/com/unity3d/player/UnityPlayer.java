/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer). No engine runs behind it:
 * each call the activity makes is logged under the tag "UnityPlayer", and a message for the game
 * is logged with its three values, so a run shows what the game receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	private static final String TAG = "UnityPlayer";
	public static Activity currentActivity;

	public UnityPlayer(Context context)
	{
		super(context);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
	}

	// no settings are stored, so the defaults the caller passes apply
	public Bundle getSettings()
	{
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor8888)
	{
		Log.i(TAG, "init " + glesMode + " " + trueColor8888);
	}

	public void pause()
	{
		Log.i(TAG, "pause");
	}

	public void resume()
	{
		Log.i(TAG, "resume");
	}

	public void quit()
	{
		Log.i(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig)
	{
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus)
	{
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	// the game takes every input event it is given
	public boolean injectEvent(InputEvent event)
	{
		Log.i(TAG, "injectEvent " + event);
		return true;
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i(TAG, "UnitySendMessage " + gameObject + " " + methodName + " " + message);
	}
}
