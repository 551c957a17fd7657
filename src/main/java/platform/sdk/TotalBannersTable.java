/*
 * Keeps counts of video, interstitial, image and text banners, stored as text, in a one-table
 * SQLite database; updates go to the row whose id is 1. Unlike TimeTable, both the helper and the
 * database handle are static, so every instance shares one connection. Apart from closeDB, these
 * methods let exceptions reach the caller. deleteTable and Reset close the shared handle
 * afterwards, and the other methods reopen it through openDB.
 */
package platform.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.Blob;

public class TotalBannersTable {
	
	public static final String KEY_ID = "_id";
	public static final String KEY_VIDEO_BANNERS = "video_banners";
	public static final String KEY_INTERSTITIAL_BANNERS = "interstitial_banners";
	public static final String KEY_IMAGE_BANNERS = "image_banners";
	public static final String KEY_TEXT_BANNERS = "text_banners";
	public static final String KEY_ROWID = "_id";
	public static Blob b;
	
	private static final String TAG = "TBTab";
	
	/**
	 * Both are static; mDbHelper is set whenever sqliteDB is first opened, so the reopen branches
	 * below can use it without a null check.
	 */
	private static DatabaseHelper mDbHelper = null;
	private static SQLiteDatabase sqliteDB = null;

	private static final String DATABASE_NAME = "totalbanners_database";
	private static final String DATABASE_TABLE = "totalbanners";
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_CREATE =
		"create table totalbanners (_id integer primary key autoincrement, "
		+ "video_banners text not null, "
		+ "interstitial_banners text not null, "
		+ "image_banners text not null, "
		+ "text_banners text not null);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		}
	}	

	public TotalBannersTable(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	public TotalBannersTable open()throws SQLException 
	{

			
			if(sqliteDB==null)
			{
				if(mDbHelper == null)
					mDbHelper = new DatabaseHelper(mCtx);
				sqliteDB = mDbHelper.getWritableDatabase();
			}
			else if(!sqliteDB.isOpen())
			{
				sqliteDB = mDbHelper.getWritableDatabase();
			}
			
		return this;
	}
	
	/**
	 * onUpgrade only logs, so no rows are cleared; the shared handle is closed afterwards.
	 */
	public void Reset()
	{
		openDB();
		mDbHelper.onUpgrade(sqliteDB, 1, 1);
		closeDB();
	}

	public SQLiteDatabase openDB()throws SQLException {

			if(sqliteDB==null)
			{
				if(mDbHelper == null)
					mDbHelper = new DatabaseHelper(mCtx);
				sqliteDB = mDbHelper.getWritableDatabase();
			}
			else if(!sqliteDB.isOpen())
			{
				sqliteDB = mDbHelper.getWritableDatabase();
			}

		return sqliteDB;
	}
	
	public static void closeDB(){
		
		try
		{
			if(sqliteDB!=null && sqliteDB.isOpen())
				sqliteDB.close();
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
		
	}
	
	/**
	 * Appends a row; on a fresh table the first row gets _id 1, which is the row
	 * updateNumberOfBanners targets.
	 */
	public void createPathEntry(String strVideoBanners,String strInterstitialBanners,String strImageBanners, String strTextBanners) 
	{
		openDB();
		
		ContentValues cv = new ContentValues();

		cv.put(KEY_VIDEO_BANNERS, strVideoBanners);
		cv.put(KEY_INTERSTITIAL_BANNERS, strInterstitialBanners);
		cv.put(KEY_IMAGE_BANNERS, strImageBanners);
		cv.put(KEY_TEXT_BANNERS, strTextBanners);
		
		if(sqliteDB!=null)
			sqliteDB.insert(DATABASE_TABLE, null, cv);
	}
	
	/**
	 * Removes every row and closes the shared handle. AUTOINCREMENT never reuses an id, so the
	 * next inserted row gets an id above 1, and updateNumberOfBanners then matches nothing and
	 * returns false.
	 */
	public void deleteTable() {
		
		openDB();
		
		sqliteDB.delete(DATABASE_TABLE, null, null);
		
		closeDB();
	}
	
	public Cursor fetchAllPathEntries() 
	{
		openDB();
		Cursor cTemp = null;
			
			// distinct is set, but _id is unique, so every row is returned; the caller must close
			// the cursor.
			cTemp = sqliteDB.query(true, DATABASE_TABLE, new String[] { KEY_ID, KEY_VIDEO_BANNERS,
					KEY_INTERSTITIAL_BANNERS,KEY_IMAGE_BANNERS,KEY_TEXT_BANNERS}, null, null,
					null, null, null, null);
		
		return cTemp;
	
	}
	
	/**
	 * Reopens the shared handle through openDB, which deleteTable closes.
	 */
	public boolean deleteEntry(long rowId) {

		openDB();
		if(sqliteDB.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0) return true;
			else return false;
	}
	
	
	/**
	 * bannerType picks the column: 1 video, 2 interstitial, 3 image, 4 text. For example, 3 with
	 * "12" sets image_banners of row 1 to "12"; any other type puts no column into args.
	 */
	public boolean updateNumberOfBanners(int bannerType,String strNumberOfBanner) {
		
		openDB();
		
		boolean boolUpdate = false;
		
		ContentValues args = new ContentValues();
		
		switch(bannerType) {
		
		case 1: args.put(KEY_VIDEO_BANNERS, strNumberOfBanner);break;
		case 2: args.put(KEY_INTERSTITIAL_BANNERS, strNumberOfBanner);break;
		case 3: args.put(KEY_IMAGE_BANNERS, strNumberOfBanner);break;
		case 4: args.put(KEY_TEXT_BANNERS, strNumberOfBanner);break;
		default : break;
		}
		
		if(sqliteDB!=null)
		{

			// Always targets row 1; returns true only when that row exists and was updated.
			int iUpdate = sqliteDB.update(DATABASE_TABLE, args, KEY_ROWID+"=1", null);
			
			if(iUpdate > 0)
				boolUpdate = true;
			else 
				boolUpdate = false;
		
		}
		
		return boolUpdate;
	}

}
