/*
 * The start: launches the activity as Android does, with the log on stdout, and lets the main
 * looper run for three seconds so the CMS timer fires. Run on request:
 * mvn test -Dtest=ActivityLauncher
 */
package com.Zalterex.Template.Base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncher
{
	@Test
	public void launch()
	{
		// The stubs report each call through the log, so this makes the run print them.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().start().resume();
		// Robolectric keeps the main looper paused; advancing its clock runs the tasks due within
		// three seconds, the CMS timer among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
