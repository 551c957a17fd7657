package platform.sdk;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is used for communication with databases. Also it has core of 
 * caching as this handles all memory related computations.
 */
public class MemoryCommunication {

	/**
	 * timeTable instance declaration.
	 */
	TimeTable timeTable;
	
	/**
	 * imgPathUrlTable instance declaration.
	 */
	ImagePathUrlTable imgPathUrlTable;
	
	/**
	 * totalBannerTable instance declaration.
	 */
	TotalBannersTable totalBannerTable;
	
	/**
	 * Max lifetime of a creative banner (in milliseconds)
	 */
	public static long lCreativeTimeout = 30L*24*60*60*1000; // in milliseconds (2,592,000,000)

	/**
	 * Max lifetime of a banner
	 */
	public static long lBannerTimeout = 24*60*60*1000; // in milliseconds (86,400,000)

	/**
	 * Max memory to be used
	 */
	public static long lMaxMemoryTobeUsed = 8*1024*1024; //Maximum bytes it can use

	/**
	 * Maximum number of video banners to store in memory.
	 */
	public static int iLimitVideoBanners = 5;

	/**
	 * Maximum number of Interstitial banners to store in memory.
	 */	
	public static int iLimitInterstitialBanners = 5;
	
	/**
	 * Maximum number of Image banners to store in memory.
	 */
	public static int iLimitImageBanners = 5;
	
	/**
	 * Maximum number of Text banners to store in memory.
	 */
	public static int iLimitTextBanners = 5;
	
	/** 
	 * Log tag
	 */
	final String TAG = "MC";

	/** 
	 * To account for errors corresponding to fetchImageFinally
	 */
	static boolean boolErrorOccured = false;
	
	/** 
	 * Boolean flag to check whether the banner should be stored in memory or not
	 */
	boolean boolShouldStoreBanner = false;
	
	/** 
	 * To get directory path (in which all the banners will be stored)
	 */
	public String getDirectoryPath(){
		String strPathTemp = "";
		try{
			File cacheDir = HandleLayout.contextAppContext.getFilesDir();
			strPathTemp = cacheDir.getAbsolutePath()+"";
			cacheDir = null;
		}
		catch (Exception e) {
			// On failure the empty string is returned, and fetchImage then builds the path as "/"
			// followed by the file name.
			Log.i(TAG, "getDirectoryPath(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "getDirectoryPath(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "getDirectoryPath(), error = "+e.toString());
		}
		return strPathTemp;
	}
	
	/**
	 * To check banners status for retrieving new data.
	 */
	public boolean checkBannersStatusForRetrievingNewData(){
		boolean boolNeedFetching = false;
		
		if(totalBannerTable==null){
			totalBannerTable = new TotalBannersTable(HandleLayout.contextAppContext);
		}
		
		totalBannerTable.open();
		
		Cursor cTotalBannerTable = totalBannerTable.fetchAllPathEntries();
		int iNumRowsTotalBannerTable = cTotalBannerTable.getCount();
		
		if(iNumRowsTotalBannerTable<=0){
			//means no banner entry in the table => fetch
			boolNeedFetching = true;
		}
		else{
			//read the stored banner counts and compare them with the limits
			cTotalBannerTable.moveToNext();
			// The totals table keeps one row with counts stored as strings: column 1 video, 2
			// interstitial, 3 image, 4 text. Only the first row is read.
			int iTotalVideoBanners = Integer.parseInt(cTotalBannerTable.getString(1));
			int iTotalInterstitialBanners = Integer.parseInt(cTotalBannerTable.getString(2));
			int iTotalImageBanners = Integer.parseInt(cTotalBannerTable.getString(3));
			int iTotalTextBanners = Integer.parseInt(cTotalBannerTable.getString(4));
			
			// Fetching is needed as soon as any single category is below its limit.
			if(iTotalVideoBanners<iLimitVideoBanners || iTotalInterstitialBanners<iLimitInterstitialBanners
			|| iTotalImageBanners<iLimitImageBanners || iTotalTextBanners<iLimitTextBanners){
				boolNeedFetching = true;
			}
		}
		
		cTotalBannerTable.close();
		cTotalBannerTable = null;
		
		return boolNeedFetching;
	}
	
	/**
	 * This method checks whether the image DB corresponding to the url 
	 * provided is available or not. If available or not it either fetches image or
	 * provides path for the image so as to render the image from memory.
	 * @param strURLToMatch
	 * @param strType
	 * @param strHeight
	 * @param strClickURL
	 * @param strLogURL
	 * @param strBannerId
	 * @param strZoneId
	 */
	@SuppressWarnings("unused")
	public void checkDBForImagePath(String strURLToMatch, 
			String strType, String strHeight, String  strClickURL, 
			String strLogURL, String  strBannerId, String  strZoneId){
	
		try{
			
			boolean boolUrlMatched = false;
			
			// The image path table is opened only when it is first created, whereas the totals
			// table is opened on every call.
			if(imgPathUrlTable==null){
				imgPathUrlTable = new ImagePathUrlTable(HandleLayout.contextAppContext);
				
				imgPathUrlTable.open();
			}
			
			// iTotalBanners
			int iNumRowsTotalbannerTable = 0;
			int iTotalVideoBanners = 0;
			int iTotalInterstitialBanners = 0;
			int iTotalImageBanners = 0;
			int iTotalTextBanners = 0;
			if(totalBannerTable==null){
				totalBannerTable = new TotalBannersTable(HandleLayout.contextAppContext);
			}
			totalBannerTable.open();
			Cursor cTotalBannerTable = totalBannerTable.fetchAllPathEntries();
			iNumRowsTotalbannerTable = cTotalBannerTable.getCount();
			
			Cursor cImagePathUrlTable = imgPathUrlTable.fetchAllPathEntries();
			int iNumRowsImagePathURLTab = cImagePathUrlTable.getCount();
			
			if(iNumRowsImagePathURLTab>0){
				if(iNumRowsTotalbannerTable>0){
					cTotalBannerTable.moveToNext();
					iTotalVideoBanners = Integer.parseInt(cTotalBannerTable.getString(1));
					iTotalInterstitialBanners = Integer.parseInt(cTotalBannerTable.getString(2));
					iTotalImageBanners = Integer.parseInt(cTotalBannerTable.getString(3));
					iTotalTextBanners = Integer.parseInt(cTotalBannerTable.getString(4));
				}
				
				String[] strArrUrls = new String[iNumRowsImagePathURLTab];
				String[] strArrPaths = new String[iNumRowsImagePathURLTab];
				String strId = "";
				
				for(int ii=0; ii<iNumRowsImagePathURLTab; ii++){
					cImagePathUrlTable.moveToNext();
					strId = cImagePathUrlTable.getString(0);
					String strCounter = cImagePathUrlTable.getString(1);
					String strUrlTemp = cImagePathUrlTable.getString(2);
					String strPathTemp = cImagePathUrlTable.getString(3);
					strArrUrls[ii] = strUrlTemp;
					strArrPaths[ii] = strPathTemp;
					
					if(strType.equalsIgnoreCase("txt")){
						if(strArrUrls[ii].equalsIgnoreCase(strURLToMatch)){
							boolUrlMatched = true;
							if(iTotalTextBanners<iLimitTextBanners){
								//there exists the path/URL in the DB and hence increment counter and reset time
								
								//Updating the banner counter
								imgPathUrlTable.updateBannerCounter(Integer.parseInt(strId), (Integer.parseInt(strCounter)+1)+"");
								//Updating the total number of banner counter
								updateTotalBanners("txt", strHeight);
							}
							break;
						}
					}
					else if(strType.equalsIgnoreCase("web")){
						if(strArrUrls[ii].equalsIgnoreCase(strURLToMatch)){
							int iBannerHeight = Integer.parseInt(strHeight);
							boolUrlMatched = true;
							// Web banners taller than 160 count as interstitial, and 160 or less
							// as image. updateTotalBanners uses the same split.
							if(iBannerHeight>160){
								if(iTotalInterstitialBanners<iLimitInterstitialBanners){
									
									//there exists the path/URL in the DB and hence increment counter and reset time
									
									//Updating the banner counter
									imgPathUrlTable.updateBannerCounter(Integer.parseInt(strId), (Integer.parseInt(strCounter)+1)+"");
									//Updating the total number of banner counter
									updateTotalBanners("web", strHeight);
								}
							}
							else if(iBannerHeight<=160){
								if(iTotalImageBanners<iLimitImageBanners){
									//there exists the path/URL in the DB and hence increment counter and reset time
									
									//Updating the banner counter
									imgPathUrlTable.updateBannerCounter(Integer.parseInt(strId), (Integer.parseInt(strCounter)+1)+"");
									//Updating the total number of banner counter
									updateTotalBanners("web", strHeight);
								}
							}
							break;
						}
					}
					else{
						if(strType.equalsIgnoreCase("video")){
							if(strArrUrls[ii].equalsIgnoreCase(strURLToMatch)){
								//there exists the path/URL in the DB and hence increment counter and 
								//reset time
								
								boolUrlMatched = true;
								if(iTotalVideoBanners<iLimitVideoBanners){
									
									
									//Updating the banner counter
									imgPathUrlTable.updateBannerCounter(Integer.parseInt(strId), (Integer.parseInt(strCounter)+1)+"");
									//Updating the total number of banner counter
									updateTotalBanners("video", strHeight);
								}
								
								break;
							}
						}
					}
				}
				
				// Only a URL not yet in the table is fetched. A cached URL is never downloaded
				// again, even when its category is full.
				if(!boolUrlMatched){
					
					fetchImage(strType, strURLToMatch, 
							strHeight, strClickURL, 
							strLogURL, strBannerId, strZoneId);
				}
				else{
					//matched so have to update time
					long lCurrentTime = System.currentTimeMillis();
					// strId still holds the matched row's id because the loop breaks on the match.
					// The created time is refreshed even when the category was at its limit and
					// the counter was not incremented.
					imgPathUrlTable.updateCreatedTime(Integer.parseInt(strId), lCurrentTime+"");
					
					cImagePathUrlTable.close();
					cImagePathUrlTable = null;
				}
			}
			else{
				fetchImage(strType, strURLToMatch, 
						strHeight, strClickURL, 
						strLogURL, strBannerId, strZoneId);
			}
			
			if(cImagePathUrlTable!=null){
				cImagePathUrlTable.close();
				cImagePathUrlTable = null;
			}
			
			cTotalBannerTable.close();
			cTotalBannerTable = null;
		}
		catch (Exception e) {
			Log.i(TAG, "checkDBForImagePath(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "checkDBForImagePath(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "checkDBForImagePath(), error = "+e.toString());
		}
	
		
	}
	
	/** 
	 * To update the total banners in Database. 
	 */
	public void updateTotalBanners(String strType, String strHeight){
		if(totalBannerTable==null){
			totalBannerTable = new TotalBannersTable(HandleLayout.contextAppContext);
		}
		totalBannerTable.open();
		Cursor cTotalBannerTable = totalBannerTable.fetchAllPathEntries();
		int iNumRowsTotalBannerTable = cTotalBannerTable.getCount();
		
		if(strType.equalsIgnoreCase("video")){
			if(iNumRowsTotalBannerTable>0){
				cTotalBannerTable.moveToNext();
				
				int iTotalVideo = Integer.parseInt(cTotalBannerTable.getString(1));
				if(iTotalVideo<iLimitVideoBanners){
					
					// The first argument is the column index in the totals row. Counts stop at the
					// limit, so a sixth video leaves the count at 5.
					totalBannerTable.updateNumberOfBanners(1, (iTotalVideo+1)+"");
				}
			}
			else{
				// With no totals row yet, a single row is created with 1 in the matching column
				// and 0 elsewhere.
				totalBannerTable.createPathEntry("1", "0", "0", "0");	
			}
		}
		else if(strType.equalsIgnoreCase("web")){
			if(iNumRowsTotalBannerTable>0){
				int iHeight = Integer.parseInt(strHeight);
				cTotalBannerTable.moveToNext();
				if(iHeight>160){

					int iTotalInterstitial = Integer.parseInt(cTotalBannerTable.getString(2));
					if(iTotalInterstitial<iLimitInterstitialBanners){
						
						totalBannerTable.updateNumberOfBanners(2, (iTotalInterstitial+1)+"");
					}
				}
				else{

					int iTotalImage = Integer.parseInt(cTotalBannerTable.getString(3));
					if(iTotalImage<iLimitImageBanners){
						
						totalBannerTable.updateNumberOfBanners(3, (iTotalImage+1)+"");
					}
				}
			}
			else{
				int iHeight = Integer.parseInt(strHeight);
				if(iHeight>160){
					totalBannerTable.createPathEntry("0", "1", "0", "0");
				}
				else{
					totalBannerTable.createPathEntry("0", "0", "1", "0");
				}
			}
		}
		else if(strType.equalsIgnoreCase("txt")){
			if(iNumRowsTotalBannerTable>0){
				cTotalBannerTable.moveToNext();

				int iTotalText = Integer.parseInt(cTotalBannerTable.getString(4));
				if(iTotalText<iLimitTextBanners){
					
					totalBannerTable.updateNumberOfBanners(4, (iTotalText+1)+"");
				}
			}
			else{
				totalBannerTable.createPathEntry("0", "0", "0", "1");	
			}
		}
		
		cTotalBannerTable.close();
		cTotalBannerTable = null;
		
	}

	/**
	 * To increase the memory occupied 
	 */
	public void increaseAlreadyOccupiedMemory(int iSizeNewImage){
		if(timeTable==null){
			timeTable = new TimeTable(HandleLayout.contextAppContext);
			timeTable.open();
		}
		
		try{
			
			Cursor cTimeTableTemp = timeTable.fetchAllPathEntries();
			int iNumRowsTimeTable = cTimeTableTemp.getCount();
			
			if(iNumRowsTimeTable>0){
				cTimeTableTemp.moveToNext();
				
				int iRowId = Integer.parseInt(cTimeTableTemp.getString(0));
				// Occupied memory is kept in column 3 of the first time-table row. With no row,
				// nothing is recorded.
				int iMemoryOccupiedAlready = Integer.parseInt(cTimeTableTemp.getString(3));
				
				String strMemoryTobeUpdated = (iMemoryOccupiedAlready+iSizeNewImage)+"";
				
				timeTable.updateMemoryOccupied(iRowId, strMemoryTobeUpdated);
			}
			
			cTimeTableTemp.close();
			cTimeTableTemp = null;
		}
		catch (Exception e) {
			Log.i(TAG, "updateMemoryOccupied(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "updateMemoryOccupied(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "updateMemoryOccupied(), error = "+e.toString());
		}
		
	}
	
	/**
	 * To decrease the memory occupied 
	 */
	public void decreaseAlreadyOccupiedMemory(int iSizeNewImage){
		if(timeTable==null){
			timeTable = new TimeTable(HandleLayout.contextAppContext);
			timeTable.open();
		}
		
		try{
			
			Cursor cTimeTableTemp = timeTable.fetchAllPathEntries();
			int iNumRowsTimeTable = cTimeTableTemp.getCount();
			
			if(iNumRowsTimeTable>0){
				cTimeTableTemp.moveToNext();
				
				int iRowId = Integer.parseInt(cTimeTableTemp.getString(0));
				int iMemoryOccupiedAlready = Integer.parseInt(cTimeTableTemp.getString(3));
				
				// This is the same update as the increase path but subtracts the evicted entry's
				// size.
				String strMemoryTobeUpdated = (iMemoryOccupiedAlready-iSizeNewImage)+"";
				
				timeTable.updateMemoryOccupied(iRowId, strMemoryTobeUpdated);
			}
			
			cTimeTableTemp.close();
			cTimeTableTemp = null;
		}
		catch (Exception e) {
			Log.i(TAG, "updateMemoryOccupied(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "updateMemoryOccupied(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "updateMemoryOccupied(), error = "+e.toString());
		}
		
	}
	
	/**
	 * To check the memory left to put images in it. In case the memory is exceeding this 
	 * function also deletes the other image/s which is/are not so frequently required.
	 * @param iImageSizeToBeStored
	 */
	public void checkMemoryLeft(int iImageSizeToBeStored){
		
		try{
			
			if(timeTable!=null){
				Cursor cTimeTableTemp = timeTable.fetchAllPathEntries();
				int iNumRowsTimeTable = cTimeTableTemp.getCount();
				
				if(iNumRowsTimeTable>0){
					
					cTimeTableTemp.moveToNext();
					long lMemoryOccupiedAlready = Long.parseLong(cTimeTableTemp.getString(3));
					
					long lMemoryRequired = iImageSizeToBeStored+lMemoryOccupiedAlready;
					
					// lMaxMemoryTobeUsed is 8*1024*1024 = 8,388,608 bytes. For example, 8,300,000
					// already used plus a 100,000-byte image gives 8,400,000, which starts
					// eviction.
					if(lMemoryRequired>lMaxMemoryTobeUsed){
						//not stored unless an eviction below makes room
						boolShouldStoreBanner = false;
						//check whether to delete any image or not
						Cursor c = imgPathUrlTable.fetchAllPathEntries();
						int iNumRowsPathUrlTable = c.getCount();
						
						if(iNumRowsPathUrlTable>0){
							
							int[] iTempArrIds = new int[iNumRowsPathUrlTable];
							int[] iTempArrImageCounter = new int[iNumRowsPathUrlTable];
							String[] strTempImagePath = new String[iNumRowsPathUrlTable];
							long[] lTempCreatedTime = new long[iNumRowsPathUrlTable];
							int[] iTempArrImageSizes = new int[iNumRowsPathUrlTable];
							
							for(int ii=0; ii<iNumRowsPathUrlTable; ii++){
								c.moveToNext();
								// Image path table columns: 0 id, 1 banner counter, 3 path, 4
								// created time, 5 size in bytes. Column 2, the URL, is not needed
								// for eviction.
								iTempArrIds[ii] = Integer.parseInt(c.getString(0));
								iTempArrImageCounter[ii] = Integer.parseInt(c.getString(1));
								strTempImagePath[ii] = c.getString(3);
								lTempCreatedTime[ii] = Long.parseLong(c.getString(4));
								iTempArrImageSizes[ii] = Integer.parseInt(c.getString(5));
							}
							
							//pick the first entry whose banner counter is zero or less
							
							int iLenArr = iTempArrImageCounter.length;
							int kk = -1;
							
							for(int jj=0; jj<iLenArr; jj++){
								// The eviction candidate is the first row in cursor order whose
								// counter is zero or less.
								if(iTempArrImageCounter[jj]<=0){
									kk = jj;
									break;
								}
							}
							
							if(kk!=-1){
								//find path of the selected entry
								String strDesiredPathTobeDeleted = strTempImagePath[kk];
								
								File fileTemp = new File(strDesiredPathTobeDeleted);
								if(fileTemp.exists()){
									//exists
									boolean boolResultTemp = fileTemp.delete();
									// When the delete fails, the entry stays in the table and
									// boolShouldStoreBanner stays false.
									if(boolResultTemp){
										
										fileTemp = null;
										imgPathUrlTable.deleteEntry(iTempArrIds[kk]);
										decreaseAlreadyOccupiedMemory(iTempArrImageSizes[kk]);
										cTimeTableTemp.close();
										cTimeTableTemp = null;
										// Each successful eviction recurses with the same size.
										// Entries are removed one at a time until the image fits,
										// which sets the flag to true, or until no entry with a
										// counter of zero or less remains, which leaves it false.
										// The time cursor is closed and nulled first, so the close
										// at the end of this call is skipped.
										checkMemoryLeft(iImageSizeToBeStored);
										
									}
								}
								else{
									//text banners are stored inline as html, not as files
									if(strDesiredPathTobeDeleted.contains("<html><body>")){
										
										fileTemp = null;
										imgPathUrlTable.deleteEntry(iTempArrIds[kk]);
										decreaseAlreadyOccupiedMemory(iTempArrImageSizes[kk]);
										cTimeTableTemp.close();
										cTimeTableTemp = null;
										checkMemoryLeft(iImageSizeToBeStored);
										
									}
								}
							}
							else{
								//nothing can be freed, so the banner is not stored
								boolShouldStoreBanner = false;
								
							}
						}
						c.close();
					}
					else{
						boolShouldStoreBanner = true;
					}
				}
				
				if(cTimeTableTemp!=null){
					cTimeTableTemp.close();
					cTimeTableTemp = null;
				}
			}
			
		}
		catch (Exception e) {
			Log.i(TAG, "checkMemoryLeft(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "checkMemoryLeft(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "checkMemoryLeft(), error = "+e.toString());
		}
		
	}
	
	/**
	 * To fetch image which has not been resided to the memory. After fetching the image, they are 
	 * put in the memory.
	 */
	@SuppressWarnings("unused")
	public void fetchImage(String strType, String strURLToHit, String strHeight, 
			String strClickURL, String strLogURL, String strBannerId, String strZoneId){
		
		String strImageName = "";
		String strVideoName = "";
		String strPath = "";
		
		try{
			
			strPath = getDirectoryPath();
			
			// Types other than txt, web and video match no branch, and nothing is fetched or
			// recorded.
			if(strType.equalsIgnoreCase("txt")){
				strPath = "<html><body>"+strURLToHit+"</body></html>";
				//add to database
				long lCurrentTime = System.currentTimeMillis();
				// For text banners the path column holds the inline html rather than a file path.
				// The size recorded is the text length, so a 42-character text counts as 42 bytes
				// of cache memory. The entry starts with counter "1".
				imgPathUrlTable.createPathEntry("1", strURLToHit, strPath, lCurrentTime+"", (strURLToHit.length())+"", strHeight, strClickURL, strLogURL, strType, strBannerId, strZoneId);
				//Update Total Banners
				updateTotalBanners("txt", strHeight);
				
				//Update Memory
				increaseAlreadyOccupiedMemory(strURLToHit.length());
			}
			else if(strType.equalsIgnoreCase("web")){
				// The file name is everything after the last "/", so ".../ads/b1.png" gives
				// "b1.png". Two URLs ending in the same name map to one file.
				int iIndex = strURLToHit.lastIndexOf("/");
				strImageName = strURLToHit.substring(iIndex+1);
				strPath += "/"+strImageName;
				
				long lMemoryLeft = checkMemoryLeft();
				
				// A web image is fetched only when more than 10 KiB (10,240 bytes) of the budget
				// remains. Otherwise the request is dropped and nothing is stored.
				if(lMemoryLeft>(10*1024)){
					fetchImageFinally(strType, strURLToHit, strPath, strHeight, strClickURL, strLogURL, strBannerId, strZoneId);
				}
			}
			else if(strType.equalsIgnoreCase("video")){
				int iIndex = strURLToHit.lastIndexOf("/");
				strVideoName = strURLToHit.substring(iIndex+1);
				strPath += "/"+strVideoName;
				
				long lMemoryLeft = checkMemoryLeft();
				
				// Video needs more than 100 KiB (102,400 bytes) left before it is downloaded.
				if(lMemoryLeft>(100*1024)){
					fetchImageFinally(strType, strURLToHit, strPath, strHeight, strClickURL, strLogURL, strBannerId, strZoneId);
					
				}
			}
		}
		catch (Exception e) {
			Log.i(TAG, "fetchImage(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "fetchImage(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "fetchImage(), error = "+e.toString());
		}
		
	}
	
	/**
	 * To check Memory Left
	 */
	public long checkMemoryLeft(){
		long lMemoryLeft = 0;
		
		try{
			Cursor cTimeTab = null;
			if(timeTable!=null){
					
				cTimeTab = timeTable.fetchAllPathEntries();
			}
			else if(timeTable==null){
				timeTable = new TimeTable(HandleLayout.contextAppContext);
				
				timeTable.open();
				
				cTimeTab = timeTable.fetchAllPathEntries();
			}
			int iNumRowsTimeTable = cTimeTab.getCount();
			if(iNumRowsTimeTable>0){
				cTimeTab.moveToNext();
				long lCurrentlyOccupiedMemory = Long.parseLong(cTimeTab.getString(3));
				lMemoryLeft = lMaxMemoryTobeUsed - lCurrentlyOccupiedMemory;
			}
			else{
				//Means memory is empty at the moment.
				lMemoryLeft = lMaxMemoryTobeUsed;
			}
			
			cTimeTab.close();
			cTimeTab = null;
		}
		catch (Exception e) {
			Log.i(TAG, "Error in checkMemoryLeft() for Fetch or Not");
			Log.i(TAG, "Error: "+e.toString());
		}
		
		// On any failure lMemoryLeft stays 0, which fails both fetch thresholds. When more is
		// occupied than the budget allows, the result is negative.
		return lMemoryLeft;
	}	
	
	/**
	 * To fetch the image from the url specified and write the image data to the 
	 * location specified in the app's files directory. It also creates an entry in the database (ImagePathUrl Table) which keeps the record 
	 * of URL and its corresponding path.
	 */
	public void fetchImageFinally(String strType, String szUrl, String szPath, String strHeight, 
			String strClickURL, String strLogURL, String strBannerId, String strZoneId){
		InputStream is = null;
		FileOutputStream fos = null;
		try{

			URL url = new URL(szUrl);
		    URLConnection ucon = url.openConnection();
		    
		    int iContentLen = ucon.getContentLength();
		    Log.i(TAG, "iContentLen = "+iContentLen);

		    is = ucon.getInputStream(); 
		    DataInputStream dis = new DataInputStream(is); 
		    
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    
		    byte[] byteArrTemp = null;
		    int iBytesRead = 0;
		    byteArrTemp = new byte[25000];
		    
		    // The whole response is buffered in memory, 25,000 bytes per read, before its size is
		    // checked against the budget.
		    while ((iBytesRead = dis.read(byteArrTemp, 0, 25000)) != -1) { 
		    	baos.write(byteArrTemp, 0, iBytesRead);
		    	
			    byteArrTemp = null;
				byteArrTemp = new byte[25000];
		    } 
		    
		    long lCurrentTime = System.currentTimeMillis();

		    /*
		     * Checking the occupied space, whether is overshooting
		     * the maximum limit or not.
		     */
		    if(baos.size()==iContentLen){
				// This call is what sets boolShouldStoreBanner. When the call is skipped, or
				// timeTable is null or has no row, the flag keeps whatever value an earlier call
				// left in this instance.
				checkMemoryLeft(baos.size());
			}

			if(boolShouldStoreBanner){
				//Write to file
				Log.i("MemoryCommunication", "boolShouldStoreBanner = "+boolShouldStoreBanner);
				
				// Only a download whose byte count equals the Content-Length header is written and
				// recorded. When the server sends no length, getContentLength() returns -1 and
				// nothing is stored.
				if(baos.size()==iContentLen){
					
					File file = null;
					if (strType.equals("video")) {
						int iIndex = szUrl.lastIndexOf("/");
					    String strVideoName = szUrl.substring(iIndex+1);
						Log.i("MemoryCommunication", "Creating fos");
						// openFileOutput writes into the app's files directory, the same one
						// getDirectoryPath() returns. So the file lands at szPath, which is the
						// path the table entry records.
						fos = HandleLayout.contextAppContext.openFileOutput(strVideoName, Context.MODE_PRIVATE);
						Log.i("MemoryCommunication", "Created fos");
						file = new File(szPath);
					} else {
						file = new File(szPath);
						fos = new FileOutputStream(file);
					}
	
					Log.i("MemoryCommunication", "Writing to fos");
					fos.write(baos.toByteArray());
					Log.i("MemoryCommunication", "Written to fos");
					baos.flush();
					fos.flush();
					fos.close();
					// fos is nulled after a successful close so the finally block does not close
					// it again.
					fos = null;
					
					//create entry in table
					imgPathUrlTable.createPathEntry("1", szUrl, szPath, lCurrentTime+"", iContentLen+"", strHeight, strClickURL, strLogURL, strType, strBannerId, strZoneId);
					
					//Update Total Banners
					
					if(strType.equals("web")) {
						//a non-numeric height aborts before the totals are updated
						Integer.parseInt(strHeight);
					}
					updateTotalBanners(strType, strHeight);
					//Update Memory
					
					increaseAlreadyOccupiedMemory(iContentLen);
				}
			}
			
			baos.close();
			baos = null;
		}
		catch (Exception e) {
			Log.i(TAG, "fetchImageFinally(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "fetchImageFinally(), EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
			Log.i(TAG, "fetchImageFinally(), error = "+e.toString());
			e.printStackTrace();
			// This static flag is shared by all instances. It is set on any failure here and is
			// not cleared in this class.
			boolErrorOccured = true;
		}
		finally {
			try{
				if(is != null)
					is.close();
				if(fos != null)
					fos.close();
			}
			catch (Exception e) {
				Log.i(TAG, "fetchImageFinally(), error(in finally) = "+e.toString());
			}
		}
	}
}
