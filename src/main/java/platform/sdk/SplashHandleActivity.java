/*
 * Shows a full-screen splash banner, either a video or an image drawn in a WebView, before the
 * host app's next activity and optionally again after it, then opens that activity. onCreate turns
 * the configured banner-type strings into type lists, sizes the buttons by screen width and calls
 * fetchBanner. fetchBanner's worker thread waits for the static boolLookingForSplash flag to drop,
 * then posts to UIHandlerAfterFetchXML, which calls displayBanner on the main thread. Timers count
 * iTimeOut in 100 ms steps to reveal the skip or cross button through UIHandler and to end the
 * splash. Clicks, touches, video completion and media errors each lead to launchNextActivity,
 * finish, or both. Once the next activity has been shown, a later pause and start of this activity
 * switches to end-splash mode (boolSplashEnd) and fetches again.
 */
package platform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance acts as the listener for button clicks, banner touches, and the video's prepared,
 * completion and error callbacks, so each handler reads the same flags and timers.
 */
public class SplashHandleActivity extends Activity implements OnClickListener,OnCompletionListener,OnPreparedListener,OnTouchListener,OnErrorListener {

	/**
	 * startTime holds the wall-clock milliseconds taken in onCreate.
	 */
	long startTime ,  startTimeBackup ; 
	/**
	 * Filled in onCreate from strBannerTypeStart and strBannerTypeEnd, each holding one of three
	 * lists: Video only, Video then Interstitial then Image, or Interstitial then Image.
	 */
	public static String[] strBannerTypeStartArr,strBannerTypeEndArr;
	/**
	 * strBannerFound picks the display path in displayBanner. strBannerId and strZoneId are
	 * appended to the video tracking query.
	 */
	public static String strBannerTypeStart,strBannerTypeEnd,strBannerFound , strBannerId , strZoneId ;
	static String strSingleTClickURL,strSingleTLogURL,strSingleTBannerPath;

	/**
	 * Base of the tracking request. banner_id, zone_id and vast_event are appended to a copy of it
	 * in tempVideoTrackURL.
	 */
	static String strVideoTrackURL				= "http://track.example/www/delivery/vdtrack.php?";
	/**
	 * Rebuilt on each tracking pass and again at completion. sendVideoViewedStatus sends whatever
	 * value it holds at that moment.
	 */
	String tempVideoTrackURL						= "";

	/**
	 * mHandler is only created in displayInterstitial and onPrepared, so the timer tasks that send
	 * to it rely on one of those having run. handlerAfterFetchXml is bound to the thread that
	 * creates it in fetchBanner.
	 */
	Handler mHandler , handlerAfterFetchXml ;
	RelativeLayout relLayout ;
	BackgroundService backService;

	Button btnSkipSplashStart;
	Button btnSkipSplashEnd;
	Button btnCross;
	PackageInfo packInfo;
	View splashView;
	Intent intentLaunchnext;
	/**
	 * Both timers tick every 100 ms and are cancelled and nulled when they finish, on touch, or in
	 * onDestroy.
	 */
	Timer timerKeepingSplashVisible, timerDisplaySkipButtonOnVideoAfterPeriod;
	/**
	 * strPackage + strNextActivity forms the class name passed to setClassName when launching the
	 * next activity.
	 */
	String strPackage, strNextActivity, strCurrentClickURL, strLogURL;
	public static String strButtonSkipText ,  strButtonSkipSplashEndText ;
	public static String strVideoPath = "";

	final String TAG = "SHA", TAG1 = "On-CR", TAG2 = "S-VAR",TAG3="On-P",TAG4="On-S",//
	TAG5 = "F-BAN",TAG6="On-D",TAG7 = "UI-H-A-F-XML",TAG8="UI-H",TAG9 = "D-BAN" , TAG10 = "D-VID" , TAG11 = "D-INT" , TAG12 = "S-VID" , TAG13 = "S-V-D" , TAG14 = "ON-PRE" , TAG15 = "ON-CL" , //
	TAG16 = "ON-COMP" ,TAG17 = "R-T-2D" ,TAG18 = "S-V-V-S" , TAG19 = "ON-T" , TAG20 = "T-K-S-V" , TAG21 = "T-D-S-B-O-V-A-P", TAG22 = "ON-ERR" , TAG23 = "L-N-A";
	
	ServerCommunication serverComm;
	/**
	 * iTimeOut is a millisecond counter shared by both timer tasks, onClick, onPrepared and
	 * onDestroy. Setting it past iKeepingSplashVisibleTimeOut makes TimerKeepingSplashVisible end
	 * the splash on its next tick.
	 */
	int iTimeOut = 0, videoTimer = 0;
	/**
	 * Both values are in milliseconds and are compared against iTimeOut, which grows in steps of
	 * 100.
	 */
	public static int iKeepingSplashVisibleTimeOut = 0, //
						iDisplaySkipButtonOnVideoAfterPeriod = 0;
	

	/**
	 * iSetTimeOut is copied into ExploringDBForBanners.iCounterForSplashHit at the start of
	 * onCreate.
	 */
	public static int iTimeStart , iSetTimeOut;
	/**
	 * Percentage of the video played so far, rounded to two decimals and sent as vast_event.
	 */
	public static double VideoViewedPercentage = 0.0; //
	/**
	 * boolRunning keeps the tracking loop going. boolPaused is set in onPause and checked and
	 * cleared in onStart.
	 */
	boolean boolPrepared = false ,boolKeepLoading = true, boolPaused = false;
	public static boolean boolNeedSplashAtEnd = false;
	/**
	 * False while the start splash is shown and true for the end splash. It chooses the button set
	 * and whether closing launches the next activity or only finishes.
	 */
	static boolean boolSplashEnd = false;
	boolean boolSkipButtonClicked = false;
	public static boolean boolCrossSplashStart = false,
						  boolCrossSplashEnd = false;
	boolean boolVideoRunCompleted = false;
	public static boolean boolOrientationLandscape = false;
	/**
	 * Makes the landscape and fullscreen request in displayVideo happen once per instance.
	 */
	boolean boolAddedOrientation = false;
	/**
	 * Set in fetchBanner and cleared outside this class when the search is done. The fetch worker
	 * waits until it turns false.
	 */
	static boolean boolLookingForSplash = false;
	
	/**
	 * One flag per phase, so a repeated error callback in the same phase does not launch or finish
	 * a second time.
	 */
	boolean 	  boolMediaErrorHandledForSplashStart = false,
				  boolMediaErrorHandledForSplashEnd=false;

	/**
	 * boolMovedToNextActivity is set by launchNextActivity and onTouch. onPause and onStart use it
	 * to detect a return, and onDestroy uses it to decide on cleanup. boolOnDestroy blocks
	 * launchNextActivity once the activity is destroyed.
	 */
	boolean boolRunning = true , boolMovedToNextActivity = false , boolOnDestroy = false;
	/**
	 * When a flag is true, the banner for that phase gets no touch listener, so tapping it opens
	 * nothing.
	 */
	public static boolean boolLaunchSplashNotClickable = true , boolExitSplashNotClickable = false;

	/**
	 * These param objects are shared. lpSimpleButton gains a BELOW rule each time a banner is laid
	 * out with a skip button.
	 */
	LayoutParams lpRelLayout,lpVideoView, lpCrossButton,lpSimpleButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExploringDBForBanners.iCounterForSplashHit = iSetTimeOut;
		
		startTime = System.currentTimeMillis();

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		HandleLayout.contextAppContext = getApplicationContext();
		// The width in pixels selects the button sizes further down.
		int iScrWidth = display.getWidth();

		// Banner types to look for at splash start and splash end
		if( (strBannerTypeStart.contains("Video") && !strBannerTypeStart.contains("else"))){
			strBannerTypeStartArr = new String[1];
			strBannerTypeStartArr[0] = "Video";
		}else if( (strBannerTypeStart.contains("Video") && strBannerTypeStart.contains("else"))){
			strBannerTypeStartArr = new String[3];
			strBannerTypeStartArr[0] = "Video";
			strBannerTypeStartArr[1] = "Interstitial";
			strBannerTypeStartArr[2] = "Image";
		}
		else{
			strBannerTypeStartArr = new String[2];
			strBannerTypeStartArr[0] = "Interstitial";
			strBannerTypeStartArr[1] = "Image";
		}

		// The same three-way rule applies to the end-splash type string.
		if( strBannerTypeEnd.contains("Video") && !strBannerTypeEnd.contains("else")){
			strBannerTypeEndArr = new String[1];
			strBannerTypeEndArr[0] = "Video";

		}else if( strBannerTypeEnd.contains("Video") && strBannerTypeEnd.contains("else")){
			strBannerTypeEndArr = new String[3];
			strBannerTypeEndArr[0] = "Video";
			strBannerTypeEndArr[1] = "Interstitial";
			strBannerTypeEndArr[2] = "Image";

		}
		else{
			strBannerTypeEndArr = new String[2];
			strBannerTypeEndArr[0] = "Interstitial";
			strBannerTypeEndArr[1] = "Image";
		}

		relLayout = new RelativeLayout(this);//Relative layout to add the banner and buttons to
		btnCross = new Button(this);//Cross button to close the splash

		lpRelLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpVideoView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// The branches cover every int width. For example, a width of 600 gives a 80x80 cross and
		// a 180x80 skip button, and exactly 320 gives 40x40 and 160x60.
		if(iScrWidth <= 320){
			//For, scr width can be <= 320
			lpCrossButton = new LayoutParams(40,40);
			lpSimpleButton = new LayoutParams(160,60);	

		}else if(iScrWidth > 320 && iScrWidth <=480 ){
			//For, scr width can be LTE to 480
			lpCrossButton = new LayoutParams(60,60);
			lpSimpleButton = new LayoutParams(160,60);	

		}else if(iScrWidth > 480 && iScrWidth <=720 ){
			//For, scr width can be LTE to 720
			lpCrossButton = new LayoutParams(80,80);
			lpSimpleButton = new LayoutParams(180,80);	

		}else if(iScrWidth > 720){
			//For, scr width can be GT 720
			lpCrossButton = new LayoutParams(90,90);
			lpSimpleButton = new LayoutParams(200,90);

		}

		lpVideoView.addRule(RelativeLayout.CENTER_IN_PARENT);		
		lpSimpleButton.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		relLayout.setLayoutParams(lpRelLayout);

		// With only ALIGN_PARENT_RIGHT and no vertical rule, the cross sits in the top-right
		// corner.
		lpCrossButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnCross.setLayoutParams(lpCrossButton);
		btnCross.setText("x");
		btnCross.setOnClickListener(this);

		btnSkipSplashStart = new Button(this);
		btnSkipSplashStart.setLayoutParams(lpSimpleButton);
		btnSkipSplashStart.setOnClickListener(this);

		btnSkipSplashEnd = new Button(this);
		// Layout params for btnSkipSplashEnd are set later, when an end banner with a skip button
		// is laid out.
		btnSkipSplashEnd.setOnClickListener(this);
		
		// Exceptions from the fetch are logged so that onCreate still returns.
		try {
			fetchBanner();
		} catch (Exception e) {
			Log.i("Error: " , " "+e.toString());
		}
	}

	// Sets the splash configuration
	public void setVariables(boolean boolNeedSplaAtEnd, boolean boolCroSplaStart, boolean boolCroSplaEnd, boolean boolOrienLands, //
			int iSetTimOut, int iKeepingSplaVisibleTimOut, int iDisplaySkibuttonOnVideAfterPeriod //
			,String strButtonSkiText,String strButtonSkiSplaEndText
		) {
		
		// All targets are static, so these values persist across instances. onCreate reads
		// iSetTimeOut, and onStart reads the button texts, so call this before the activity
		// starts.
		boolNeedSplashAtEnd = boolNeedSplaAtEnd;
		boolCrossSplashStart = boolCroSplaStart;
		boolCrossSplashEnd = boolCroSplaEnd;
		boolOrientationLandscape = boolOrienLands;
		iSetTimeOut = iSetTimOut;
		iKeepingSplashVisibleTimeOut = iKeepingSplaVisibleTimOut;
		iDisplaySkipButtonOnVideoAfterPeriod = iDisplaySkibuttonOnVideAfterPeriod;
		strButtonSkipText = strButtonSkiText;
		strButtonSkipSplashEndText = strButtonSkiSplaEndText;

	}


	@Override 
	public void onPause() { 
		super.onPause(); 
		
		boolPaused = true;
		// The banner is cleared only once the splash has moved on; a start splash that is
		// interrupted keeps showing when it comes back.
		if(relLayout != null && boolMovedToNextActivity){
			relLayout.removeAllViews();
			relLayout.invalidate();
		}
		
	} 


	@Override
	public void onStart(){
		super.onStart();
		// Re-arms the tracking loop flag that onDestroy, completion, errors and
		// sendVideoViewedStatus clear.
		boolRunning = true;
		
		// A pause followed by a start, once the splash has moved on to the next activity, is
		// handled as the splash end. The views are cleared and a new banner is fetched with
		// boolSplashEnd set.
		if(boolPaused && boolMovedToNextActivity){
			boolPaused = false;
			boolSplashEnd = true;
			if(relLayout != null){
				relLayout.removeAllViews();	
			}
			relLayout.invalidate();
			fetchBanner();
		}
		// Button texts are reapplied on every start from the static values set by setVariables.
		btnSkipSplashStart.setText(strButtonSkipText);
		btnSkipSplashEnd.setText(strButtonSkipSplashEndText);
	}


	public void fetchBanner() {

		// Start fetching and ranking banners, here
		boolLookingForSplash = true;
		// Created once, on the calling thread, which is the main thread when called from onCreate
		// or onStart. Its message therefore runs displayBanner on the UI thread.
		if (handlerAfterFetchXml == null) {
			handlerAfterFetchXml = new UIHandlerAfterFetchXML();
			
		}

		// A new BackgroundService or ExploringDBForBanners is created only while its static
		// boolStarted flag is false.
		if (!BackgroundService.boolStarted) {
			backService = new BackgroundService();
		}

		if (!ExploringDBForBanners.boolStarted) {
			new ExploringDBForBanners();
		}

		// The worker polls every 5 ms until boolLookingForSplash is cleared elsewhere, then posts
		// one message. Its looper is quit first, so Looper.loop returns and the thread ends.
		if (!boolSplashEnd) {
			Thread fetchBanner = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					while (boolLookingForSplash) {
						try {
							Thread.sleep(5);
						} catch (Exception e) {
							Log.i(TAG , "fetchBanner(),EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
							Log.i(TAG , "fetchBanner(), error:" + e.toString() );							
							
						}
					}
					
					// The message's what value is 0 and is not read by the handler.
					handlerAfterFetchXml.sendEmptyMessage(0);	
					
					Looper.myLooper().quit();
					Looper.loop();
				}
			});
			fetchBanner.start();
		} else {
			// The end-splash path resets iThreadWaitingTime to 0 before waiting. Otherwise both
			// workers are identical.
			ExploringDBForBanners.iThreadWaitingTime = 0;
			Thread fetchBanner1 = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					while (boolLookingForSplash) {
						try {
							Thread.sleep(5);
						} catch (Exception e) {						
							Log.i(TAG , "fetchBanner(),EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
							Log.i(TAG , "fetchBanner(), error:" + e.toString() );
							
						}
					}

					handlerAfterFetchXml.sendEmptyMessage(0);					
					Looper.myLooper().quit();
					Looper.loop();
				}

			});
			fetchBanner1.start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		boolOnDestroy = true;
		// Ends the video tracking loop
		boolRunning = false;
		try{

			// Cancelling the timers stops their tasks from sending messages or finishing after
			// destruction.
			if(timerDisplaySkipButtonOnVideoAfterPeriod != null){
				timerDisplaySkipButtonOnVideoAfterPeriod.cancel();
				timerDisplaySkipButtonOnVideoAfterPeriod = null;
				iTimeOut = 0;
			}

			if(timerKeepingSplashVisible != null){
				// iTimeOut is set 10 ms past the visible limit before this timer is cancelled.
				iTimeOut = iKeepingSplashVisibleTimeOut+10;
				timerKeepingSplashVisible.cancel();
				timerKeepingSplashVisible = null;
			}	

			// Since && binds tighter than ||, this reads (boolSplashEnd && boolNeedSplashAtEnd) ||
			// !boolMovedToNextActivity. Cleanup runs when the end splash closes, or when this
			// activity dies without having launched the next one. It stops both workers, clears
			// their started flags, closes the three tables and resets the static splash flags, so
			// a later run begins in start mode.
			if( boolSplashEnd && boolNeedSplashAtEnd || !boolMovedToNextActivity  ){

				boolMovedToNextActivity = false;
				ExploringDBForBanners.boolKeepRunning  = false;
				BackgroundService.boolKeepRunning  = false;
				BackgroundService.boolStarted = false;
				ExploringDBForBanners.boolStarted = false;
				ExploringDBForBanners.iThreadWaitingTime = 0;
				ImagePathUrlTable.closeDB();
				TimeTable.closeDB();
				TotalBannersTable.closeDB();
				
				boolNeedSplashAtEnd = false;
				boolSplashEnd = false;
				boolLookingForSplash = false;
			}

		}catch(Exception e){
			Log.i(TAG , "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
			Log.i(TAG , "onDestroy(), error = "+e.toString() );
			e.printStackTrace();

		}
	}


	//Displays the banner once the fetching thread signals
	class UIHandlerAfterFetchXML extends Handler{

		public void handleMessage(Message msg){
			super.handleMessage(msg);
			displayBanner();

		}
	}

	//Shows the skip or cross button once the timer has elapsed
	class UIHandler extends Handler{

		public void handleMessage(Message msg){

			// Picks which hidden button to reveal. The configured cross is used first, then the
			// cross for a landscape video, and otherwise the current phase's skip button. For
			// example, a start splash with no cross configured, a video, and landscape reveals
			// btnCross.
			if(!boolSplashEnd){
				if(boolCrossSplashStart){
					btnCross.setVisibility(View.VISIBLE);
				}else if(splashView instanceof VideoView){
					if(boolOrientationLandscape){
						btnCross.setVisibility(View.VISIBLE);
					}else{
						btnSkipSplashStart.setVisibility(View.VISIBLE);
					}
				}else {
					btnSkipSplashStart.setVisibility(View.VISIBLE);
				}

			}else {
				if(boolCrossSplashEnd){

					btnCross.setVisibility(View.VISIBLE);
				}else if(splashView instanceof VideoView){
					if(boolOrientationLandscape){
						btnCross.setVisibility(View.VISIBLE);
					}else{
						btnSkipSplashEnd.setVisibility(View.VISIBLE);
					}
				}else{
					btnSkipSplashEnd.setVisibility(View.VISIBLE);
				}
			}

			super.handleMessage(msg);

		}
	}



	//Method to display banner received from exploringDB
	public void displayBanner() {
			// Matching ignores case. An empty strBannerFound takes the image path, and other
			// values take neither branch.
			if (strBannerFound.equalsIgnoreCase("video")) {
				displayVideo();

			} else if (strBannerFound.equalsIgnoreCase("interstitial")//
					|| strBannerFound.equalsIgnoreCase("image") ||strBannerFound.equalsIgnoreCase("")) {
				displayInterstitial();

			}
	}

	//Method to display the extracted content (video) to user 
	public void displayVideo() {

		// An empty path means no banner was found. In end mode, SingleT.iCheck is reset, both
		// workers are stopped and the activity finishes. In start mode, the next activity is
		// launched, and this one stays alive only when an end splash is wanted.
		if(strSingleTBannerPath.equals("")){
			if(boolSplashEnd){
				SingleT.iCheck = 0;
				ExploringDBForBanners.boolKeepRunning  = false;
				BackgroundService.boolKeepRunning  = false;
				finish();
			}else if(!boolSplashEnd){
				//LAUNCH MAIN ACTIVITY
				launchNextActivity();
				if(!boolNeedSplashAtEnd){
					finish();
				}
			}
		}
		else if(!strSingleTBannerPath.equals("")){

			if(!strSingleTBannerPath.contains("file://")){
				strSingleTBannerPath = "file://" + strSingleTBannerPath; 
			}

			splashView = new VideoView(this);

				// Landscape and fullscreen are requested once per instance, before playback
				// starts.
				if( boolOrientationLandscape && !boolAddedOrientation){
					boolAddedOrientation = true;
					try{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}catch(Exception e){
						Log.i(TAG , "displayVideo(),Error:"+e.toString());
					}
				}

			try{
				// Playback and listeners are set up before the view is attached to relLayout
				// below.
				showVideo();
			}
			catch (Exception e) {
				Log.i(TAG , "Error:(showVideo):  "+e.toString());
			}


			try {
				packInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES); 

			} catch (Exception e) {

				Log.i("Error: packInfo" , " "+e.toString());

			}

			// Index 2 of the manifest's activity list is taken as the next activity. If its
			// toString ends in "com.app.Main}", the substring from the last '.' up to the final
			// character keeps ".Main", and the class name becomes strPackage + ".Main".
			ActivityInfo[] actInfo = packInfo.activities;

			strPackage = packInfo.packageName;
			strNextActivity = actInfo[2].toString();
			strNextActivity = strNextActivity.substring(strNextActivity.lastIndexOf('.'),strNextActivity.length() - 1);

			if(!boolSplashEnd){
				if(boolCrossSplashStart){
					splashView.setLayoutParams(lpVideoView);
					relLayout.addView(splashView);
					relLayout.addView(btnCross);
					btnCross.setVisibility(View.INVISIBLE);
				}else if(!boolOrientationLandscape){
					splashView.setLayoutParams(lpVideoView);
					// The id lets the skip button's BELOW rule place it under the video. Buttons
					// are added invisible, and UIHandler shows them when the timer fires.
					splashView.setId(4);
					lpSimpleButton.addRule(RelativeLayout.BELOW, splashView.getId());
					relLayout.addView(splashView);
					relLayout.addView(btnSkipSplashStart);
					btnSkipSplashStart.setVisibility(View.INVISIBLE);	

				}else{
					splashView.setLayoutParams(lpVideoView);
					relLayout.addView(splashView);
					relLayout.addView(btnCross);
					btnCross.setVisibility(View.INVISIBLE);
				}
			}else if(boolSplashEnd){
				if(boolCrossSplashEnd){
					splashView.setLayoutParams(lpVideoView);
					relLayout.addView(splashView);
					relLayout.addView(btnCross);
					btnCross.setVisibility(View.INVISIBLE);

				}else if(!boolOrientationLandscape){
					splashView.setLayoutParams(lpVideoView);
					splashView.setId(4);
					lpSimpleButton.addRule(RelativeLayout.BELOW, splashView.getId());
					btnSkipSplashEnd.setLayoutParams(lpSimpleButton);
					relLayout.addView(splashView);
					relLayout.addView(btnSkipSplashEnd);
					btnSkipSplashEnd.setVisibility(View.INVISIBLE);
				}else{
					splashView.setLayoutParams(lpVideoView);
					relLayout.addView(splashView);
					relLayout.addView(btnCross);
					btnCross.setVisibility(View.INVISIBLE);
				}
			}


		} 

		try{
			if(relLayout !=null){
				// Runs on both the found and not-found paths.
				setContentView(relLayout);	
			}
		}catch (Exception e) {
			Log.i(TAG , "displayVideo(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
			Log.i(TAG , "displayVideo(), error in setContentView(relLayout)" + e.toString() );
			
		}

	}

	//Method to display the extracted content (image) to user  
	public void displayInterstitial() {
		
		if(strSingleTBannerPath.equals("")){

			if(boolSplashEnd){
				SingleT.iCheck = 0;
				ExploringDBForBanners.boolKeepRunning  = false;
				BackgroundService.boolKeepRunning  = false;
				finish();
			}else if(!boolSplashEnd){
				//LAUNCH MAIN ACTIVITY
				launchNextActivity();
				if(!boolNeedSplashAtEnd){
					finish();
				}
			}
		}else if(!strSingleTBannerPath.equals("")){
			if(!strSingleTBannerPath.contains("file://")){
				strSingleTBannerPath = "file://" + strSingleTBannerPath;
			}
			
			// Created here because no onPrepared callback comes for an image to create it.
			mHandler = new UIHandler();//Handles completion of timer 
			splashView = new WebView(this);
			
			// process click
			if(!boolSplashEnd){			// Splash Start			
				if(!boolLaunchSplashNotClickable){	//If Clickable							
					splashView.setOnTouchListener(this);
				}
			}else{						//	Splash End
				if(boolSplashEnd&&!boolExitSplashNotClickable){
					splashView.setOnTouchListener(this);
				}
			}

			// Color 0 makes the WebView background transparent, so only the page's own black
			// shows.
			splashView.setBackgroundColor(0);
			
			
			((WebView)splashView).getSettings().setUseWideViewPort(false);  
			((WebView)splashView).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
				
			splashView.setVerticalScrollBarEnabled(false); 
			splashView.setHorizontalScrollBarEnabled(false);
			
			// Render the banner image centered on a black page
			String strHTML_FORMAT_IMAGE = "<html><body style=\"text-align: center; background-color: black; vertical-align: center;\"><img src = \"%s\" /></body></html>";  
			
			// String.format puts the file path into the img src. The result is loaded with an
			// empty base URL.
			String html = String.format(strHTML_FORMAT_IMAGE, strSingleTBannerPath);
			((WebView)splashView).loadDataWithBaseURL("", html,	"text/html", "UTF-8", "");
			
			// The log URL is requested once per shown image, on its own thread. serverComm is
			// created lazily and shared with the other senders.
			strLogURL = strSingleTLogURL;
			try{
				new Thread(){
					public void run() {

						if (serverComm == null) {
							serverComm = new ServerCommunication();
						}
						serverComm.openHttpConnection(strLogURL);

					};
				}.start();


			}catch (Exception e) {
				Log.i(TAG , "Error displayInterstitial() = "+e.toString());
			}
			// An existing timer is reused. The task starts now and runs every 100 ms, adding 100
			// to iTimeOut each time.
			if(timerKeepingSplashVisible == null){
				timerKeepingSplashVisible = new Timer();	
			}

			timerKeepingSplashVisible.scheduleAtFixedRate(
					new TimerKeepingSplashVisible(), 0, 100
					);				
			
			try {
				packInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES); 
				ActivityInfo[] actInfo = packInfo.activities;

				strPackage = packInfo.packageName;
				strNextActivity = actInfo[2].toString();
				strNextActivity = strNextActivity.substring(strNextActivity.lastIndexOf('.'),strNextActivity.length() - 1);			
			} catch (Exception e) {
				Log.i(TAG ,"displayInterstitial() (ActivityInfo[] actInfo), error is = "+ e.toString());
			}


			// In both phases relLayout is emptied first, so a banner from an earlier fetch is not
			// left under the new one.
			if (!boolSplashEnd) {
				//if this is our splashStart

				relLayout.removeAllViews();

				if(boolCrossSplashStart){
					relLayout.addView(splashView);
					relLayout.addView(btnCross);
					btnCross.setVisibility(View.INVISIBLE);
				}else{
					// The WebView gets id 4 so the BELOW rule on lpSimpleButton can point at it.
					splashView.setId(4);
					lpSimpleButton.addRule(RelativeLayout.BELOW, splashView.getId());
					btnSkipSplashEnd.setLayoutParams(lpSimpleButton);
					relLayout.addView(splashView);
					relLayout.addView(btnSkipSplashStart);
					btnSkipSplashStart.setVisibility(View.INVISIBLE);					
				}

			} else {
				//If this is our splash End;

				relLayout.removeAllViews();

				if(boolCrossSplashEnd){
					relLayout.addView(splashView);
					btnCross.setVisibility(View.INVISIBLE);
					relLayout.addView(btnCross);

				}else{
					splashView.setId(4);
					lpSimpleButton.addRule(RelativeLayout.BELOW, splashView.getId());
					btnSkipSplashEnd.setLayoutParams(lpSimpleButton);
					relLayout.addView(splashView);
					relLayout.addView(btnSkipSplashEnd);
					btnSkipSplashEnd.setVisibility(View.INVISIBLE);
				}
			}

			// Image splashes are always shown in portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			try{
				setContentView(relLayout);
			}catch (Exception e) {
				Log.i(TAG , "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
				Log.i(TAG , "setContentView(relLayout), error:" + e.toString() );
			}
		}
	}

	public void showVideo(){
		// Playback order is set path, start the tracking thread, attach the controller, and start.
		// The completion, prepared and error listeners are attached after start() is called.
		try{
			((VideoView)splashView).setVideoPath(strSingleTBannerPath);
			
			startVideoDuration();
			MediaController medCont = new MediaController(this);			
			medCont.setPadding(0, 0, 0, 50);			
			medCont.setAnchorView(splashView);	
			((VideoView)splashView).setMediaController(medCont);
			
			splashView.requestFocus();			
			((VideoView)splashView).start();
			
			splashView.setClickable(true);
			
			// The touch listener follows the same per-phase clickable flags as the image path.
			if(!boolSplashEnd){										// Splash Start	
				if(!boolLaunchSplashNotClickable){	//If Clickable					
					splashView.setOnTouchListener(this);					
				}
			}else{													//	Splash End
				if(boolSplashEnd&&!boolExitSplashNotClickable){
					splashView.setOnTouchListener(this);
				}
			}

			
			((VideoView)splashView).setOnCompletionListener(this);
			((VideoView)splashView).setOnPreparedListener(this);
			
			((VideoView)splashView).setOnErrorListener(this);
		}catch(Exception e){
			Log.i(TAG , "showVideo(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
			Log.i(TAG , "showVideo(), error:" + e.toString() );
		}
		
	}
	
	// Tracks the viewed percentage of the video every 500 ms
	public void startVideoDuration(){
		// Every 500 ms while the video plays, played = 100 - (total - position) / total × 100,
		// which equals position / total × 100. For example, at 15000 of 60000 ms, 45000 / 60000 =
		// 0.75, giving 75 and then 25. The URL is rebuilt here but not sent. Any exception ends
		// the loop.
		new Thread(new Runnable() {
			public void run() {
				while( boolRunning ){
					try {
						videoTimer = 500;
						Thread.sleep( videoTimer );
						if( ((VideoView)splashView).isPlaying() ){
							// The int position and duration are turned into doubles by parsing
							// their string form.
							Double currentPosition = Double.parseDouble(((VideoView)splashView).getCurrentPosition() + "");
							Double totalDuration = Double.parseDouble(((VideoView)splashView).getDuration() + "");
							Double playedPercentage=((totalDuration - (currentPosition)))/totalDuration;
							
							playedPercentage = playedPercentage*100;
							playedPercentage = 100-playedPercentage;
							
							VideoViewedPercentage = playedPercentage;
							VideoViewedPercentage = RoundTo2Decimals(VideoViewedPercentage);
							tempVideoTrackURL = strVideoTrackURL;
							tempVideoTrackURL += "banner_id=" + strBannerId + "&zone_id=" + strZoneId + "&vast_event=" + VideoViewedPercentage;
						}
					} catch (Exception e) {
						Log.i("MainActivity=======","20 Error Generated" +e.getLocalizedMessage());
						boolRunning = false;
					}
				}
			}
		}).start();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		try{
			// iTimeOut restarts at 0 so the skip-button period counts from the moment the video is
			// ready.
			boolPrepared = true;
			iTimeOut = 0;
			if(splashView instanceof VideoView&&!boolSplashEnd){

				mHandler = new UIHandler();//Handles completion of timer 
			}else if(splashView instanceof VideoView && boolSplashEnd) {

				mHandler = new UIHandler();//Handles completion of timer 
			}

			// The log URL is requested once per prepare, on a background thread.
			strLogURL = strSingleTLogURL;
			try{
				new Thread(){
					public void run() {

						if (serverComm == null) {
							serverComm = new ServerCommunication();
						}
						serverComm.openHttpConnection(strLogURL);

					};
				}.start();


			}catch (Exception e) {
				Log.i(TAG , "Error in on Touching VideoView = "+e.toString());
		
			}

			// A fresh timer ticks every 100 ms until the skip period is reached.
			timerDisplaySkipButtonOnVideoAfterPeriod = new Timer();
			timerDisplaySkipButtonOnVideoAfterPeriod.scheduleAtFixedRate(
					new TimerDisplaySkipButtonOnVideoAfterPeriod(), 0, 100
					);

		}catch(Exception e){
			Log.i(TAG , "onPrepared(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
			Log.i(TAG , "onPrepared(), error:" + e.toString() );
			
		}
	}

	//Keeps the splash visible for the configured time, then moves on
	class TimerKeepingSplashVisible extends TimerTask{		

		public void run(){
			
			try{

				
				// The skip button is shown only when iTimeOut lands exactly on the period. For
				// example, with a 3000 ms visible time and a 1000 ms period, the tenth tick sends
				// the message and the thirtieth tick ends the splash.
				if( iTimeOut < iKeepingSplashVisibleTimeOut){
					iTimeOut += 100;
					if(iTimeOut == iDisplaySkipButtonOnVideoAfterPeriod){
						//Show Skip Button
						mHandler.sendEmptyMessage(0);
					}
				}else{
					// In start mode, the next activity is launched here unless a skip click has
					// already launched it. In end mode, the activity only finishes.
					if(!boolSplashEnd){
							if(!boolSkipButtonClicked){
								launchNextActivity();
								if(!boolNeedSplashAtEnd){
								finish();
								}
							}
							
							// java.util.Timer allows cancel from inside its own task, which makes
							// this the task's last run.
							timerKeepingSplashVisible.cancel();
							timerKeepingSplashVisible = null;
							iTimeOut = 0;
						}else{
							timerKeepingSplashVisible.cancel();
							timerKeepingSplashVisible = null;
							iTimeOut = 0;
							
							finish();
						}

						
				}
			}catch( Exception e ){
					
				Log.i(TAG , "class TimerKeepingSplashVisible, Error: "+e.toString());	
			}
		}
	}

	//Shows the skip button on the video after the configured period
	class TimerDisplaySkipButtonOnVideoAfterPeriod extends TimerTask{		

		public void run(){
			try{
				// For example, with a 2000 ms period the first 20 ticks only count up. The 21st
				// tick, at iTimeOut 2000, posts the message, cancels the timer and resets
				// iTimeOut. A period of 0 posts on the first tick.
				if( iTimeOut < iDisplaySkipButtonOnVideoAfterPeriod ){
					iTimeOut += 100;
				} else {
					//Show Skip Button
					mHandler.sendEmptyMessage(0);

					if(timerDisplaySkipButtonOnVideoAfterPeriod != null){
						timerDisplaySkipButtonOnVideoAfterPeriod.cancel();
						timerDisplaySkipButtonOnVideoAfterPeriod = null;
					}

					iTimeOut = 0;
				}
			}catch(Exception e){
				Log.i(TAG , "TimerDisSkipButOnVidAfPer() EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" );
				e.printStackTrace();				
			}
		}
	}

	
	@Override
	public void onClick(View view) {
		// Each click replaces the shared serverComm with a new instance before any report is sent.
		serverComm = new ServerCommunication();
		
		if(view == btnSkipSplashStart){
			// For an image, the skip counts only while the visible timer is still counting.
			// Pushing iTimeOut past the limit makes that timer cancel itself without launching
			// again. For a video, the skip counts only before completion, since onCompletion has
			// already launched the next activity.
			if(splashView instanceof WebView||splashView instanceof TextView){
				if(timerKeepingSplashVisible!=null){
					if(iTimeOut < iKeepingSplashVisibleTimeOut){
						iTimeOut = iKeepingSplashVisibleTimeOut + 100;
						boolSkipButtonClicked = true;	
					}					
				}				
			}		
			else if(splashView instanceof VideoView){
				if(!boolVideoRunCompleted){
					boolSkipButtonClicked = true;
				}
				sendVideoViewedStatus();
			}
			
			if(boolSkipButtonClicked){						
				launchNextActivity();
				if(!boolNeedSplashAtEnd){
					finish();
				}				
			}			
		}else if(view == btnSkipSplashEnd){


			// Skipping the end splash marks the visible time as used up, reports progress for a
			// video, and finishes.
			iTimeOut = iKeepingSplashVisibleTimeOut+100;
			if(splashView instanceof VideoView){
				sendVideoViewedStatus();
			}
			finish();

		}else if(view == btnCross){
			//If SplashEndCrossButton
			if(boolSplashEnd){
				iTimeOut = iKeepingSplashVisibleTimeOut+100;
				if(splashView instanceof VideoView){
					sendVideoViewedStatus();	
				}
				finish();
			}			
			//If SplashStartCrossButton
			else{

				if(splashView instanceof WebView||splashView instanceof TextView){
					if(timerKeepingSplashVisible!=null){
						if(iTimeOut < iKeepingSplashVisibleTimeOut){
							iTimeOut = iKeepingSplashVisibleTimeOut + 100;
							boolSkipButtonClicked = true;	
						}					
					}				
				}		
				else if(splashView instanceof VideoView){
					if(!boolVideoRunCompleted){
						boolSkipButtonClicked = true;
					}
					sendVideoViewedStatus();
				}
				
				if(boolSkipButtonClicked){						
					launchNextActivity();
					if(!boolNeedSplashAtEnd){
						finish();
					}				
				}

			}

		}


	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The percentage is forced to 100 and the URL rebuilt, so the final report says the video
		// was fully viewed.
		VideoViewedPercentage = 100;
		tempVideoTrackURL = strVideoTrackURL;
		tempVideoTrackURL += "banner_id=" + strBannerId + "&zone_id=" + strZoneId + "&vast_event=" + VideoViewedPercentage;
		
		sendVideoViewedStatus();
		
		// Stops the tracking loop. boolVideoRunCompleted makes later skip clicks stop counting as
		// skips.
		boolRunning = false;
		boolVideoRunCompleted = true;

		if(boolSplashEnd) {
			finish();
		} else if(!boolSkipButtonClicked){
				launchNextActivity();
				if(!boolNeedSplashAtEnd){
					finish();
				}
			} 
	}

	//round off Video Track to 2 decimals:: returns double value
	double RoundTo2Decimals(double val) {
		// Locale.US fixes '.' as the separator so Double.valueOf can parse the text. DecimalFormat
		// rounds half-even by default. For example, 33.3333 becomes "33.33" and 25.0 becomes "25".
		DecimalFormat df2 = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df2.format(val));
	}

	public void sendVideoViewedStatus (){
		// Clearing boolRunning stops the tracking loop after its current pass. The URL is then
		// sent on a new thread, off the calling thread.
		boolRunning=false;
		
		new Thread(new Runnable() {
			public void run() {
				
				
				try{
					if(tempVideoTrackURL != null){
						
						if (serverComm == null) {serverComm = new ServerCommunication(); }
						serverComm.openHttpConnectionForVideoTrack(tempVideoTrackURL);
					}
				}catch(Exception e){
					Log.i(TAG , "SVVS() 21 Error Generated "+e.getLocalizedMessage());
					Log.i(TAG , "SVVS() 21 Error Generated "+e.toString());
				}
			}
		}).start();
	}

	// Opens the banner's click URL in the browser and moves on
	public boolean onTouch(View v, MotionEvent event) {

		// Only the finger-up event acts. Returning true consumes every touch event.
		if(event.getAction() == MotionEvent.ACTION_UP){


			if(strSingleTClickURL !=null){
				strCurrentClickURL = strSingleTClickURL;
				
			}else{
				strCurrentClickURL = "";
			}

			

			// A blank or single-space click URL ignores the tap.
			if(!strCurrentClickURL.equalsIgnoreCase("")&& 
					!strCurrentClickURL.equalsIgnoreCase(" ") ){

				serverComm = new ServerCommunication();

				// The visible timer is stopped so it cannot also launch or finish after the
				// browser opens.
				if(timerKeepingSplashVisible!=null){
					timerKeepingSplashVisible.cancel();
					timerKeepingSplashVisible = null;
					iTimeOut = 0;
				}


				Uri uri = Uri.parse(strCurrentClickURL);

				Intent intentLaunchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intentLaunchBrowser);

				// intentLaunchnext ensures the next activity is started only once from a touch in
				// start mode. In end mode, the touch only finishes.
				if(!boolSplashEnd&&intentLaunchnext==null){

					intentLaunchnext = new Intent();
					intentLaunchnext.setClassName(this, ""+strPackage+strNextActivity);
					startActivity(intentLaunchnext);
					boolMovedToNextActivity = true;
					if(!boolNeedSplashAtEnd){
						finish();
					}
				}else{
					finish();
				}
			}



		}

		return true;
	}



	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stops tracking. Returning true marks the error as handled, so the completion listener is
		// not called for it.
		boolRunning = false;

		if(!boolSplashEnd){
			if(!boolMediaErrorHandledForSplashStart){
				boolMediaErrorHandledForSplashStart = true;
				launchNextActivity();			
				if(!boolNeedSplashAtEnd){
					finish();				
				}
			}
		}else if(boolSplashEnd){

			if(!boolMediaErrorHandledForSplashEnd){
				boolMediaErrorHandledForSplashEnd = true;
				finish();				
			}
		}

		return true;
	}

	public void launchNextActivity(){
		// Does nothing after onDestroy. Otherwise it resolves the next activity with the same
		// index-2 rule as the display methods, starts it, and sets boolMovedToNextActivity so
		// onStart treats the next return as the end splash.
		if(!boolOnDestroy){
			try {

				packInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES); 	//Get package information ( to find package and next activity)

			} catch (Exception e) {
				Log.i(TAG ,"displayVideo(), Error: "+e.toString());	
			}

			ActivityInfo[] actInfo = packInfo.activities;

			strPackage = packInfo.packageName;
			strNextActivity = actInfo[2].toString();
			strNextActivity = strNextActivity.substring(							//	Next activity name
					strNextActivity.lastIndexOf('.'),
					strNextActivity.length() - 1
					);

			Intent intent = new Intent(); 
			intent.setClassName(this, ""+strPackage+strNextActivity);
			startActivity(intent);
			
			boolMovedToNextActivity = true;
		}		
	}

}
