/*
 * Defines the SQLite schema for stored favorites and lets SQLiteOpenHelper create or upgrade the
 * database file. The single table has an autoincrement _id and a pathPackageName text column that
 * must be non-null and unique, so the same name cannot be stored twice.
 */
package mobi.prirafen.appstofiretv.sqlitedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mobi.prirafen.appstofiretv.common.Utils;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DBHelper";

	//================================================================================
	public static final String DATABASE_NAME = "Apps2Fire.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases already created with a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public static final String T_FAVORITE 	= "favorite";
	
	public static final String FIELD_ROWID 	 = "_id";   //primary key
	/**
	 * The unique constraint on this column is what makes a repeated insertFavorite with the same
	 * name add no second row.
	 */
	public static final String FIELD_NAME 	 = "pathPackageName";
	
	//================================================================================
	//setup database
	// Database creation sql statements
	private static final String DATABASE_CREATE =
			"create table " 
			+ T_FAVORITE + " ("
			+ FIELD_ROWID 		+ " integer primary key autoincrement, " 
			+ FIELD_NAME 		+ " text not null unique"
		+ ");";
	
	//================================================================================
	//constructor
	public DBHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	//================================================================================
	//methods
	//execute SQL on first call
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		Utils.log(TAG, "executeSQL. database="+database);
		database.execSQL(DATABASE_CREATE);
	}

	//recreate Database on upgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
			Log.w(DBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Every upgrade, from any old version, drops the table and rebuilds it empty, so all
		// stored favorites are lost.
		db.execSQL("DROP TABLE IF EXISTS " + T_FAVORITE);
		onCreate(db);
	}
}
