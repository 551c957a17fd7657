/*
 * Shows banners in RelativeLayout instances and opens their click targets in a browser. Each new
 * layout registers itself in SingleT.vHandleLayouts and records its Context in vContexts. init
 * stores a header or footer zone id, creates ExploringDBForBanners and BackgroundService when
 * their boolStarted flags are false, and starts a thread that polls boolCallUpdateUIMethod. When
 * the flag is set, that thread messages the handler, whose updateUI builds a WebView and passes it
 * through appendView to appendViewFinally. appendViewFinally places the view, records it with its
 * click and log URLs at matching indexes in SingleT's vectors, and requests the log URL, which
 * onTouch then relies on.
 */
package platform.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Vector;

public class HandleLayout extends RelativeLayout implements View.OnTouchListener
{
	/**
	 * Shared by every instance; each distinct Context is held once, compared by identity, in the
	 * order first seen, and updateUI builds its WebView from the last one.
	 */
	public static Vector vContexts = new Vector();
	private Context contextCurrent = null;
	final String TAG = "HL";
	final String TAG1 = "in-it";
	final String TAG2 = "UI-H-U-UI";
	final String TAG3 = "U-UI";
	final String TAG4 = "A-View";
	final String TAG5 = "A-View-F";
	final String TAG6 = "ON-T";
	
	ServerCommunication serverComm;
	BackgroundService backService;
	public static Context contextAppContext;
	String HTML_FORMAT_IMAGE = "<html><body style=\"text-align: center; padding: 0px; margin:0px; background-color: black; vertical-align: center;\"><img src = \"%s\" /></body></html>";
	String HTML_FORMAT_TEXT = "<html><body style=\"text-align: center; color:grey; vertical-align: center;\">%s</body></html>";
	static String strBannerLevel; 
	/**
	 * Index 0 holds the header zone id and index 1 the footer zone id, both written by init.
	 */
	public static String[] strZoneIDArr = new String[2];
	public static boolean boolTimeover = false;
	public static boolean boolHeaderSaved = false;
	
	String strCurrentLogURL;
	/**
	 * Set outside this class; the polling threads started by init read and clear it while holding
	 * the HandleLayout.class lock, so each request is forwarded once.
	 */
	static volatile boolean boolCallUpdateUIMethod = false;
	/**
	 * Shared by all polling threads, so setting it false ends every loop, not just this layout's.
	 */
	public static volatile boolean boolKeepRunningForUpdatingUI = true;
	/**
	 * A header init sets it false and a footer init sets it true; appendViewFinally uses it to
	 * choose which registered layout receives the view.
	 */
	static boolean boolBothHeaderFooter = false;
	public static boolean boolNew = false;
	public static boolean boolBannerServed = false;
	Handler handler;
	
	/**
	 * Registers the layout in SingleT.vHandleLayouts first, because the polling loop and
	 * appendViewFinally find layouts by their position in that vector.
	 */
	public HandleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Log.i(TAG,"constructor");
		contextCurrent = context;
		SingleT.vHandleLayouts.add(this);
		if(handler==null)
		{
			// The no-argument Handler binds to the constructing thread's Looper and throws if that
			// thread has none, so the layout must be built on a looper thread such as the main
			// thread.
			handler = new UIHandlerUpdateUI();
		}
		if(context!=null)
		{
			// Example: two layouts inflated in one activity share its Context, so only the first
			// adds it; a layout in a second activity appends that Context and sets boolNew.
			if(vContexts.size()>0)
			{
				boolean boolContextMatched = false;
				int iVectorSize = vContexts.size();
				for(int i=0;i<iVectorSize;i++)
				{
					if(vContexts.get(i)==contextCurrent)
					{
						boolContextMatched = true;
						break;
					}
					
				}
				
				if(!boolContextMatched)
				{
					boolNew = true;
					vContexts.add(contextCurrent);
				}
				
			}
			else
			{
				boolNew = true;
				vContexts.add(contextCurrent);
			}
			
		}
	}
	
	public HandleLayout(Context context)
	{
		this(context, null);
	}
	
	/**
	 * szType must be non-null; any value other than header or footer only resets the shared flags,
	 * starts missing services and starts a polling thread. A footer init overwrites the last slot
	 * of vFooterZoneIds, so a header init must have added that slot first, or setElementAt gets
	 * index -1 and throws.
	 */
	public void init(String ZoneId, String szType)
	{
		ExploringDBForBanners.iThreadWaitingTime = 0;
		
		boolBannerServed = false;
		if(szType.equalsIgnoreCase("header"))
		{
			strZoneIDArr[0] = ZoneId;
			boolBothHeaderFooter = false;
			strZoneIDArr[1] = "";
			// Both vectors grow by one, keeping header and footer zone ids paired by index; the
			// header slot is then overwritten with the real id.
			SingleT.vHeaderZoneIds.add("");
			SingleT.vFooterZoneIds.add("");
			SingleT.vHeaderZoneIds.setElementAt(strZoneIDArr[0], (SingleT.vHeaderZoneIds.size()-1));
		}
		else if(szType.equalsIgnoreCase("footer"))
		{
			strZoneIDArr[1] = ZoneId;
			boolBothHeaderFooter = true;
			SingleT.vFooterZoneIds.setElementAt(strZoneIDArr[1], (SingleT.vFooterZoneIds.size()-1));
		}
		
		if(!ExploringDBForBanners.boolStarted)
		{
			@SuppressWarnings("unused")
			ExploringDBForBanners exploreDB = new ExploringDBForBanners();
		}
		if(!BackgroundService.boolStarted)
		{
			backService = new BackgroundService();
		}
		
		// Each init starts another polling thread, which runs while this layout is registered. All
		// of them share the static flags, so whichever thread sees boolCallUpdateUIMethod first
		// clears it and sends the message.
		boolKeepRunningForUpdatingUI = true;
		//Polls for a pending UI update and forwards it to the handler
		new Thread(new Runnable()
		{
			public void run()
			{
				// The handler was created on the constructing thread, so messages sent from here
				// run updateUI on that thread's looper. The loop ends once SingleT.removeObjects
				// has taken this layout out, and this thread's own looper is quit before
				// Looper.loop, so the thread ends too.
				Looper.prepare();
				while(HandleLayout.boolKeepRunningForUpdatingUI && SingleT.vHandleLayouts.contains(HandleLayout.this))
				{
					// Test and clear happen under one lock, so when several polling threads run,
					// only one of them sends the message for a given request.
					synchronized(HandleLayout.class)
					{
						if(HandleLayout.boolCallUpdateUIMethod)
						{
							HandleLayout.boolCallUpdateUIMethod = false;
							handler.sendEmptyMessage(0);
						}
					}
					
					try
					{
						Thread.sleep(10);
					}
					catch(Exception e)
					{
						Log.i(TAG,"init(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
						Log.i(TAG,"init(), error(1), = "+e.toString());
					}
					
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Being an inner class, the handler runs updateUI on the layout that owns it, on the looper
	 * thread where it was created.
	 */
	class UIHandlerUpdateUI extends Handler
	{
		@Override
	    public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
	        updateUI();
	    }
	}
	
	private void updateUI()
	{
		try
		{
			//Prepare UI-View
			String strUrl = SingleT.strSingleTImagePath;
			if(vContexts.size()>0)
			{
				WebView webView = new WebView((Context)vContexts.get(vContexts.size()-1));
				// A value wrapped in the text marker is shown as grey text; anything else is
				// treated as a local image path.
				if(strUrl.contains("<html><body>"))
				{
					// Drops the first 12 characters, the length of the opening marker, then cuts
					// at the closing marker, so "<html><body>Sale</body></html>" yields "Sale".
					strUrl = strUrl.substring(12);
					strUrl = strUrl.substring(0,strUrl.indexOf("</body></html>"));
					String html = String.format(HTML_FORMAT_TEXT, strUrl);
					webView.setBackgroundDrawable(null);
					webView.loadData(html, "text/html", "UTF-8");
				}
				else
				{
					strUrl = "file://"+strUrl;
					webView.setBackgroundColor(0);
					webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					String html = String.format(HTML_FORMAT_IMAGE, strUrl);
					webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				}
				
				//Update UI	
				appendView(webView);
			}
			else
			{
				// With no registered Context no view can be built, so the header-served flag is
				// cleared instead.
				ExploringDBForBanners.boolHeaderServed = false;
			}
		}
		catch(Exception e)
		{
			Log.i(TAG,"U-UI, EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE error");
			Log.i(TAG,"U-UI, EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE error = "+e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Only a WebView is placed in a layout, but the touch listener is attached to any view passed
	 * in.
	 */
	public void appendView(View view)
	{
		try
		{
			if(view instanceof WebView)
			{
				appendViewFinally(view);
			}
			view.setOnTouchListener(this);
		}
		catch(Exception e)
		{
			Log.i(TAG,"A-View, EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE error");
			Log.i(TAG,"A-View, EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE error = "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps vViews, vClickURL and vLogURL aligned by index so onTouch can map a tapped view to its
	 * click URL. With both header and footer, the header goes to the second-to-last registered
	 * layout and the footer to the last; with two layouts registered, those are indexes 0 and 1.
	 * An empty layout gets the view plus a new entry at the end of each vector; a filled one has
	 * its view replaced and its entry overwritten, at size-2 for a header and size-1 for a footer.
	 */
	public void appendViewFinally(View view)
	{
		try
		{
			
			// At least two layouts must be registered here; with one, get(-1) throws, the outer
			// catch logs it and no log URL is requested.
			if(boolBothHeaderFooter&&(strBannerLevel!=null))
			{
				if(strBannerLevel.equals("header"))
				{
					int iHandleLaySize = SingleT.vHandleLayouts.size();
					int iIndex = iHandleLaySize-2;
					if(((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).getChildCount()<=0)
					{
						((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).addView(view);
						
						SingleT.vViews.add(view);
						SingleT.vClickURL.add(SingleT.strSingleTClickURL);
						SingleT.vLogURL.add(SingleT.strSingleTLogURL);
					}
					else if(((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).getChildCount()>0)
					{
						((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).removeAllViews();
						((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).addView(view);
						if((SingleT.vViews.size()-2)>=0)
						{
							SingleT.vViews.setElementAt(view,(SingleT.vViews.size()-2));
						}
						else
						{
							SingleT.vViews.setElementAt(view,(SingleT.vViews.size()-1));
						}
						if((SingleT.vClickURL.size()-2)>=0)
						{
							SingleT.vClickURL.setElementAt(SingleT.strSingleTClickURL,(SingleT.vClickURL.size()-2));
						}
						else
						{
							SingleT.vClickURL.setElementAt(SingleT.strSingleTClickURL,(SingleT.vClickURL.size()-1));
						}
						if((SingleT.vLogURL.size()-2)>=0)
						{
							SingleT.vLogURL.setElementAt(SingleT.strSingleTLogURL,(SingleT.vLogURL.size()-2));
						}
						else
						{
							SingleT.vLogURL.setElementAt(SingleT.strSingleTLogURL,(SingleT.vLogURL.size()-1));
						}
					}
				}
				if(strBannerLevel.equals("footer"))
				{
					int iHandleLaySize = SingleT.vHandleLayouts.size();
					int iIndex = iHandleLaySize-1;
					if(((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).getChildCount()<=0)
					{
						((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).addView(view);
						
						SingleT.vViews.add(view);
						SingleT.vClickURL.add(SingleT.strSingleTClickURL);
						SingleT.vLogURL.add(SingleT.strSingleTLogURL);
					}
					else if(((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).getChildCount()>0)
					{
						((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).removeAllViews();
						((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).addView(view);
						if((SingleT.vViews.size()-1)>=0)
						{
							SingleT.vViews.setElementAt(view,(SingleT.vViews.size()-1));
						}
						else 
						{
							SingleT.vViews.add(view);
						}
						if((SingleT.vClickURL.size()-1)>=0)
						{
							SingleT.vClickURL.setElementAt(SingleT.strSingleTClickURL,(SingleT.vClickURL.size()-1));
						}
						else
						{
							SingleT.vClickURL.add(SingleT.strSingleTClickURL);
						}
						if((SingleT.vLogURL.size()-1)>=0)
						{
							SingleT.vLogURL.setElementAt(SingleT.strSingleTLogURL,(SingleT.vLogURL.size()-1));
						}
						else
						{
							SingleT.vLogURL.add(SingleT.strSingleTLogURL);
						}
					}
				}
			}
			
			// Header-only mode uses the last registered layout and the last vector entries, and
			// places nothing when no layout is registered.
			if(!boolBothHeaderFooter&&(strBannerLevel!=null))
			{
				if(strBannerLevel.equals("header"))
				{
					int iHandleLaySize = 0;
					int iIndex = 0;
					if(SingleT.vHandleLayouts.size()>0)
					{
						iHandleLaySize = SingleT.vHandleLayouts.size();
						iIndex = iHandleLaySize-1;
						if(((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).getChildCount()<=0)
						{
							((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).addView(view);
							
							SingleT.vViews.add(view);
							SingleT.vClickURL.add(SingleT.strSingleTClickURL);
							SingleT.vLogURL.add(SingleT.strSingleTLogURL);
						}
						else if(((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).getChildCount()>0)
						{
							((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).removeAllViews();
							((HandleLayout )SingleT.vHandleLayouts.get(iIndex)).addView(view);
							if((SingleT.vViews.size()-1)>=0)
							{
								SingleT.vViews.setElementAt(view,(SingleT.vViews.size()-1));
							}
							else
							{
								SingleT.vViews.add(view);
							}
							if((SingleT.vClickURL.size()-1)>=0)
							{
								SingleT.vClickURL.setElementAt(SingleT.strSingleTClickURL,(SingleT.vClickURL.size()-1));
							}
							else
							{
								SingleT.vClickURL.add(SingleT.strSingleTClickURL);
							}
							if((SingleT.vLogURL.size()-1)>=0)
							{
								SingleT.vLogURL.setElementAt(SingleT.strSingleTLogURL,(SingleT.vLogURL.size()-1));
							}
							else
							{
								SingleT.vLogURL.add(SingleT.strSingleTLogURL);
							}
						}
					}
				}
			}
			
			// The log URL is copied to a field, and from it to a local that the thread reads, so a
			// later call cannot overwrite it before the thread reads it.
			strCurrentLogURL = SingleT.strSingleTLogURL;
			final String strLogURLToHit = strCurrentLogURL;
			// Set on every call that gets this far, even when strBannerLevel is null and nothing
			// was placed.
			boolHeaderSaved = true;
			new Thread()
			{
				public void run()
				{
					try
					{
						if(serverComm==null)
						{
							serverComm = new ServerCommunication();
						}
						
						serverComm.openHttpConnectionForLogURL(strLogURLToHit);
					}
					catch(Exception e)
					{
						Log.i(TAG,"appendViewFinally(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
						Log.i(TAG,"appendViewFinally(),error = "+e.toString());
						e.printStackTrace();
					}
				}
			}.start();
		}
		catch(Exception e)
		{
			Log.i(TAG,"appendViewFinally(),EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG,"appendViewFinally(),error = "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true for every event, so the view consumes all touches; only ACTION_UP opens the
	 * browser.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		try
		{
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				int iIndex = 0;
				Context contextClicked;
				contextClicked = v.getContext();
				serverComm = new ServerCommunication();
				if(SingleT.vViews.size()>=1)
				{
					// Views are matched by identity, and the found index selects the click URL
					// recorded at the same position by appendViewFinally.
					for(int i=0;i<SingleT.vViews.size();i++)
					{
						if(SingleT.vViews.get(i)==v)
						{
							iIndex = i;
							break;
						}
					}
					
					// Concatenating with "" turns the stored Object into a String, so a null entry
					// becomes "null".
					String strCurrentClickURL = ""+SingleT.vClickURL.get(iIndex);
					
					Uri uri = Uri.parse(strCurrentClickURL);
					Intent intentLaunchBrowser = new Intent(Intent.ACTION_VIEW,uri);
					// Started from the tapped view's Context; a failure such as no app able to
					// open the URI is caught and logged below.
					contextClicked.startActivity(intentLaunchBrowser);
				}
			}
		}
		catch(Exception e)
		{
			Log.i(TAG,"ON-T, error = "+e.toString());
		}
		return true;
	}
}
