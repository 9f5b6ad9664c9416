/*
 * Drives UnityPlayerNativeActivity under Robolectric and checks what it does through the log.
 * UnityPlayer, WAMS and FlurryAgent each log their calls under their own tag. Each test launches
 * the activity through launch, which keeps the controller for later lifecycle calls. It then
 * clears ShadowLog or reads it and compares the message lists in order. onUnityThread replays
 * calls from a background thread and then drains the main looper, so work the activity posts to
 * the UI thread has run before the asserts.
 */
package com.Zalterex.Template.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wamslib.WAMS;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest
{
	/**
	 * Set only by launch; assertShares and the lifecycle checks read it, so launch must run first
	 * in each test.
	 */
	private ActivityController<UnityPlayerNativeActivity> controller;

	// launched as Android does, with the CMS timer and the banner load run
	private UnityPlayerNativeActivity launch()
	{
		// setup() runs create, start, postCreate, resume and makes the window visible, as a real
		// launch does.
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		// Advances the paused main looper's clock by three seconds, so only delayed tasks due by
		// then run; the onCMSReady and banner checks depend on this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return controller.get();
	}

	/**
	 * Returns just the message texts for one tag, in the order they were logged; the list is empty
	 * if nothing was logged under it.
	 */
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * Builds the exact line UnitySendMessage logs for the WebelinxCMS object, e.g.
	 * game("RewardFinished", "100") gives "UnitySendMessage WebelinxCMS RewardFinished 100"; an
	 * empty message leaves a trailing space.
	 */
	private static String game(String method, String message)
	{
		return "UnitySendMessage WebelinxCMS " + method + " " + message;
	}

	// Unity calls in from its own thread, so the UI tasks posted by both calls run after them
	private static void onUnityThread(Runnable calls) throws InterruptedException
	{
		Thread unity = new Thread(calls);
		unity.start();
		unity.join();
		// join comes first so both calls have posted their tasks; idle() then runs what is due
		// without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchHostsUnityPlayerWithBannerContainerAndPassesLifecycle()
	{
		UnityPlayerNativeActivity activity = launch();
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		FrameLayout content = activity.findViewById(android.R.id.content);
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertSame(activity.layout, activity.mUnityPlayer.getChildAt(0));
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) activity.layout.getLayoutParams()).gravity);
		assertTrue(logs("UnityPlayer").contains("init 1 false"));
		assertTrue(logs("FlurryAgent").contains("onStartSession FLURRY_API_KEY"));
		// WAMS logs only after setShowLog(true), so calls made before it never appear here.
		assertTrue(logs("WAMS").containsAll(List.of("setShowLog true", "onStart", "onResume")));

		// Clearing first leaves only the teardown calls, so the lists below check exact order.
		ShadowLog.clear();
		controller.pause().stop().destroy();
		assertEquals(List.of("pause", "quit"), logs("UnityPlayer"));
		assertEquals(List.of("onPause", "onStop", "onDestroy"), logs("WAMS"));
		assertEquals(List.of("onEndSession"), logs("FlurryAgent"));
	}

	@Test
	public void cmsReadyTellsGameAndShowsStartOnce()
	{
		UnityPlayerNativeActivity activity = launch();
		List<String> unity = logs("UnityPlayer");
		assertTrue(unity.contains(game("onCMSReady", "true")));
		// WAMS opens and closes a shown interstitial at once, so one TurnOffUserInteraction means
		// Start was shown exactly once.
		assertEquals(1, Collections.frequency(unity, game("TurnOffUserInteraction", "")));
		assertEquals(1, Collections.frequency(logs("WAMS"), "showInterstitial Start"));

		ShadowLog.clear();
		// A second ready callback, here with false, must send nothing to the game, not even
		// onCMSReady, and must show no second Start.
		activity.onWAMSReady(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logs("UnityPlayer").isEmpty());
	}

	@Test
	public void interstitialTurnsInteractionOffAndOnAndExitFinishes()
	{
		UnityPlayerNativeActivity activity = launch();
		ShadowLog.clear();
		activity.onInterstitialShow("Start");
		activity.onInterstitialClose("Start");
		assertEquals(List.of(game("TurnOffUserInteraction", ""), game("TurnOnUserInteraction", "")), logs("UnityPlayer"));
		assertFalse(activity.isFinishing());

		ShadowLog.clear();
		// Closing the Exit interstitial sends the game nothing and calls WAMS.finish, which is why
		// "finish" is the only WAMS log.
		activity.onInterstitialClose("Exit");
		assertTrue(logs("UnityPlayer").isEmpty());
		assertEquals(List.of("finish"), logs("WAMS"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoRewardSendsRewardAmount()
	{
		launch().onRewardForVideo("Video");
		assertTrue(logs("UnityPlayer").contains(game("RewardFinished", "100")));
	}

	@Test
	public void bannerIsAddedAndShownOrHidden()
	{
		UnityPlayerNativeActivity activity = launch();
		// The single child is the banner view that addBanner adds once the banner posted by
		// loadBanners was reported ready during launch.
		assertEquals(1, activity.layout.getChildCount());
		assertTrue(logs("WAMS").contains("addBanner Banner"));
		activity.hideBanner();
		assertEquals(View.GONE, activity.layout.getVisibility());
		activity.showBanner("Banner");
		assertEquals(View.VISIBLE, activity.layout.getVisibility());
	}

	@Test
	public void startActionShowsNamedInterstitialAndExitFinishesWhenNothingShows() throws Exception
	{
		UnityPlayerNativeActivity activity = launch();
		ShadowLog.clear();
		activity.startAction("Start");
		// Only showInterstitial logs under WAMS; the show and close callbacks log under
		// UnityPlayer instead.
		assertEquals(List.of("showInterstitial Start"), logs("WAMS"));
		ShadowLog.clear();
		onUnityThread(() -> { activity.startAction("Start"); activity.startAction("Banner"); });
		assertEquals(List.of("showInterstitial Start", "showInterstitial Banner"), logs("WAMS"));

		// After finish, ready is false and showInterstitial returns false without logging, so
		// nothing shows for any action.
		WAMS.getInstance().finish();
		activity.startAction("Start");
		assertFalse(activity.isFinishing());
		// Exit finishes the activity only because no interstitial could be shown for it.
		activity.startAction("Exit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void isActionLoadedAnswersReadyOrNotReady()
	{
		UnityPlayerNativeActivity activity = launch();
		activity.isActionLoaded("Start");
		// finish turns isInterstitialReadyForAction false, so the next answer is NotReady.
		WAMS.getInstance().finish();
		activity.isActionLoaded("Exit");
		List<String> unity = logs("UnityPlayer");
		// The result joins status and action with '#', e.g. "Ready#Start".
		assertTrue(unity.contains(game("isActionLoadedResult", "Ready#Start")));
		assertTrue(unity.contains(game("isActionLoadedResult", "NotReady#Exit")));
	}

	@Test
	public void sendNotificationPostsNotificationWhenAlarmFires() throws Exception
	{
		UnityPlayerNativeActivity activity = launch();
		long before = System.currentTimeMillis();
		// Delay 60 is taken as seconds: the trigger must fall between before + 60000 and now +
		// 60000 ms. Id 7 becomes the notification id.
		activity.SendNotification("Come back", 60, 7);
		ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		// Sending the alarm's PendingIntent delivers the broadcast to AlarmReceiver, and idle()
		// runs it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent touched = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), touched.getComponent().getClassName());
	}

	@Test
	public void saveToSDRegistersImageAndShowsMessage() throws Exception
	{
		UnityPlayerNativeActivity activity = launch();
		activity.SaveToSD("/sdcard/shot.png", "Saved!");
		InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("/sdcard/shot.png", insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

		// Calls from the Unity thread are still applied in call order: insert 1 is a.png and
		// insert 2 is b.png. Toast "A" was shown even though "B" came later.
		onUnityThread(() -> { activity.SaveToSD("/sdcard/a.png", "A"); activity.SaveToSD("/sdcard/b.png", "B"); });
		List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals("/sdcard/a.png", inserts.get(1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals("/sdcard/b.png", inserts.get(2).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertTrue(ShadowToast.showedToast("A"));
	}

	// without the app a toast tells so; with it the image and message are sent to it
	private void assertShares(Runnable share, String event, String packageName, String missing)
	{
		// Uses the activity from the preceding launch, so callers must launch before this.
		UnityPlayerNativeActivity activity = controller.get();
		share.run();
		assertEquals(missing, ShadowToast.getTextOfLatestToast());
		// No app installed means only the toast; no activity is started.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Once the package is known to the PackageManager, the same call sends the share intent to
		// it.
		shadowOf(activity.getPackageManager()).installPackage(info);
		share.run();
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals(packageName, sent.getPackage());
		assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Play!", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Entry 0 is the launch's log, so entries 1 and 2 are the two share calls: the event is
		// logged even when the app is missing.
		assertEquals(List.of("logEvent " + event, "logEvent " + event), logs("FlurryAgent").subList(1, 3));
	}

	@Test
	public void shareToTwitter()
	{
		final UnityPlayerNativeActivity activity = launch();
		assertShares(() -> activity.ShareToTwitter("/sdcard/shot.png", "Play!"), "TWITTER", "com.twitter.android", "Twitter not installed.");
	}

	@Test
	public void shareToInstagram()
	{
		final UnityPlayerNativeActivity activity = launch();
		assertShares(() -> activity.ShareToInstagram("/sdcard/shot.png", "Play!"), "INSTAGRAM", "com.instagram.android", "Instagram not installed.");
	}

	@Test
	public void resultOkOfRequest111Finishes()
	{
		UnityPlayerNativeActivity activity = launch();
		// Only RESULT_OK of request 111 finishes the activity; a canceled result leaves it
		// running.
		activity.onActivityResult(111, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		activity.onActivityResult(111, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inputAndDeviceChangesReachUnityPlayer()
	{
		UnityPlayerNativeActivity activity = launch();
		ShadowLog.clear();
		long now = SystemClock.uptimeMillis();
		// ACTION_MULTIPLE with repeat count 3 is handed to UnityPlayer, whose injectEvent always
		// returns true.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
		// Five events (multiple, down, up, touch, hover) produce five injectEvent logs.
		assertEquals(5, logs("UnityPlayer").size());
		for (String injected : logs("UnityPlayer"))
			assertTrue(injected.startsWith("injectEvent"));

		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		controller.windowFocusChanged(false);
		// The same instance shows the activity handled the orientation change itself instead of
		// being recreated.
		assertSame(activity, controller.get());
		// Indices 5 and 6 follow the five injected events.
		assertTrue(logs("UnityPlayer").get(5).startsWith("configurationChanged"));
		assertEquals("windowFocusChanged false", logs("UnityPlayer").get(6));
	}
}
