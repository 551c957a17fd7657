/*
 * Runs a background thread that reads cached banner rows from the local database, expires stale
 * cached files, and chooses which banner to show on splash screens and in header and footer slots.
 * The constructor opens the three tables and starts the thread. On each pass, run() sleeps, calls
 * checkForCacheDeletion, then calls accessDBForSplash while a splash banner is wanted, then calls
 * accessDB for the zones in HandleLayout.strZoneIDArr. A chosen banner is published through static
 * fields of SplashHandleActivity, SingleT and HandleLayout. Its row counter in ImagePathUrlTable
 * and its per-type total in TotalBannersTable are both decremented. The static fields here carry
 * state between passes: boolHeaderServed makes header and footer alternate, and iThreadWaitingTime
 * sets the length of the next sleep.
 */
package platform.sdk;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class ExploringDBForBanners implements Runnable{
	
	/**
	 * Runs this object's run() loop; it is started at the end of the constructor.
	 */
	private Thread thread;
	ImagePathUrlTable imgPathUrlTable;
	TimeTable timeTable;
	TotalBannersTable totalBannersTable;
	
	private static final String TAG = "EDBForB";
	private static final String TAG1 = "RU()";
	private static final String TAG2 = "C-F-C-D";
	private static final String TAG3 = "A-DB-F-S";
	private static final String TAG4 = "A-DB-F-S-I";
	private static final String TAG5 = "A-DB";
	
	/**
	 * Milliseconds run() sleeps before its next pass, taken in 500 ms steps, so 100 still costs
	 * one 500 ms sleep and 30000 costs 60 sleeps; 0 skips the sleep.
	 */
	public static int iThreadWaitingTime = 0;
	/**
	 * Wait in milliseconds used after a footer is served, or after a header when there is no
	 * footer zone.
	 */
	public static int iRefreshRate = 30000;
	/**
	 * True once accessDB has served the header, so its next call fills the footer slot and sets
	 * this back to false.
	 */
	static boolean boolHeaderServed = false;
	/**
	 * Loop condition of run(); setting it false ends the thread after the pass in progress.
	 */
	public static boolean boolKeepRunning = true;
	public static boolean boolStarted = false;
	/**
	 * Image path of the header just served; accessDB compares the footer pick against it and skips
	 * the counter and UI updates on a match.
	 */
	String strServedPath = "";
	
	/**
	 * Splash zone list being walked, either the start or the end array of SplashHandleActivity.
	 */
	String[] strZoneId;
	
	/**
	 * How many entries of strZoneId are still to try; the next index is length minus this, so with
	 * 3 entries the order is 0, 1, 2.
	 */
	int iNumSplashRequest = 0;
	
	/**
	 * Retry budget in milliseconds for splash lookups; every retry in run() adds 500 to
	 * iCounterForSplashHitTemp until the temp value reaches this.
	 */
	static int iCounterForSplashHit = 0;
	static int iCounterForSplashHitTemp = 0;
	
	/**
	 * Resets the shared statics, then opens the tables with HandleLayout.contextAppContext before
	 * the thread starts, because run() uses them right away.
	 */
	public ExploringDBForBanners(){
		iThreadWaitingTime = 0;
		boolHeaderServed = false;
		boolStarted = true;
		boolKeepRunning = true;
		imgPathUrlTable = new ImagePathUrlTable(HandleLayout.contextAppContext);
		imgPathUrlTable.open();
		timeTable = new TimeTable(HandleLayout.contextAppContext);
		timeTable.open();
		totalBannersTable = new TotalBannersTable(HandleLayout.contextAppContext);
		totalBannersTable.open();
		
		thread = new Thread(this);
	    thread.start();
	}

	@Override
	public void run() {
		// Each pass does a sleep, a cache check, a splash lookup if one is wanted, and a header or
		// footer lookup.
		while(boolKeepRunning){
			try{
				// After the sleep the wait falls back to 500 ms; only accessDB and the footer
				// branch below choose longer or shorter waits for the next pass.
				for(int i=0; i<iThreadWaitingTime; i+=500){
					Thread.sleep(500);
				}
				iThreadWaitingTime = 500;
			}catch(Exception e){
			}
			
			// Runs on every pass; it returns quickly until the TimeTable timeout has elapsed.
			checkForCacheDeletion();
			
			if(SplashHandleActivity.boolLookingForSplash == true){
				
				accessDBForSplash(); //calling this method forcefully again and again until a banner is found for splash

				boolean boolRepeatCalling = false;
				// An empty path means no splash banner was found, so lookups repeat every 500 ms
				// until the budget runs out; a budget of 2000 gives up to 4 retries.
				if(SplashHandleActivity.strSingleTBannerPath.equalsIgnoreCase("")){
					boolRepeatCalling = true;
					try{
						while(boolRepeatCalling){
							if(iCounterForSplashHitTemp < iCounterForSplashHit){
								iCounterForSplashHitTemp += 500;
								Log.i(TAG, "iCounterForSplashHitTemp = " + iCounterForSplashHitTemp);
								Thread.sleep(500);
								accessDBForSplash(); //calling again
								
								if(!SplashHandleActivity.strSingleTBannerPath.equalsIgnoreCase("")){
									boolRepeatCalling = false;
									iCounterForSplashHitTemp = 0;
								}
							}
							else{
								boolRepeatCalling = false;
							}
						}
						
					}catch(Exception e){
						Log.i(TAG, TAG1 + " Error while calling accessDBForSplash() again");
						Log.i(TAG, TAG1 + " Error = " + e);
						e.printStackTrace();
					}
				}
				else{
					// A hit on the first try resets the retry counter for the next splash.
					iCounterForSplashHitTemp = 0;
				}
				
			}
			
			// Index 0 holds the header zone and index 1 the footer zone; the header is requested
			// first, and the footer only after HandleLayout.boolHeaderSaved becomes true.
			if(HandleLayout.strZoneIDArr[0] != null){
				if((HandleLayout.strZoneIDArr[0].equals("") == false) && (boolHeaderServed == false)){
					// Clears the flag so the footer branch waits until it is set again, and clears
					// strServedPath so any header pick is counted.
					HandleLayout.boolHeaderSaved = false;
					strServedPath = "";
					accessDB(HandleLayout.strZoneIDArr[0]);
				}
				
				else if((HandleLayout.strZoneIDArr[1].equals("") == false) && (HandleLayout.boolHeaderSaved == true)){
					// Clears the flag before the footer lookup, so a failed lookup must set it
					// again to get another footer attempt.
					HandleLayout.boolHeaderSaved = false;
					accessDB(HandleLayout.strZoneIDArr[1]);
				}
				else if((HandleLayout.strZoneIDArr[1].equals("")) && (HandleLayout.boolHeaderSaved == true)){
					// With no footer zone, a served header means a full refresh wait, and clearing
					// boolHeaderServed makes the next request a header again.
					if(boolHeaderServed == true){
						iThreadWaitingTime = iRefreshRate;
					}
					boolHeaderServed = false;
				}
			}
		}
	}
	
	/**
	 * TimeTable is read through its first row: column 0 is the id, 1 the timeout, 2 the start time
	 * and 3 the occupied bytes. Once the timeout has elapsed, cached files whose counter is spent
	 * are removed and their sizes are subtracted from the occupied total.
	 */
	public void checkForCacheDeletion(){
		Cursor cTimeTab = null;
		if(timeTable == null){
			timeTable = new TimeTable(HandleLayout.contextAppContext);
			timeTable.open();
		}
		if(timeTable != null){
			cTimeTab = timeTable.fetchAllPathEntries();
		}
		
		int iNumRowsTimeTable = 0;
		if(cTimeTab != null){
			iNumRowsTimeTable = cTimeTab.getCount();
		}
		if(iNumRowsTimeTable <= 0){
			try{
				long lCurrentTime = System.currentTimeMillis();
				// An empty table is seeded with one row: the creative timeout, the current time
				// and zero occupied bytes.
				timeTable.createPathEntry(MemoryCommunication.lCreativeTimeout + "", lCurrentTime + "", "0");
				cTimeTab.close();
				cTimeTab = null;
			}catch(Exception e){
				Log.i(TAG, TAG1 + " error in createPathEntry() = " + e.toString());
			}

		}
		else if(iNumRowsTimeTable > 0){
			try{
				// Only the first row of TimeTable is used.
				cTimeTab.moveToNext();
				long lCurrentTime = System.currentTimeMillis();
				long lTimeSpecifiedByUser = Long.parseLong(cTimeTab.getString(1));
				long lCreatedTime = Long.parseLong(cTimeTab.getString(2));
				long lTimeDiffResult = lCurrentTime - lCreatedTime;
				// With a timeout of 3600000 and a start time T, the sweep runs once the current
				// time reaches T+3600000.
				if(lTimeDiffResult >= lTimeSpecifiedByUser){ //time to check for memory cache deletion
					
					Cursor cImagePathUrlTable = imgPathUrlTable.fetchAllPathEntries();
					
					int iNumRows = cImagePathUrlTable.getCount();
					
					int iTemp = 0;
					// Rows whose refreshed time (column 4) is older than this are up for deletion;
					// rows older only than the banner-timeout threshold have their counter zeroed.
					long lTimeCheckForDeletion = lCurrentTime - lTimeSpecifiedByUser;
					long lBannerTimeoutCheck = lCurrentTime - MemoryCommunication.lBannerTimeout;
					long lTotalSizeToBeRemoved = 0;
					for(; iTemp<iNumRows; iTemp++){
						cImagePathUrlTable.moveToNext();
						long lRefreshedTime = Long.parseLong(cImagePathUrlTable.getString(4));
						
						// The deletion check comes first. With now=1000, timeout=300 and banner
						// timeout=100, the thresholds are 700 and 900: a row refreshed at 600 is
						// deleted, and one refreshed at 800 is zeroed.
						if(lTimeCheckForDeletion > lRefreshedTime){
							
							//check if the particular banner has not been used by the counter
							String strId = cImagePathUrlTable.getString(0);
							int iCounter = Integer.parseInt(cImagePathUrlTable.getString(1));
							String strPathTemp = cImagePathUrlTable.getString(3);
							String strSizeInBytes = cImagePathUrlTable.getString(5);
							// Only rows with no serves left are removed; if the file is already
							// missing, the row stays and its size is not subtracted.
							if (iCounter <= 0){
								int iSize = Integer.parseInt(strSizeInBytes);
								File fileTemp = new File(strPathTemp);
								if (fileTemp.exists()){
									fileTemp.delete();
									imgPathUrlTable.deleteEntry(Long.parseLong(strId));
									lTotalSizeToBeRemoved += iSize;
									
								}
							}
							strId = null;
							strPathTemp = null;
						}
						else if(lBannerTimeoutCheck > lRefreshedTime){ //to set that particular banner to be inactive
							
							String strId = cImagePathUrlTable.getString(0);
							int iCounter = Integer.parseInt(cImagePathUrlTable.getString(1));
							if(iCounter > 0){
								imgPathUrlTable.updateBannerCounter(Integer.parseInt(strId),"0");
							}
						}
					}
					
					// Reached when the loop has visited every row; an exception inside the loop
					// goes to the catch block, so the occupied total is left unchanged.
					if(iTemp == iNumRows){
						long lCurrentlyOccupiedMemory = Long.parseLong(cTimeTab.getString(3));
						long lNewMemoryTobeUpdated = lCurrentlyOccupiedMemory - lTotalSizeToBeRemoved;
						// New occupied bytes equal stored bytes minus freed bytes, for example
						// 5000 - 1200 = 3800.
						timeTable.updateMemoryOccupied(Integer.parseInt(cTimeTab.getString(0)), lNewMemoryTobeUpdated + "");
					}

					cImagePathUrlTable.close();
					cImagePathUrlTable = null;
				}
				
				// The TimeTable cursor is closed whether or not a sweep ran.
				cTimeTab.close();
				cTimeTab = null;
			}catch(Exception e){
				Log.i(TAG, TAG2 + ", EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
				Log.i(TAG, TAG2 + ", EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
				Log.i(TAG, TAG2 + ", error = " + e.toString());				
			}
		}
	}
	
	/**
	 * Each call tries one splash zone taken from the start or end list. Zone "interstitial" keeps
	 * rows with a height (column 6) from 160 to 400, and zone "video" keeps rows whose type
	 * (column 9) is "video"; any other zone collects nothing. From the kept rows with a counter
	 * above zero, the least recently served one is chosen and published to SplashHandleActivity.
	 * If none qualifies, the next zone is tried, and the last zone goes to accessDBForSimpleImage.
	 */
	public void accessDBForSplash(){
		String strTempZoneID = "";
		try{
			// A new list is loaded only when no zones are pending, so a walk already in progress
			// continues across calls.
			if((SplashHandleActivity.boolSplashEnd == false) && (iNumSplashRequest == 0)){//start splash
				iNumSplashRequest = SplashHandleActivity.strBannerTypeStartArr.length;
				strZoneId = SplashHandleActivity.strBannerTypeStartArr;
			}
			else if((SplashHandleActivity.boolSplashEnd == true) && (iNumSplashRequest == 0)){//end splash
				iNumSplashRequest = SplashHandleActivity.strBannerTypeEndArr.length;
				strZoneId = SplashHandleActivity.strBannerTypeEndArr;
			}
			
			if(iNumSplashRequest > 0){
				// With 3 zones and 3 pending, index 0 is taken and 2 remain.
				strTempZoneID = strZoneId[strZoneId.length - iNumSplashRequest];
				--iNumSplashRequest;
			}
			
			Cursor cImagePathUrlTable = imgPathUrlTable.fetchAllPathEntries();
			
			Vector vIds = new Vector();
			Vector vCounter = new Vector();
			Vector vHeights = new Vector();
			Vector vImagePaths = new Vector();
			Vector vClickURL = new Vector();
			Vector vLogURL = new Vector();
			Vector vCreatedTime = new Vector();
			Vector vBannerId = new Vector();
			Vector vZoneId = new Vector();
			
			int iNumRowsPathURLTable = cImagePathUrlTable.getCount();
			
			for(int i=0; i<iNumRowsPathURLTable; i++){
				
				cImagePathUrlTable.moveToNext();
				
				if(strTempZoneID.equalsIgnoreCase("interstitial")){
					 
					int iHeight = Integer.parseInt(cImagePathUrlTable.getString(6));

					if((iHeight >= 160) && (iHeight <= 400)){
						vIds.add(cImagePathUrlTable.getString(0));
						vCounter.add(cImagePathUrlTable.getString(1));
						vImagePaths.add(cImagePathUrlTable.getString(3));
						vCreatedTime.add(cImagePathUrlTable.getString(4));
						vHeights.add(cImagePathUrlTable.getString(6));
						vClickURL.add(cImagePathUrlTable.getString(7));
						vLogURL.add(cImagePathUrlTable.getString(8));
						
						vBannerId.add(cImagePathUrlTable.getString(10));
						vZoneId.add(cImagePathUrlTable.getString(11));
					}
				}
				else if(strTempZoneID.equalsIgnoreCase("video")){
					
					String strTypeBanner = cImagePathUrlTable.getString(9);
					if(strTypeBanner.equalsIgnoreCase("video")){
						vIds.add(cImagePathUrlTable.getString(0));
						vCounter.add(cImagePathUrlTable.getString(1));
						vImagePaths.add(cImagePathUrlTable.getString(3));
						vCreatedTime.add(cImagePathUrlTable.getString(4));
						vHeights.add(cImagePathUrlTable.getString(6));
						vClickURL.add(cImagePathUrlTable.getString(7));
						vLogURL.add(cImagePathUrlTable.getString(8));
						
						vBannerId.add(cImagePathUrlTable.getString(10));
						vZoneId.add(cImagePathUrlTable.getString(11));
					}
				}
			}//end for loop
			
			
			// The vectors are parallel, so index k in each one describes the same row.
			if(vHeights.size()>0){
				
				long[] lRefreshedTime = new long[vHeights.size()];
				int[] iIndexForGreaterCounter = new int[vHeights.size()];
				int iNumBannerWithGreaterCounter = 0;
				// Rows with serves left are packed to the front of both arrays, and
				// iIndexForGreaterCounter maps them back to vector indexes; counters [0,3,1] give
				// count 2 and indexes [1,2].
				for(int jj=0; jj<lRefreshedTime.length; jj++){
					int iCounter = Integer.parseInt(vCounter.get(jj) + "");
					if(iCounter > 0){
						lRefreshedTime[iNumBannerWithGreaterCounter] = Long.parseLong(vCreatedTime.elementAt(jj) + "");
						iIndexForGreaterCounter[iNumBannerWithGreaterCounter] = jj;
						iNumBannerWithGreaterCounter++;
					}
				}
				
				if(iNumBannerWithGreaterCounter > 0){
				
					int iRequiredBanner;
					int n = -1;
					
					//pick the banner that was served least recently
					for(int m=0; m<iNumBannerWithGreaterCounter; m++){
						if(m==0){
							n = 0;
						}
						if(iNumBannerWithGreaterCounter == 1){
							break;
						}
						else if(((m + 1) < iNumBannerWithGreaterCounter) && (lRefreshedTime[n] >= lRefreshedTime[m+1])){
							n = m + 1;
						}
					}
					
					// These clamps keep n between 0 and count-1 before it is mapped back.
					if(n == iNumBannerWithGreaterCounter){
						n = iNumBannerWithGreaterCounter - 1;
					}
					if(n < 0)
						n = 0;
					iRequiredBanner = iIndexForGreaterCounter[n];
					
						//decreasing counter
						imgPathUrlTable.updateBannerCounter(Integer.parseInt(vIds.get(iRequiredBanner) + ""), 
								(Integer.parseInt(vCounter.get(iRequiredBanner) + "") - 1) + "");
						
						//updating time
						long lTempCreatedTime = System.currentTimeMillis();
						// Stamping the current time puts this banner last in the rotation, so the
						// next call prefers another candidate.
						imgPathUrlTable.updateCreatedTime(Integer.parseInt(vIds.get(iRequiredBanner) + ""), lTempCreatedTime + "");
										
						//updating counter in TotalBannersTable
						Cursor cTotalBannerTable = totalBannersTable.fetchAllPathEntries();
		
						int iTotalBanners;
						int iNumRowsTotalbannerTable = cTotalBannerTable.getCount();
						// The first row holds per-type totals: column 1 for video and column 2 for
						// interstitial, and the same number names the column to update. A total is
						// decremented only when it is above zero, so it never goes below zero.
						if(iNumRowsTotalbannerTable > 0){
							cTotalBannerTable.moveToNext();
							
							iTotalBanners = 0;
							if(strTempZoneID.equalsIgnoreCase("video")){
								iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(1));
								if(iTotalBanners > 0){
									totalBannersTable.updateNumberOfBanners(1, (iTotalBanners - 1) + "");
									iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(1));
								}
							}
							else if(strTempZoneID.equalsIgnoreCase("interstitial")){
								iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(2));
								if(iTotalBanners > 0){
									totalBannersTable.updateNumberOfBanners(2, (iTotalBanners - 1) + "");
									iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(2));
								}
							}
						}
					
						SplashHandleActivity.strSingleTClickURL = vClickURL.get(iRequiredBanner) + "";
						SplashHandleActivity.strSingleTLogURL = vLogURL.get(iRequiredBanner) + "";
						SplashHandleActivity.strSingleTBannerPath = "file://" + vImagePaths.get(iRequiredBanner);
						SplashHandleActivity.strBannerId = vBannerId.get(iRequiredBanner) + "";
						SplashHandleActivity.strZoneId = vZoneId.get(iRequiredBanner) + "";
						
						cTotalBannerTable.close();
						cTotalBannerTable = null;
						
						if(strTempZoneID.equalsIgnoreCase("interstitial")){
							SplashHandleActivity.strBannerFound = "interstitial";
						}
						else if(strTempZoneID.equalsIgnoreCase("video")){
							SplashHandleActivity.strBannerFound = "video";
						}
				}
				else{
					// Candidates exist but all counters are spent, so the outputs are cleared and
					// the fallback below runs.
					SplashHandleActivity.strSingleTBannerPath = "";
					SplashHandleActivity.strSingleTClickURL = "";
					SplashHandleActivity.strSingleTLogURL = "";
				}
			}
			else{
				SplashHandleActivity.strSingleTBannerPath = "";
				SplashHandleActivity.strSingleTClickURL = "";
				SplashHandleActivity.strSingleTLogURL = "";
			}
			
			cImagePathUrlTable.close();
			cImagePathUrlTable = null;
			// Fallback chain: with [interstitial, video, image], a miss on interstitial leaves 2
			// pending and recurses to video. A miss there leaves 1 pending, so "image" is taken
			// and handed to accessDBForSimpleImage.
			if(SplashHandleActivity.strSingleTBannerPath.equals("")){
				if(iNumSplashRequest > 1){
					accessDBForSplash();
				}
				else if(iNumSplashRequest == 1){
					strTempZoneID = strZoneId[strZoneId.length - iNumSplashRequest];
					--iNumSplashRequest;
					iNumSplashRequest = 0;
					accessDBForSimpleImage(strTempZoneID);
				}
				else{
					// With no zones left, the search is ended only once the retry budget is used
					// up, so run() keeps calling until then; a budget of 0 ends it at once.
					iNumSplashRequest = 0;
					SplashHandleActivity.strBannerFound = "";
					if(iCounterForSplashHitTemp == iCounterForSplashHit){
						SplashHandleActivity.boolLookingForSplash = false;
					}
				}
			}
			else{
				// A hit ends the walk and stops run() from looking for a splash.
				iNumSplashRequest = 0;
				SplashHandleActivity.boolLookingForSplash = false;
			}
			
		}catch(Exception e){
			Log.i(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, TAG3 + ", error:" + e.toString());
		}
	
	}
	
	/**
	 * Fallback for splash screens. Only "image" collects rows, those with a height from 10 to 100,
	 * and the pick uses the same least-recently-served rule. It publishes to SplashHandleActivity
	 * with strBannerFound set to "image", decrements TotalBannersTable column 3, and clears
	 * boolLookingForSplash on every path that does not throw.
	 */
	public void accessDBForSimpleImage(String szBanner){

		try{
			Cursor cImagePathTableTemp = imgPathUrlTable.fetchAllPathEntries();
			
			Vector vIds = new Vector();
			Vector vCounter = new Vector();
			Vector vHeights = new Vector();
			Vector vImagePaths = new Vector();
			Vector vClickURL = new Vector();
			Vector vLogURL = new Vector();
			Vector vCreatedTime = new Vector();
			
			int iNumRowsTimeTable = cImagePathTableTemp.getCount();
			for(int i=0; i<iNumRowsTimeTable; i++){
				cImagePathTableTemp.moveToNext();
				
				if(szBanner.equalsIgnoreCase("image")){
					int iHeight = Integer.parseInt(cImagePathTableTemp.getString(6));
					if((iHeight >= 10) && (iHeight <= 100)){
						vIds.add(cImagePathTableTemp.getString(0));
						vCounter.add(cImagePathTableTemp.getString(1));
						vImagePaths.add(cImagePathTableTemp.getString(3));
						vCreatedTime.add(cImagePathTableTemp.getString(4));
						vHeights.add(cImagePathTableTemp.getString(6));
						vClickURL.add(cImagePathTableTemp.getString(7));
						vLogURL.add(cImagePathTableTemp.getString(8));
					}
				}
				
			}//end for loop
			
			// With no rows in range, or none with serves left, the branches below clear all
			// outputs and stop the splash search.
			if(vHeights.size()>0){
				
				long[] lRefreshedTime = new long[vHeights.size()];
				int[] iIndexForGreaterCounter = new int[vHeights.size()];
				int iNumBannerWithGreaterCounter = 0;
				for(int jj=0; jj<lRefreshedTime.length; jj++){
					int iCounter = Integer.parseInt(vCounter.get(jj) + "");
					if(iCounter > 0){
						lRefreshedTime[iNumBannerWithGreaterCounter] = Long.parseLong(vCreatedTime.elementAt(jj) + "");
						iIndexForGreaterCounter[iNumBannerWithGreaterCounter] = jj;
						iNumBannerWithGreaterCounter++;
					}
				}
				if(iNumBannerWithGreaterCounter > 0){
				
					int iRequiredBanner;
					int n = -1;
					
					//pick the banner that was served least recently
					for(int m=0; m<iNumBannerWithGreaterCounter; m++){
						if(m==0){
							n = 0;
						}
						
						if(iNumBannerWithGreaterCounter == 1){
							break;
						}
						else if(((m + 1) < iNumBannerWithGreaterCounter) && (lRefreshedTime[n] >= lRefreshedTime[m+1])){
							n = m + 1;
						}
					}
					
					if(n == iNumBannerWithGreaterCounter){
						n = iNumBannerWithGreaterCounter - 1;
					}
					if(n < 0)
						n = 0;
					iRequiredBanner = iIndexForGreaterCounter[n];
								
					SplashHandleActivity.strSingleTBannerPath = vImagePaths.get(iRequiredBanner) + "";
					SplashHandleActivity.strSingleTClickURL = vClickURL.get(iRequiredBanner) + "";
					SplashHandleActivity.strSingleTLogURL = vLogURL.get(iRequiredBanner) + "";
					
					SplashHandleActivity.strBannerFound = "image";
					
					//decreasing counter
					imgPathUrlTable.updateBannerCounter(Integer.parseInt(vIds.get(iRequiredBanner) + ""), 
							(Integer.parseInt(vCounter.get(iRequiredBanner) + "") - 1) + "");
					
					//updating time
					long lTempCreatedTime = System.currentTimeMillis();
					imgPathUrlTable.updateCreatedTime(Integer.parseInt(vIds.get(iRequiredBanner) + ""), lTempCreatedTime + "");
									
					//updating counter in TotalBannersTable
					Cursor cTotalBannerTable = totalBannersTable.fetchAllPathEntries();
					int iTotalBanners;
					int iNumRowsTotalbannerTable = cTotalBannerTable.getCount();
					if(iNumRowsTotalbannerTable > 0){
						cTotalBannerTable.moveToNext();
						
						iTotalBanners = 0;
						if(szBanner.equalsIgnoreCase("image")){
							iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(3));
							if(iTotalBanners > 0){
								totalBannersTable.updateNumberOfBanners(3, (iTotalBanners - 1) + "");
								iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(3));
							}
						}
					}
					
					cTotalBannerTable.close();
					cTotalBannerTable = null;
					// Stops run() from looking for a splash once an image is published.
					SplashHandleActivity.boolLookingForSplash = false;
				}
				else{
					SplashHandleActivity.strBannerFound = "";
					SplashHandleActivity.boolLookingForSplash = false;
					SplashHandleActivity.strSingleTBannerPath = "";
					SplashHandleActivity.strSingleTClickURL = "";
					SplashHandleActivity.strSingleTLogURL = "";
				}
			}
			else{
				SplashHandleActivity.strBannerFound = "";
				SplashHandleActivity.boolLookingForSplash = false;
				SplashHandleActivity.strSingleTBannerPath = "";
				SplashHandleActivity.strSingleTClickURL = "";
				SplashHandleActivity.strSingleTLogURL = "";
			}
			
			cImagePathTableTemp.close();
			cImagePathTableTemp = null;
			
		}catch(Exception e){
			Log.i(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, TAG4 + ", error:" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the banner for the header or footer slot. Zone "image" keeps rows with a height from
	 * 10 to 100, and zone "text" keeps rows of type "txt"; other zones collect nothing. The pick
	 * is written to SingleT, and calls alternate between header and footer through
	 * boolHeaderServed, which also sets how long run() sleeps next.
	 */
	public void accessDB(String szBanner){

		try{
			Cursor cImagePathTableTemp = imgPathUrlTable.fetchAllPathEntries();
			
			Vector vIds = new Vector();
			Vector vCounter = new Vector();
			Vector vHeights = new Vector();
			Vector vImagePaths = new Vector();
			Vector vClickURL = new Vector();
			Vector vLogURL = new Vector();
			Vector vCreatedTime = new Vector();
			
			int iNumRowsImagePathTable = cImagePathTableTemp.getCount();
			for(int i=0; i<iNumRowsImagePathTable; i++){
				cImagePathTableTemp.moveToNext();
				
				if(szBanner.equalsIgnoreCase("image")){
					Log.i(TAG, "accessDB(), banner = image");
					int iHeight = Integer.parseInt(cImagePathTableTemp.getString(6));
					if((iHeight >= 10) && (iHeight <= 100)){
						vIds.add(cImagePathTableTemp.getString(0));
						vCounter.add(cImagePathTableTemp.getString(1));
						vImagePaths.add(cImagePathTableTemp.getString(3));
						vCreatedTime.add(cImagePathTableTemp.getString(4));
						vHeights.add(cImagePathTableTemp.getString(6));
						vClickURL.add(cImagePathTableTemp.getString(7));
						vLogURL.add(cImagePathTableTemp.getString(8));
					}
				}
				else if(szBanner.equalsIgnoreCase("text")){
					int iHeight = Integer.parseInt(cImagePathTableTemp.getString(6));
					String strTypeBanner = cImagePathTableTemp.getString(9);
					if(strTypeBanner.equalsIgnoreCase("txt")){
						vIds.add(cImagePathTableTemp.getString(0));
						vCounter.add(cImagePathTableTemp.getString(1));
						vImagePaths.add(cImagePathTableTemp.getString(3));
						vCreatedTime.add(cImagePathTableTemp.getString(4));
						vHeights.add(cImagePathTableTemp.getString(6));
						vClickURL.add(cImagePathTableTemp.getString(7));
						vLogURL.add(cImagePathTableTemp.getString(8));
					}
				}
			}//end for loop
			
			// No row matched the zone, so the else branch only shortens the next wait.
			if(vHeights.size()>0){
				Log.i(TAG, "accessDB(),vImagePaths.size = " + vImagePaths.size());
				
				long[] lRefreshedTime = new long[vHeights.size()];
				int[] iIndexForGreaterCounter = new int[vHeights.size()];
				int iNumBannerWithGreaterCounter = 0;
				for(int jj=0; jj<lRefreshedTime.length; jj++){
					int iCounter = Integer.parseInt(vCounter.get(jj) + "");
					if(iCounter > 0){
						lRefreshedTime[iNumBannerWithGreaterCounter] = Long.parseLong(vCreatedTime.elementAt(jj) + "");
						iIndexForGreaterCounter[iNumBannerWithGreaterCounter] = jj;
						iNumBannerWithGreaterCounter++;
					}
				}
				if(iNumBannerWithGreaterCounter > 0){
				
					int iRequiredBanner;
					int n = -1;
					
					//pick the banner that was served least recently
					for(int m=0; m<iNumBannerWithGreaterCounter; m++){
						if(m==0){
							n = 0;
						}
						
						if(iNumBannerWithGreaterCounter == 1){
							break;
						}
						else if(((m + 1) < iNumBannerWithGreaterCounter) && (lRefreshedTime[n] >= lRefreshedTime[m+1])){
							n = m + 1;
						}
					}
					// Clamps n between 0 and count-1, as in the splash lookup.
					if(n == iNumBannerWithGreaterCounter){
						n = iNumBannerWithGreaterCounter - 1;
					}
					if(n < 0)
						n = 0;
					iRequiredBanner = iIndexForGreaterCounter[n];
					SingleT.strSingleTImagePath = vImagePaths.get(iRequiredBanner) + "";
					// When the footer pick is the header's image, counters, the click and log URLs
					// and the UI flag stay as they are, but the slot still switches to footer.
					if(!SingleT.strSingleTImagePath.equalsIgnoreCase(strServedPath)){
						
						//decreasing counter
						imgPathUrlTable.updateBannerCounter(Integer.parseInt(vIds.get(iRequiredBanner) + ""), 
								(Integer.parseInt(vCounter.get(iRequiredBanner) + "") - 1) + "");
						
						//updating time
						long lTempCreatedTime = System.currentTimeMillis();
						imgPathUrlTable.updateCreatedTime(Integer.parseInt(vIds.get(iRequiredBanner) + ""), lTempCreatedTime + "");
						
						SingleT.strSingleTClickURL = vClickURL.get(iRequiredBanner) + "";
						SingleT.strSingleTLogURL = vLogURL.get(iRequiredBanner) + "";
										
						//updating counter in TotalBannersTable
						Cursor cTotalBannerTable = totalBannersTable.fetchAllPathEntries();
						int iTotalBanners;
						int iNumRowsTotalbannerTable = cTotalBannerTable.getCount();
						// Column 3 counts images and column 4 counts text; each is decremented
						// only while above zero.
						if(iNumRowsTotalbannerTable > 0){
							cTotalBannerTable.moveToNext();
							
							iTotalBanners = 0;
							if(szBanner.equalsIgnoreCase("image")){
								iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(3));
								if(iTotalBanners > 0){
									totalBannersTable.updateNumberOfBanners(3, (iTotalBanners - 1) + "");
									iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(3));
								}
							}
							else if(szBanner.equalsIgnoreCase("text")){
								iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(4));
								if(iTotalBanners > 0){
									totalBannersTable.updateNumberOfBanners(4, (iTotalBanners - 1) + "");
									iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(4));
								}
							}
							else if(szBanner.equalsIgnoreCase("interstitial")){
								iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(2));
								if(iTotalBanners > 0){
									totalBannersTable.updateNumberOfBanners(2, (iTotalBanners - 1) + "");
									iTotalBanners = Integer.parseInt(cTotalBannerTable.getString(2));
								}
							}
							
						}
	
						cTotalBannerTable.close();
						cTotalBannerTable = null;
						// Tells HandleLayout that SingleT holds a new banner to draw.
						HandleLayout.boolCallUpdateUIMethod = true;
					}
					// A header serve records its path for the footer comparison; a footer serve
					// resets the cycle.
					if(boolHeaderServed == false){
						strServedPath = SingleT.strSingleTImagePath;
						HandleLayout.strBannerLevel = "header";
						boolHeaderServed = true;
					}
					else{
						HandleLayout.strBannerLevel = "footer";
						boolHeaderServed = false;
						// With the default refresh rate, 30000 ms means 60 half-second sleeps
						// before the next header.
						iThreadWaitingTime = iRefreshRate;
					}
				}
				else{
					if(boolHeaderServed == true){
						// A header with no footer candidate sets this flag, so run() retries the
						// footer on the next pass.
						HandleLayout.boolHeaderSaved = true;
					}
					// 100 ms still runs one 500 ms sleep in run(), so the lookup is retried soon.
					iThreadWaitingTime = 100;
				}
			}
			else{
				// No rows for this zone at all, so it is retried after a short wait.
				iThreadWaitingTime = 100;
			}
			
			cImagePathTableTemp.close();
			cImagePathTableTemp = null;
			
		}catch(Exception e){
			Log.i(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, TAG5 + ", error:" + e.toString());
			e.printStackTrace();
		}
		
		
	}
}
