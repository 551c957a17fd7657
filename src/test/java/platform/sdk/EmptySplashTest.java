/*
 * With nothing cached, the splash starts MainScreen and never sets a content view. The lambda
 * stores the intent because getNextStartedActivity hands each intent out only once.
 */
package platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.sdk.example.ExampleRun;
import platform.sdk.example.SampleSplash;

@RunWith(RobolectricTestRunner.class)
public class EmptySplashTest
{
	@Test
	public void withNothingCachedTheSplashGoesStraightOn() throws Exception
	{
		final SampleSplash splash = Robolectric.buildActivity(SampleSplash.class).setup().get();
		final Intent[] intentNext = new Intent[1];
		ExampleRun.waitFor(() -> (intentNext[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
		assertEquals("platform.sdk.example.MainScreen", intentNext[0].getComponent().getClassName());
		// A null content view shows that the splash built no banner layout.
		assertNull(ExampleRun.content(splash));
	}
}
