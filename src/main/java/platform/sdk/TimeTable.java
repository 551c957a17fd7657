/*
 * Stores rows holding a time difference, a creation time and a memory figure, all as text, in a
 * local SQLite table, and reads or updates them by row id. Every instance works on one static
 * database handle. openDB opens it on demand through the instance's own helper and reopens it if
 * it was closed, so a closeDB from anywhere closes it for all instances. Every method that reads
 * or writes rows, except deleteTable, calls openDB first and logs any exception instead of
 * throwing it; in that case it returns false or null.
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

public class TimeTable {
	
	public static final String KEY_ID = "_id";
	public static final String TIME_DIFF = "time_difference";
	public static final String KEY_CREATED_TIME = "created_time";
	public static final String KEY_MEMORY = "memory_occupied";
	public static final String KEY_ROWID = "_id";
	public static Blob b;
	
	private static final String TAG = "TTab";
	
	private DatabaseHelper mDbHelperTT;
	/**
	 * Static and shared by every instance, while mDbHelperTT belongs to one instance; an instance
	 * may therefore use a handle that another instance opened.
	 */
	private static SQLiteDatabase sqliteDBTT;

	private static final String DATABASE_NAME = "time_database";
	private static final String DATABASE_TABLE = "time";
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_CREATE =
		"create table time (_id integer primary key autoincrement, "
		+ "time_difference text not null, "
		+ "created_time text not null,"
		+"memory_occupied text not null); ";

	private final Context mCtx;

	/**
	 * onCreate runs only when the database file does not yet exist; onUpgrade only logs, so a
	 * version change keeps the old table and its rows.
	 */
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

	public TimeTable(Context ctx) 
	{
		this.mCtx = ctx;
	}
	
	/**
	 * Uses the same opening logic as openDB but returns this for chaining; on failure the error is
	 * logged and the handle may stay null.
	 */
	public TimeTable open()throws SQLException 
	{
		try
		{
			
			if(sqliteDBTT==null)
			{
				if(mDbHelperTT == null)
					mDbHelperTT = new DatabaseHelper(mCtx);
				sqliteDBTT = mDbHelperTT.getWritableDatabase();
			}
			else if(!sqliteDBTT.isOpen())
			{
				if(mDbHelperTT == null)
					mDbHelperTT = new DatabaseHelper(mCtx);
				sqliteDBTT = mDbHelperTT.getWritableDatabase();
			}
		}
		catch(Exception e)
		{

			Log.i(TAG, "open(),error = "+e.toString());
			e.printStackTrace();
		}

		return this;
	}
	
	/**
	 * Calls onUpgrade, which only writes a log line, so no data is cleared. The helper is made
	 * here when another instance opened the shared handle.
	 */
	public void Reset()
	{
		openDB();
		if(mDbHelperTT == null)
			mDbHelperTT = new DatabaseHelper(mCtx);
		mDbHelperTT.onUpgrade(sqliteDBTT, 1, 1);
		closeDB();
	}

	public SQLiteDatabase openDB()throws SQLException {

		try
		{
			
			if(sqliteDBTT==null)
			{
				if(mDbHelperTT == null)
					mDbHelperTT = new DatabaseHelper(mCtx);
				sqliteDBTT = mDbHelperTT.getWritableDatabase();
			}
			else if(!sqliteDBTT.isOpen())
			{
				Log.i(TAG, "isOpen() == false");
				if(mDbHelperTT == null)
					mDbHelperTT = new DatabaseHelper(mCtx);
				sqliteDBTT = mDbHelperTT.getWritableDatabase();
			}

		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
		return sqliteDBTT;
	}
	
	/**
	 * Static, so it closes the shared handle for every instance; the next openDB finds it closed
	 * and reopens it.
	 */
	public static void closeDB(){
		
		try
		{
			if(sqliteDBTT!=null && sqliteDBTT.isOpen())
				sqliteDBTT.close();
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
		
	}
	
	/**
	 * Closes this instance's helper and does not touch the static handle directly.
	 */
	public void close() 
	{
		try
		{
			mDbHelperTT.close();
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
	}
	
	public void createPathEntry(String strTimeDiff,String strCreatedTime,String strMemoryOccupied) 
	{
		
		try
		{
			
			openDB();
			
			ContentValues cv = new ContentValues();
	
			cv.put(TIME_DIFF, strTimeDiff);
			cv.put(KEY_CREATED_TIME, strCreatedTime);
			cv.put(KEY_MEMORY, strMemoryOccupied);
			
			// Skipped when openDB could not get a handle; in that case the row is not stored and
			// nothing is reported.
			if(sqliteDBTT!=null)
				sqliteDBTT.insert(DATABASE_TABLE, null, cv);
		
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
	}
	
	public void deleteTable() {
		// Deletes every row; openDB reopens the shared handle if it is closed or not yet open.
		openDB();
		sqliteDBTT.delete(DATABASE_TABLE, null, null);
	}
	
	public Cursor fetchAllPathEntries() 
	{
		Cursor cTemp = null;
		try
		{
			openDB();
			// distinct is true, but _id is unique, so every row is returned; the caller owns the
			// cursor and must close it, and gets null if the query threw.
			cTemp = sqliteDBTT.query(true, DATABASE_TABLE, new String[] { KEY_ID,
					TIME_DIFF,KEY_CREATED_TIME,KEY_MEMORY}, null, null,
					null, null, null, null);
			
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
		
		return cTemp;
	
	}
	
	public boolean updateCreatedTime(int iRowId, String strTimeDif, String strCreatedTime) {
		
		boolean boolUpdate = false;
		
		try 
		{
			openDB();
			ContentValues args = new ContentValues();
	
			args.put(TIME_DIFF, strTimeDif);
			args.put(KEY_CREATED_TIME, strCreatedTime);
			
			if(sqliteDBTT!=null)
			{
				// The int row id is joined into the where clause, so row 5 gives "_id=5"; the
				// result is true only if at least one row changed, and false for a missing id or
				// an error.
				int iUpdate = sqliteDBTT.update(DATABASE_TABLE, args, KEY_ROWID+"="+iRowId, null);
				if(iUpdate > 0)
					boolUpdate = true;
				else 
					boolUpdate = false;
				
			}
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
		return boolUpdate;
		
	}
	
	/**
	 * Changes only memory_occupied in the given row and leaves both time columns as they were.
	 */
	public boolean updateMemoryOccupied(int iRowId, String strMemoryOccupied) {
		
		boolean boolUpdate = false;
		try 
		{
			openDB();
			ContentValues args = new ContentValues();
			args.put(KEY_MEMORY, strMemoryOccupied);
			
			if(sqliteDBTT!=null)
			{
				int iUpdate = sqliteDBTT.update(DATABASE_TABLE, args, KEY_ROWID+"="+iRowId, null);
				if(iUpdate > 0)
					boolUpdate = true;
				else 
					boolUpdate = false;
				
			}
		}
		catch(Exception ex)
		{

			Log.i(TAG, "error = "+ex.toString());
			ex.printStackTrace();

		}
		return boolUpdate;
	}
}
