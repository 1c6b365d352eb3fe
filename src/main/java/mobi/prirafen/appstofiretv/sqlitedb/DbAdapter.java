/*
 * Wraps the favorites table in insert, delete and fetch calls over one writable database. open()
 * must run before any other method, since it builds the DBHelper and the database handle they use,
 * and close() releases them. A null context falls back to the application context. Callers own any
 * returned Cursor and must close it.
 */
package mobi.prirafen.appstofiretv.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;

public class DbAdapter 
{	
	private static final String TAG = "DbAdapter";

	private DBHelper 	dbHelper;
	private SQLiteDatabase database;
	private Context 	context;

	//================================================================================
	//constructor
	public DbAdapter(Context context) 
	{
		this.context = context;
	}

	public DbAdapter open() throws SQLException 
	{
		if (this.context == null) this.context = App.getAppContext();
		dbHelper = new DBHelper(this.context);
		Utils.log(TAG, "dbHelper="+dbHelper);
		// The first call creates the file through DBHelper.onCreate, or runs onUpgrade if the
		// stored version is lower.
		database = dbHelper.getWritableDatabase();
		Utils.log(TAG, "database="+database);
		return this;
	}

	public void close() 
	{
		dbHelper.close();
	}
	
	//================================================================================
	//methods
	/**
	 * create a new element in table
	 */
	public long insertFavorite(final String selectedFavorite) 
	{
		ContentValues values = new ContentValues();
		values.put(DBHelper.FIELD_NAME, 	selectedFavorite);

		long reValue = 0;
		try
		{
			// Insert it into the database.
			//-> name must be unique
			reValue = database.insert(DBHelper.T_FAVORITE, null, values);
		}
		catch (SQLiteConstraintException e2)
		{
			Utils.log(TAG, "unique violation. This is ok here");
		}

		return reValue;
	}
	
	public int deleteFavorite(final String selectedFavorite) 
	{
		Utils.log(TAG, "delete favorite="+selectedFavorite);
		int count = -1;
		// The name is bound as a selection argument rather than spliced into the SQL. The count is
		// the number of rows removed: 0 when the name is absent and at most 1 because names are
		// unique.
		count = database.delete(DBHelper.T_FAVORITE, 
								DBHelper.FIELD_NAME+"=?", new String[] { String.valueOf(selectedFavorite) });
		Utils.log(TAG, "rows deleted="+count+" / "+DBHelper.FIELD_NAME+"=\""+selectedFavorite+"\"");
		return count;
	}
	
	public Cursor fetchAllFavorites() 
	{
		Cursor mCursor = null; 
		mCursor = database.rawQuery("SELECT * FROM "+DBHelper.T_FAVORITE
				, null);
		return mCursor;
	}
	
	public Cursor fetchFavorite(final String favorite) throws SQLException 
	{
		Cursor cursor = null;
		// A distinct query for the name column only. The moveToFirst below leaves the cursor on
		// the match, or with getCount() of 0 when nothing matched.
		cursor = database.query(true, DBHelper.T_FAVORITE,
				new String[] 
				{
					DBHelper.FIELD_NAME
				},
				DBHelper.FIELD_NAME+"=?", 
				new String[] { String.valueOf(favorite) }, null, null, null, null);

		if (cursor != null) 
		{
				cursor.moveToFirst();
				Utils.log(TAG, "cursor.getCount()=" + cursor.getCount());
				Utils.log(TAG, "cursor.getPosition()=" + cursor.getPosition());
		}
		else Utils.log(TAG, "cursor = null");
		return cursor;
	}	
}
