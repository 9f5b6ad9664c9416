/*
 * Hosts a Unity game inside a native activity and bridges it to the WAMS ad library, Flurry
 * analytics, alarm notifications, the media gallery, and Twitter or Instagram sharing. onCreate
 * builds the Unity view with a banner strip on top, then starts WAMS; WAMS callbacks answer back
 * into Unity through UnitySendMessage, mostly to turn user interaction off while an interstitial
 * is up and back on afterward. Unity calls the public methods to show or hide the banner, show or
 * query actions, schedule notifications, register screenshots and share images. Lifecycle, key and
 * touch events are forwarded to the UnityPlayer, WAMS and Flurry, and closing the exit action ends
 * the app.
 */
package com.Zalterex.Template.Base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSBannerListener;
import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.interfaces.WAMSReadyListener;

import java.io.File;

public class UnityPlayerNativeActivity extends NativeActivity implements WAMSReadyListener, WAMSInterstitialListener, WAMSBannerListener
{
	/**
	 * Application context captured in onCreate; static, so it is shared by every instance of this
	 * activity.
	 */
	static Context cont;
	protected UnityPlayer mUnityPlayer;
	LinearLayout layout;
	/**
	 * Resolved action string from the most recent isActionLoaded call; resID is likewise
	 * overwritten by both isActionLoaded and startAction.
	 */
	String actionID;
	String exitID;
	int resID;
	/**
	 * Read in onCreate and used by onStart, which the lifecycle always runs after onCreate, so the
	 * session key is set by then.
	 */
	String flurryId;
	String imePozvanogBanera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A null callback keeps NativeActivity from taking the window surface, so the UnityPlayer
		// view below does the drawing instead.
		getWindow().takeSurface(null);
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		getWindow().setFormat(PixelFormat.RGB_565);
		
		mUnityPlayer = new UnityPlayer(this);

		// Full screen is the default when the player settings carry no hide_status_bar entry.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A gles_mode of 1 is used when the setting is absent; the false flag keeps a 16-bit
		// colour buffer, matching the RGB_565 window format above.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		
		// banner container at the top of the Unity view
		layout = new LinearLayout(UnityPlayer.currentActivity);
        // The UnityPlayer is itself a FrameLayout, so FrameLayout parameters apply; TOP gravity
        // pins the banner strip above the game view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        layout.setLayoutParams(params);
        mUnityPlayer.addView(layout);
		
        setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
        cont = getApplicationContext(); // assign this context
        flurryId = getString(R.string.flurry_id); //obtain flurry ID
        exitID = getString(R.string.Exit); //obtains the ID of the action that will end the app
        // The order matters: WAMS is initialised with this activity as its ready listener before
        // banners are preloaded, and a finished preload triggers onWAMSBannerReady.
        WAMS.getInstance().init(this, this); // initialize
        // pass current context
        WAMS.getInstance().setContext(this);
        // preloads banners
        WAMS.getInstance().loadBanners(this);
		// enables logging of WAMS events
        WAMS.getInstance().setShowLog(true);
	}

    @Override
    public void onInterstitialShow(String actionName) {
        //make unity not interactive when action shows
        UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOffUserInteraction", "");
    }
	 
	 // interstitial closed
	   @Override
	    public void onInterstitialClose(String actionName) {
	        // The comparison ignores case, so an action named "EXIT" still matches an exit string
	        // resource of "exit".
	        if (actionName.equalsIgnoreCase(exitID)){   // if action is "exit" , finish from unity and app
	            WAMS.getInstance().finish();
	            this.finish();
	        }else{
	        	// if action was not "exit", start unity interaction again
	            UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOnUserInteraction", "");
	        }
	    }
	    
	    @Override
	    public void onRewardForVideo(String actionName) {
	        // Unity receives the reward_amount string resource unchanged; this method does no
	        // parsing or arithmetic on it.
	        UnityPlayer.UnitySendMessage("WebelinxCMS", "RewardFinished", getString(R.string.reward_amount));
	    }

	 // banner ready
	@Override
	public void onWAMSBannerReady(String bannerName) {
	    // The banner named by the Banner string resource is placed into the strip created in
	    // onCreate, whichever banner reported ready.
	    WAMS.getInstance().addBanner(UnityPlayer.currentActivity, layout, getString(R.string.Banner));
	}

	 // CMS ready
	@Override
	public void onWAMSReady(boolean flag)
	{
		if (flag)
		{
			UnityPlayer.UnitySendMessage("WebelinxCMS", "onCMSReady", "true"); //allow interaction

            // The poll runs for 2.5 seconds at half-second ticks, so the Start action gets about
            // five chances; if it is not ready by then, onFinish does nothing and no start
            // interstitial appears.
            new CountDownTimer(2500, 500) {
                 public void onTick(long millisUntilFinished) {
                     if (WAMS.getInstance().isInterstitialReadyForAction(UnityPlayerNativeActivity.this, getString(R.string.Start))) {  // every 0.5 s, check the action "Start"
                     	// if the action is ready, show it and the timer need to be canceled
                         WAMS.getInstance().showInterstitial(UnityPlayerNativeActivity.this,getString(R.string.Start),UnityPlayerNativeActivity.this);
                         cancel();
                     }
                 }

                 public void onFinish() {
                 }
              }.start();
		}
	}
	
		
	// show banner, Unity calls this
		public void showBanner(String actionName) {
			// Visibility changes touch the view hierarchy, so they are posted to the UI thread
			// instead of running on the caller's thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                layout.setVisibility(View.VISIBLE);
	                layout.requestFocus();
	            }
	        });
		}
		
		// hide banner, Unity calls this
		public void hideBanner() {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                layout.setVisibility(View.GONE);
	            }
	        });
		}

    // shows action, unity calls this
		void startAction(String name)
	    {
	        // The name is looked up as a string resource; an unknown name gives an identifier of
	        // 0, and getString then throws Resources.NotFoundException.
	        resID = getResources ().getIdentifier(name, "string", getPackageName());
	        // The Runnable reads this call's own action, which a later call cannot replace.
	        final String action = getString(resID);
	        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                
	            	// if WAMS cannot show action, and action is "exit", finish
	                boolean shown = WAMS.getInstance().showInterstitial(UnityPlayerNativeActivity.this, action, UnityPlayerNativeActivity.this);
	                // When WAMS has nothing to show for the exit action, the app still quits, so
	                // exiting does not depend on an ad being available.
	                if (!shown && action.equalsIgnoreCase(exitID)){
	                    WAMS.getInstance().finish();
	                    UnityPlayerNativeActivity.this.finish();
	                }
	                
	            }
	        });
	          
	    }
		
		/**
		 * The reply carries the raw name Unity passed, not the resolved action; for a name of
		 * Start with an interstitial ready, Unity gets "Ready#Start".
		 */
		public void isActionLoaded (String name)
	    {
	        resID = getResources ().getIdentifier(name, "string", getPackageName());
	        actionID = getString(resID);
	        if(WAMS.getInstance().isInterstitialReadyForAction(this, actionID)){
	            UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "Ready#"+name);
	        }else{
	            UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "NotReady#"+name);
	        }
	    }
		
		@Override
		public void onBackPressed() {
			// back button is disabled, so dont call super here
		}
	
	
	@Override
	protected void onDestroy ()
	{
		// The Unity player is shut down before the activity's own teardown, and WAMS is released
		// last.
		mUnityPlayer.quit();
		super.onDestroy();
		WAMS.getInstance().onDestroy(this);
	}
	
	// onStart of activity
	@Override
	public void onStart(){
		// The Flurry session opens before super.onStart and closes after super.onStop, so it spans
		// the whole visible period.
		FlurryAgent.onStartSession( this, flurryId);
		super.onStart();
		WAMS.getInstance().onStart();
	}

	// onPause of activity
	@Override
	protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		
		if (isFinishing ()) mUnityPlayer.quit();
		WAMS.getInstance().onPause();
	}
	
	// onResume of activity
	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	    WAMS.getInstance().onResume();
	}
	
	// onStop of activity
	@Override
	public void onStop(){
	    super.onStop();
	    FlurryAgent.onEndSession( this);
	    WAMS.getInstance().onStop();
	}
	
	
	 // start notification
	 public void SendNotification(String _message, int _delaySeconds, int _idNotification)
	 {
        // The data URI is part of the intent's identity, alongside the action string, when the
        // alarm's PendingIntent is matched.
        Uri dataUri = Uri.parse("www.google.com");
        Intent alarmIntent = new Intent("stopBugging", dataUri ,getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra("alarm_message", _message);
        alarmIntent.putExtra("idNotification", _idNotification);  // pass notification ID to the receiver
        
        Log.v("Unity saljem", (_delaySeconds*1000)+" with id: "+_idNotification);

        // The notification ID doubles as the request code, so different IDs get separate alarms,
        // while a reused ID refers to the same PendingIntent; FLAG_ONE_SHOT lets that
        // PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, _idNotification, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The delay is turned into wall-clock milliseconds: a delay of 30 fires at now plus 30000
        // ms, and RTC_WAKEUP wakes the device for it.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (_delaySeconds*1000), contentIntent);

	 }
	 
	 
	 // for saving screenshot
	 
	public void SaveToSD(final String _path, final String _message)
	{
		// The Runnable reads this call's own path and message, which a later call cannot replace.
		runOnUiThread(new Runnable() {
			   public void run() {
				   try 
				   {
			    		Log.v("Unity", _path);
						Log.v("Unity", Environment.getExternalStorageDirectory ().toString());
						ContentValues values = new ContentValues();
						// Only a MediaStore row pointing at the existing file is added, so the
						// gallery lists the screenshot; no image bytes are written here.
						values.put(MediaStore.Images.Media.DATA, _path);
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
						Log.v("Unity", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
						getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						
						Toast.makeText(getApplicationContext(), _message, Toast.LENGTH_SHORT).show();
	    		}
				catch (Exception e) { Log.v("Unity", "GRESKA"); e.printStackTrace(); }
			   } });
	}
	
	
	 /**
	  * The path and message from the last share request that found its app installed; they stay
	  * unchanged when the app is missing.
	  */
	 public String pomPath;
	 public String pomMessage;
	 
	 // share to twitter
	   public void ShareToTwitter(String _path, String _message)
	    {
				Log.v("Unity", "PathTwitter: "+_path);
				Log.v("Unity", "ShareToTwitter: "+_message);
				// The event is logged before the install check, so it is counted even when the
				// share cannot happen.
				FlurryAgent.logEvent("TWITTER");
				if(twitterInstalledOrNot(getApplicationContext())){
				pomPath = _path;
				pomMessage = _message;
				
				shareTwitter(Uri.fromFile(new File(pomPath)), getApplicationContext(), pomMessage);
				}
				else
					 runOnUiThread(new Runnable() {
						   public void run() {
								   Toast.makeText(getApplicationContext(), "Twitter not installed.", Toast.LENGTH_LONG).show();
								   }
					 });
	  }
	    
	    
	    public static void shareTwitter(Uri path,Context context, String message){
	        Intent shareIntentT = new Intent(Intent.ACTION_SEND);  
			shareIntentT.setType("image/*");  
			shareIntentT.putExtra(Intent.EXTRA_STREAM, path);  
			shareIntentT.putExtra(Intent.EXTRA_TEXT, message);  
			shareIntentT.setPackage("com.twitter.android");
			// The context is the application context, not an activity, and Android requires this
			// flag to start an activity from such a context.
			shareIntentT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			context.startActivity(shareIntentT);
	    }
	    
	    /**
	     * getApplicationInfo throws NameNotFoundException for a missing package, which leaves the
	     * result false.
	     */
	    public static boolean twitterInstalledOrNot(Context context){

	        boolean t_installed=false;
	        try{
	            context.getPackageManager().getApplicationInfo("com.twitter.android", 0);
	            t_installed = true;
	        }catch (PackageManager.NameNotFoundException e) {
	        }

	        return t_installed;
	     }
	    
	    // share to Instagram
	    public void ShareToInstagram(String _path, String _message)
	    {
				Log.v("Unity", "PathInstagram: "+_path);
				Log.v("Unity", "ShareToInstagram: "+_message);
				
				FlurryAgent.logEvent("INSTAGRAM");
				if(instagramInstalledOrNot(getApplicationContext())){
					pomPath = _path;
					pomMessage = _message;
					shareInstagram(Uri.fromFile(new File(pomPath)), getApplicationContext(), pomMessage);
					
				}else{
					runOnUiThread(new Runnable() {
					   public void run() {
						   Toast.makeText(getApplicationContext(), "Instagram not installed.", Toast.LENGTH_LONG).show();
					   }
					});
				}
				
	    }
	    
	    public static void shareInstagram(Uri path,Context context, String message){
	        Intent shareIntentI = new Intent(Intent.ACTION_SEND);  
	        shareIntentI.setType("image/*");  
	        shareIntentI.putExtra(Intent.EXTRA_STREAM, path);  
	        shareIntentI.putExtra(Intent.EXTRA_TEXT, message);  
	        shareIntentI.setPackage("com.instagram.android");
	        shareIntentI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        context.startActivity(shareIntentI);
	    }
	    
	    /**
	     * Same check as for Twitter, but against the Instagram package name.
	     */
	    public static boolean instagramInstalledOrNot(Context context){

	        boolean i_installed=false;
	        try{
	            context.getPackageManager().getApplicationInfo("com.instagram.android", 0);
	            i_installed = true;
	        }catch (PackageManager.NameNotFoundException e) {
	        }

	        return i_installed;
	     }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 		int REQUEST_CODE = 111;

	    	  // For request code 111 only an OK result finishes the activity; any other result for
	    	  // that code is dropped without reaching super.
	    	  if (requestCode == REQUEST_CODE) {
	                if (resultCode == Activity.RESULT_OK) {
	             finish();   
	          }
	             }
	      else if (requestCode == 64206) {
	        super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	    }
	    
		// Unity stuff
		@Override
		public void onConfigurationChanged (Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
			mUnityPlayer.configurationChanged (newConfig);
		}
		
		@Override public void onWindowFocusChanged (boolean hasFocus)
		{
			super.onWindowFocusChanged(hasFocus);
			mUnityPlayer.windowFocusChanged (hasFocus);
		}
		
		@Override public boolean dispatchKeyEvent (KeyEvent event)
		{
			// Only ACTION_MULTIPLE events go straight to Unity; all others follow normal dispatch,
			// which reaches the onKeyDown and onKeyUp overrides below.
			if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
				return mUnityPlayer.injectEvent (event);
			return super.dispatchKeyEvent (event); 
		}
		
		/**
		 * Key and motion events are handed to the Unity player, and whatever it returns is
		 * reported as whether the event was handled.
		 */
		@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
		@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent (event); }
		@Override public boolean onTouchEvent (MotionEvent event) { return mUnityPlayer.injectEvent (event); }
		@Override public boolean onGenericMotionEvent (MotionEvent event) { return mUnityPlayer.injectEvent (event); }
		// End Unity stuff
}
