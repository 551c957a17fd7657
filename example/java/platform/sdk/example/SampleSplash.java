package platform.sdk.example;

import android.os.Bundle;

import platform.sdk.BackgroundService;
import platform.sdk.SplashHandleActivity;

/**
 * The sample app's launcher: configures the SDK's splash, then lets it run.
 */
public class SampleSplash extends SplashHandleActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		BackgroundService.strPublisherID = "118";
		strBannerTypeStart = "Video else";
		strBannerTypeEnd = "Video else";
		// LaunchSplashTest expects the skip button after about 2 s and the next screen after about
		// 5 s.
		setVariables(true, false, false, false, 3000, 5000, 2000, "Skip", "Close");
		super.onCreate(savedInstanceState);
	}
}
