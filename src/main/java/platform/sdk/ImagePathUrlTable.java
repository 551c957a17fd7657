/*
 * Stores banner records in a SQLite table named image, one row per banner, with every column held
 * as text. The helper and the database handle are static, so all instances share one connection:
 * open creates the helper on first use, openDB reopens the connection after it has been closed,
 * and closeDB closes it for every instance. Rows are addressed by their autoincrement _id; each
 * data method calls openDB first except deleteEntry, which needs the connection already open.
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

public class ImagePathUrlTable 
{
	   /**
	    * KEY_ID and KEY_ROWID both name the _id column; the query uses the first and the deletes
	    * and updates use the second.
	    */
	   public static final String KEY_ID = "_id";
	   public static final String KEY_IMAGE_URL = "image_url";
	   public static final String KEY_IMAGE_PATH = "image_path";

	   public static final String KEY_CREATED_TIME = "image_created_time";
	   public static final String KEY_IMAGE_SIZE = "image_size";
	   public static final String KEY_IMAGE_HEIGHT = "image_height";
	   public static final String KEY_IMAGE_CLICK_URL = "image_click";
	   public static final String KEY_IMAGE_LOG_URL = "image_log";
	   public static final String KEY_IMAGE_BANNER_ID = "image_bannerId";
	   public static final String KEY_IMAGE_ZONE_ID = "image_zoneId";
	 
	   public static final String KEY_ROWID = "_id";
	   public static final String KEY_Banner_Counter = "counter";
	   public static final String KEY_IMAGE_TYPE = "image_type";
	   private static final String TAG = "IPUTable";
	 
	   private static DatabaseHelper mDbHelper = null;
	   private static SQLiteDatabase sqliteDB = null;
	   private static final String DATABASE_NAME = "image_database";
	   private static final String DATABASE_TABLE = "image";
	   /**
	    * When a stored database has a lower version than this, the helper calls onUpgrade when the
	    * database is opened.
	    */
	   private static final int DATABASE_VERSION = 3;
	   
	   public static Blob b;
	 
	   private final Context mCtx;
	 
	   /**
	    * Every column except _id is declared not null, so an insert needs a value for each of
	    * them.
	    */
	   private static final String DATABASE_CREATE = "create table image (_id integer primary key autoincrement, counter text not null, image_url text not null, image_path text not null, image_created_time text not null, image_size text not null, image_height text not null, image_click text not null, image_log text not null, image_type text not null, image_bannerId text not null, image_zoneId text not null);";
	 
	   private static class DatabaseHelper extends SQLiteOpenHelper
	   {
	      DatabaseHelper(Context context)
	      {
	         super(context, DATABASE_NAME, null, DATABASE_VERSION);
	      }
	      /**
	       * Runs only when the database file has no schema yet, creating the single image table.
	       */
	      public void onCreate(SQLiteDatabase db) 
	      {
	    	  db.execSQL(DATABASE_CREATE);
	      }
	 
	      /**
	       * Writes a warning log and runs no SQL, so the existing table and rows stay as they are.
	       */
	      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	      {
	         Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                 + newVersion + ", which will destroy all old data");
	      }
	   }    
	 
	   public ImagePathUrlTable(Context ctx) 
	   {
	      this.mCtx = ctx;
	   }
	 
	   /**
	    * Must run before openDB, Reset or any data method, because it is the only place that
	    * creates the shared helper from a Context.
	    */
	   public ImagePathUrlTable open() throws SQLException
	   {
	      if(sqliteDB==null)
	      {
	    	  if(mDbHelper == null)
	    	  {
	    		  mDbHelper = new DatabaseHelper(mCtx);
	    	  }
	    	  sqliteDB = mDbHelper.getWritableDatabase();
	      }
	      else if(!sqliteDB.isOpen())
	      {
	    	  sqliteDB = mDbHelper.getWritableDatabase();
	      }
	      return this;
	   }
	   
	   /**
	    * Opens the connection, passes it to the helper's onUpgrade with both versions 1, then
	    * closes the shared connection.
	    */
	   public void Reset()
	   {
		   openDB();
		   mDbHelper.onUpgrade(sqliteDB, 1, 1);
		   closeDB();
	   }
	   
	   /**
	    * Returns the shared handle, reopening it through the helper when it is null or closed;
	    * mDbHelper must already exist.
	    */
	   public SQLiteDatabase openDB() throws SQLException
	   {
	      if(sqliteDB==null)
	      {
	    	  sqliteDB = mDbHelper.getWritableDatabase();
	      }
	      else if(!sqliteDB.isOpen())
	      {
	    	  sqliteDB = mDbHelper.getWritableDatabase();
	      }
	      return sqliteDB;
	   }
	   
	   /**
	    * Static and shared, so closing here also closes the connection for every other instance
	    * until one of them reopens it.
	    */
	   public static void closeDB()
	   {
		   if(null!=sqliteDB)
		   {
		  	 if(sqliteDB.isOpen())
		  	 {
		  		 sqliteDB.close();
		  	 }
		   }
	   }
	 
	   /**
	    * The returned row id is not read; the row is written only when the connection is
	    * available.
	    */
	   public void createPathEntry(String strBannerCounter, String strImgUrl, String strImgPath, String strCreatedTime, String strSize, String strHeight, String strClickURL, String strLogURL, String strType, String strBannerId, String strZoneId) 
	   {
		  openDB();
	      ContentValues cv = new ContentValues();
	      cv.put(KEY_Banner_Counter, strBannerCounter);
	      cv.put(KEY_IMAGE_URL, strImgUrl);
	      cv.put(KEY_IMAGE_PATH, strImgPath);

	      cv.put(KEY_CREATED_TIME, strCreatedTime);
	      cv.put(KEY_IMAGE_SIZE, strSize);
	      cv.put(KEY_IMAGE_HEIGHT, strHeight);
	      cv.put(KEY_IMAGE_CLICK_URL, strClickURL);
	      cv.put(KEY_IMAGE_LOG_URL, strLogURL);
	      cv.put(KEY_IMAGE_TYPE, strType);
	      cv.put(KEY_IMAGE_BANNER_ID, strBannerId);
	      cv.put(KEY_IMAGE_ZONE_ID, strZoneId);
	      if(sqliteDB != null)
	      {
	    	  sqliteDB.insert(DATABASE_TABLE, null, cv);
	      }
	   }
	 
	   /**
	    * A null where clause removes every row while keeping the table, and the connection is
	    * closed afterwards.
	    */
	   public void deleteTable() 
	   {
		   openDB();
		   sqliteDB.delete(DATABASE_TABLE, null, null);
		   closeDB();
	   }
	 
	   /**
	    * A distinct query over all columns with no filter or order; the cursor reads through the
	    * shared connection, so it must be used before any caller runs closeDB.
	    */
	   public Cursor fetchAllPathEntries() 
	   {
		  openDB();
	      Cursor cTemp = null;
	      cTemp = sqliteDB.query(true, DATABASE_TABLE, new String[] {KEY_ID, KEY_Banner_Counter, KEY_IMAGE_URL, KEY_IMAGE_PATH, KEY_CREATED_TIME,KEY_IMAGE_SIZE,KEY_IMAGE_HEIGHT,KEY_IMAGE_CLICK_URL,KEY_IMAGE_LOG_URL, KEY_IMAGE_TYPE, KEY_IMAGE_BANNER_ID, KEY_IMAGE_ZONE_ID},null, null, null, null, null, null);

	      return cTemp;
	   }
	 
	   /**
	    * Builds a where clause such as "_id=7"; returns true only when a row was removed.
	    */
	   public boolean deleteEntry(long rowId) 
	   {
	     if(sqliteDB.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0)
	     {
	       return true;  			
	     }
	      else
	     {
	       return false;
	     }
	   }
	   /**
	    * Returns true only when a row with that _id existed and was updated; false when none
	    * matched or the handle is null.
	    */
	   public boolean updateCreatedTime(int iRowId, String strCreatedTime)
	   {
		   openDB();
		   boolean boolUpdate = false;
		   ContentValues args = new ContentValues();
	   		args.put(KEY_CREATED_TIME, strCreatedTime);

	   		if(sqliteDB!=null)
		      {
	   		  int iUpdate = sqliteDB.update(DATABASE_TABLE, args, ImagePathUrlTable.KEY_ROWID+ "="+iRowId, null);
	   		  	if(iUpdate>0)
				{
					boolUpdate = true;
				}
				else
				{
					boolUpdate = false;
				}
		      }
	   		else
	   		{
	   			Log.i(TAG, "updateCreatedTime(), sqliteDB == null");
	   		}
	   		return boolUpdate;
	   }
	   
	   /**
	    * Same lookup as updateCreatedTime, but it writes the counter column and logs nothing when
	    * the handle is null.
	    */
	   public boolean updateBannerCounter(int iRowId, String strBannerCounter)
	   {
		   openDB();
		   boolean boolUpdate = false;
		   ContentValues args = new ContentValues();
	   		args.put(KEY_Banner_Counter, strBannerCounter);

	   		if(sqliteDB!=null)
		      {
	   		  int iUpdate = sqliteDB.update(DATABASE_TABLE, args, ImagePathUrlTable.KEY_ROWID+ "="+iRowId, null);
	   		  	if(iUpdate>0)
				{
					boolUpdate = true;
				}
				else
				{
					boolUpdate = false;
				}
		      }

	   		return boolUpdate;
	   }

}
