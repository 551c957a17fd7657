/*
 * Builds the sample's main screen as a vertical stack: a HandleLayout header 100 pixels high, a
 * text view that takes the rest of the height through weight, and a HandleLayout footer 100 pixels
 * high. Once the content view is set, it starts the header on image banners and the footer on text
 * banners. When the activity is destroyed, it hands both layouts to SingleT.removeObjects.
 */
package platform.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import platform.sdk.HandleLayout;
import platform.sdk.SingleT;

/**
 * The sample app's main screen: a header banner above its content and a footer banner below.
 */
public class MainScreen extends Activity
{
	/**
	 * These fields are package-private so that ExampleRun can read them directly.
	 */
	HandleLayout hlHeader, hlFooter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout llScreen = new LinearLayout(this);
		llScreen.setOrientation(LinearLayout.VERTICAL);
		hlHeader = new HandleLayout(this);
		hlFooter = new HandleLayout(this);
		TextView tvContent = new TextView(this);
		tvContent.setText("The app's content");
		llScreen.addView(hlHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
		// A height of 0 with a weight of 1 makes the content fill whatever space the two fixed
		// banners leave.
		llScreen.addView(tvContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		llScreen.addView(hlFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
		setContentView(llScreen);
		hlHeader.init("image", "header");
		hlFooter.init("text", "footer");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		SingleT.removeObjects(hlHeader, hlFooter);
	}
}
