/*
 * Static entry points that open a fresh DbAdapter for each call, do one read or write on the
 * favorites table and then close it. Reading returns every stored name with the "/data/app/" part
 * removed. Insert and delete failures are logged and shown to the user as a short toast instead of
 * being thrown.
 */
package mobi.prirafen.appstofiretv.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;

public class DbService
{
    private static final String TAG = "DbUtil";

    public static List<String> getFavListFromDb(Context context)
    {
        Utils.log(TAG, "fillFavSpinner START");

        // A null context falls back to the main activity before the adapter is built.
        if (context == null) context = App.getMainActivity();

        List<String> favList = null;
        Cursor cursor = null;
        DbAdapter dbadapter = null;

        dbadapter = new DbAdapter(context);
        dbadapter.open();
        cursor = dbadapter.fetchAllFavorites();
        favList = new ArrayList<String>();
        int iRows = 0;
        if (cursor != null) {
            iRows = cursor.getCount();
            // The do/while starts only when there is at least one row, because moveToFirst on an
            // empty cursor leaves no current row to read.
            if (iRows > 0) {
                cursor.moveToFirst();
                do {
                    // get the field values
                    String strName = cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_NAME));
                    Utils.log(TAG, "get Name: " + strName);
                    // Stored values may be full paths, so "/data/app/com.example.apk" is returned
                    // as "com.example.apk". Names without that prefix pass through unchanged.
                    favList.add( strName.replace("/data/app/",""));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        dbadapter.close();
        Utils.log(TAG, "fillFavSpinner STOP");
        return favList;
    }

    public static void insertFav( Context context, String selectedFav )
    {
        Utils.log(TAG, "insertFav: " + selectedFav);
        try
        {
            DbAdapter dbadapter;
            dbadapter = new DbAdapter(context);
            dbadapter.open();
            // Duplicates are absorbed inside insertFavorite, so adding an existing favorite does
            // not reach the catch below.
            dbadapter.insertFavorite( selectedFav );
            dbadapter.close();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Cannot insertFav: " + selectedFav, ex);
            Toast toast = Toast.makeText(App.getAppContext(), "Cannot add favorite. Clear data/cache.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void deleteFav( Context context, String selectedFav )
    {
        DbAdapter dbadapter;
        Utils.log(TAG, "deleteFav: " + selectedFav);
        try {
            dbadapter = new DbAdapter(context);
            dbadapter.open();
            dbadapter.deleteFavorite(selectedFav);
            dbadapter.close();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Cannot deleteFav: " + selectedFav, ex);
            Toast toast = Toast.makeText(App.getAppContext(), "Cannot remove favorite. Clear data/cache.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
