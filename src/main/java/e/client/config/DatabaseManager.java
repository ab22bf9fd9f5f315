/*
 * Keeps a display density per named resource in the resources table of the client_settings SQLite
 * database. open() builds the helper and the writable handle that createUpdateResource and
 * fetchResource both use, so it must run before them and before close(). Writes update the rows
 * matching a name and insert one when none match; reads return the first match as a ResourceInfo,
 * or null.
 */
package e.client.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import e.client.common.ResourceInfo;
import e.client.util.Log;

public class DatabaseManager {
   public static final String RESOURCE_NAME = "name";
   public static final String RESOURCE_DPI = "dpi";

   private static final String TAG = "DBAdapter";

   private static final String DATABASE_NAME = "client_settings";
   public static final String RESOURCE_TABLE = "resources";
   /**
    * SQLiteOpenHelper calls onUpgrade for a database stored with a lower number; a version 3
    * database runs both branches there, losing its rows and then logging the version 5 message.
    */
   private static final int DATABASE_VERSION = 5;

   private static final String CREATE_TABLE_RESOURCES =
       "create table " + RESOURCE_TABLE + " (" + 
       RESOURCE_NAME + " text not null, " +
       RESOURCE_DPI + " integer);";

   private DatabaseHelper mDbHelper;
   private SQLiteDatabase mDb;
   private final Context mCtx;

   private static class DatabaseHelper extends SQLiteOpenHelper {
      DatabaseHelper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
        try {
          db.execSQL(CREATE_TABLE_RESOURCES);
        } catch(Exception e) {  // Catch any runtime exception in order to prevent crashes
          // Failures are only logged, so the table can be missing afterwards and later queries on
          // it will fail.
          Log.w(TAG, e.getMessage());
        }
      }
      
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 4 all stored resources are lost because the table is dropped and
        // recreated; the version 5 step changes no schema.
        if (oldVersion < 4) {
          Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
          db.execSQL("DROP TABLE IF EXISTS " + RESOURCE_TABLE);
          onCreate(db);
        }
        if (oldVersion < 5) {
          Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
              + newVersion + ". Shortcut keys functionality is added for this version.");
        }
      }
   }    

   public DatabaseManager(Context pContext) {
      mCtx = pContext;
   }


   public DatabaseManager open() throws SQLException {
      mDbHelper = new DatabaseHelper(mCtx);
      mDb = mDbHelper.getWritableDatabase();
      return this;
   }


   public void close() {
      mDbHelper.close();
   }
   
   
   public void createUpdateResource(ResourceInfo rsrcInfo) {
     ContentValues args = new ContentValues();
     args.put(RESOURCE_NAME, rsrcInfo.Name);
     args.put(RESOURCE_DPI, rsrcInfo.Dpi);
     // The table has no unique key on name, so zero updated rows is what marks a new resource; a
     // match updates every row with that name. A null Name is matched as the text "null", and the
     // insert then fails the not-null constraint and throws.
     int affectedRows = mDb.update(RESOURCE_TABLE, args, RESOURCE_NAME + " = ?", new String[] { String.valueOf(rsrcInfo.Name) }); 
     if (affectedRows == 0) {
       mDb.insertOrThrow(RESOURCE_TABLE, null, args);
     }
   }


   
   private ResourceInfo CreateResourceInfo(Cursor pCursor) {
     ResourceInfo result = new ResourceInfo();
     result.Name = pCursor.getString(pCursor.getColumnIndex(RESOURCE_NAME));
     result.Dpi = pCursor.getInt(pCursor.getColumnIndex(RESOURCE_DPI));
     
     return result;
   }
   

   
   public ResourceInfo fetchResource(String pName) throws SQLException {
     ResourceInfo result = null;
     Cursor mCursor = mDb.query(true, RESOURCE_TABLE, null/*allColumns*/, 
                                RESOURCE_NAME + "= ?", 
                                new String[] { String.valueOf(pName) }/*selectionArgs*/, null/*groupBy*/,
                                null/*having*/, null/*orderBy*/, null/*limit*/);      
     // moveToFirst is false on an empty result, which leaves null; the row is copied out before
     // the cursor is closed.
     if ((mCursor != null) && mCursor.moveToFirst()) {
       result = CreateResourceInfo(mCursor);
     }
     if (mCursor != null) {
       mCursor.close();
     }
     return result; 
   }
}
