/*
 * Keeps a local SQLite copy of application records in one table and reads it back in several
 * shapes. The constructor opens a writable database through the nested OpenHelper, which creates
 * the table when the file is new. It also compiles one reusable insert statement, and every query
 * method then works on that shared db handle. insert merges a list into the table: it adds names
 * it does not know and updates or deletes names it does. The select and get methods look rows up
 * by user ID or by app name. After dbclose, dbOpen must run before the handle is used again; only
 * getAllAppNames reopens it by itself.
 */
package jp.co.zenlanex.android.kappstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenlanex.android.kappstore.clsAppInfo;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;

public class DataHelper
{

    /* Database
    **********************/
    private static final String DATABASE_NAME = "K-APPSTOREDB.db";
    /**
     * Raising this value makes OpenHelper.onUpgrade drop the table and rebuild it empty.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Rows of every user share this one table; selectAll separates them by the UserID column.
     */
    private static final String TABLE_NAME = "Application";

    /* SQLite Queries
   **********************/
    private static final String INSERT
            = "insert into " + TABLE_NAME + "(" + Common.UserID + ", " + Common.AppID + ", " + Common.AppName + ", " + Common.AppVersion + ", " + Common.AppStatus + ", " + Common.AppDescription + ", " + Common.AppRelease + ", " +
            Common.AppRemarks + ", " + Common.AppIcon + ", " + Common.AppImage + ", " + Common.AppUploadedDate + ", " + Common.ApplicationCode + ", " + Common.AppPackageID + ", " +
            Common.AppRemoved + ", " + Common.AppSize + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /* Open DB Helper
   **********************/
    OpenHelper openHelper = null;

    /**
     * Shared by every method; it is unusable after dbclose until dbOpen replaces it.
     */
    private SQLiteDatabase db;
    private Context context;
    /**
     * Compiled from INSERT, whose fifteen placeholders follow the column order of the CREATE TABLE
     * statement; insert rebinds it for each new row.
     */
    private SQLiteStatement insertStmt;

    /**
     * Opening the database here runs OpenHelper.onCreate when the file is new, so the object can
     * be queried as soon as it is built.
     */
    public DataHelper(Context context) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    /* Close DB
   **********************/
    public void dbclose() {
        // Only the database is closed. insertStmt is compiled again when dbOpen reopens it.
        db.close();
    }

    public void dbOpen() {
        // This replaces db with a fresh writable handle, and insertStmt is compiled against it.
        db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    /* Insert Application Details
   **********************/
    public long insert(ArrayList<clsAppInfo> app_res) {
        // Each entry is matched to the table by its app name: an unknown name becomes a new row,
        // and a known name updates or removes the existing row.
        for (int i = 0; i < app_res.size(); i++) {
            if (!isAppExist(app_res.get(i).getAppName())) {
                // Parameter positions 1 to 15 follow the INSERT column list; position 14, the
                // removed column, receives the same status text as position 5.
                this.insertStmt.bindString(1, app_res.get(i).getUserID());
                this.insertStmt.bindString(2, app_res.get(i).getAppID());
                this.insertStmt.bindString(3, app_res.get(i).getAppName());
                this.insertStmt.bindString(4, app_res.get(i).getAppVersion());
                this.insertStmt.bindString(5, app_res.get(i).getAppStatus());
                this.insertStmt.bindString(6, app_res.get(i).getDesr());
                this.insertStmt.bindString(7, app_res.get(i).getReleaseInfo());
                this.insertStmt.bindString(8, app_res.get(i).getRemarks());
                this.insertStmt.bindString(9, app_res.get(i).getIcon());
                if (app_res.get(i).getImage() != null) {
                    this.insertStmt.bindBlob(10, app_res.get(i).getImage());
                } else {
                    // bindings persist between executions, so clear the previous image
                    this.insertStmt.bindNull(10);
                }
                this.insertStmt.bindString(11, app_res.get(i).getUploadedDate());
                // The numeric app code is stored as text, so 7 becomes "7"; readers turn it back
                // with parseInt or getInt.
                this.insertStmt.bindString(12, "" + app_res.get(i).getAppCode());
                this.insertStmt.bindString(13, app_res.get(i).getAppPackageID());
                this.insertStmt.bindString(14, app_res.get(i).getAppStatus());
                this.insertStmt.bindString(15, app_res.get(i).getAppSize());
                // The new row ID returned here is not used; the method's own result stays 0.
                this.insertStmt.executeInsert();
            } else {
                // These values rewrite every column except user ID and app name, so the owning
                // user of an existing row does not change.
                final ContentValues values = new ContentValues();
                values.put(Common.AppID, app_res.get(i).getAppID());
                values.put(Common.AppVersion, app_res.get(i).getAppVersion());
                values.put(Common.AppStatus, app_res.get(i).getAppStatus());
                values.put(Common.ApplicationCode, "" + app_res.get(i).getAppCode());
                values.put(Common.AppDescription, app_res.get(i).getDesr());
                values.put(Common.AppRelease, app_res.get(i).getReleaseInfo());
                values.put(Common.AppRemarks, app_res.get(i).getRemarks());
                values.put(Common.AppUploadedDate, app_res.get(i).getUploadedDate());
                values.put(Common.AppIcon, app_res.get(i).getIcon());
                values.put(Common.AppImage, app_res.get(i).getImage());
                values.put(Common.AppPackageID, app_res.get(i).getAppPackageID());
                values.put(Common.AppRemoved, app_res.get(i).getAppStatus());
                values.put(Common.AppSize, app_res.get(i).getAppSize());

                // A status of exactly "Removed" does not copy the incoming values; instead it
                // consults GlobalMethods, using the package ID already stored for that name.
                if (app_res.get(i).getAppStatus().equals("Removed")) {
                    // Holds the stored package ID first, then is replaced by what
                    // GlobalMethods.getAppVersion returns for it.
                    String strAppVersion = getPackageName(app_res.get(i).getAppName());
                    strAppVersion = new GlobalMethods(context).getAppVersion(strAppVersion);
                    int appCode = new GlobalMethods(context).getAppVersionCode(getPackageName(app_res.get(i).getAppName()));
                    // An empty version string deletes the row by name. Any other string keeps the
                    // row, marks it with Common.Removed and stores the version code from
                    // GlobalMethods.
                    if (strAppVersion.equals("")) {
                        db.delete(TABLE_NAME, Common.AppName + "=?", new String[]{app_res.get(i).getAppName()});
                    } else {
                        final ContentValues values1 = new ContentValues();
                        values1.put(Common.AppRemoved, Common.Removed);
                        values1.put(Common.ApplicationCode, "" + (appCode));
                        // The literal text "null" leaves the stored version as it was, so only the
                        // removed flag and the code change.
                        if(!strAppVersion.equals("null"))
                        values1.put(Common.AppVersion,strAppVersion);
                        db.update(TABLE_NAME, values1, Common.AppName + "=?", new String[]{app_res.get(i).getAppName()});
                    }
                } else {
                    // Every row whose name equals the incoming name is updated, so rows sharing a
                    // name receive the same values.
                    db.update(TABLE_NAME, values, Common.AppName + "=?", new String[]{app_res.get(i).getAppName()});
                }
            }
        }
        // Always 0, whatever was inserted, updated or deleted.
        return 0;
    }

    /* Delete Application Details
    **********************/
    public void deleteAll() {
        try {
            // With a closed handle nothing is deleted, and any failure during the delete is
            // ignored, so callers cannot tell whether the table was emptied.
            if (db.isOpen()) {
                db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception ex) {

        }

    }

    /* Get Application Details
    **********************/
    public ArrayList<clsAppInfo> selectAll(String strMode, String strUsername, String strUserRole) {
        ArrayList<clsAppInfo> list = new ArrayList<clsAppInfo>();
        try {
            // The column names are joined into one string inside a single array element and end up
            // in the query as written, so cursor indexes 0 to 13 follow this list. Rows are
            // limited to the trimmed user name: " u1 " matches rows stored as "u1".
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.UserID + ", " + Common.AppID + ", " + Common.AppName + ", " + Common.AppVersion + ", " + Common.AppStatus + ", " + Common.AppDescription
                    + ", " + Common.AppRelease + ", " + Common.AppRemarks + ", " + Common.AppIcon + ", " + Common.AppImage + ", " + Common.AppUploadedDate + ", " + Common.ApplicationCode + ", " + Common.AppPackageID + ","
                    + Common.AppRemoved}, Common.UserID + "=?", new String[]{strUsername.trim()}, null, null, "");

            if (cursor.moveToFirst()) {
                try {
                    // Any mode other than "All" builds light entries that carry only ID, name,
                    // version and upload date, and skips rows with an empty name.
                    if (strMode.equals("All")) {
                        do {
                            String strStatus = cursor.getString(4);
                            // Outside the admin role, only rows whose status column holds "True"
                            // are returned; for "admin" every row of the user is returned. Both
                            // comparisons are case-sensitive.
                            if (strStatus.equals("True") || strUserRole.equals("admin")) {
                                // The code column goes through Integer.parseInt, so a non-numeric
                                // value throws, the inner catch ends the loop, and the list keeps
                                // the rows added before it. The size argument is empty because
                                // AppSize is not selected.
                                list.add(new clsAppInfo(cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8),
                                        cursor.getBlob(9),
                                        cursor.getString(10),
                                        Integer.parseInt(cursor.getString(11)),
                                        cursor.getString(12),
                                        cursor.getString(13),""
                                ));
                            }
                        } while (cursor.moveToNext());
                    } else {
                        do {
                            if (!cursor.getString(2).equals("")) {
                                list.add(new clsAppInfo("",
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        null,
                                        cursor.getString(10),
                                        0,
                                        "",
                                        "",""

                                ));
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception ex) {

                }
            }
            // Reached even after the inner catch, so the cursor is closed unless the query itself
            // threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {

        }
        // Empty when the user has no rows or the query fails.
        return list;
    }

    /* Get All Application Names from DB
    **********************/
    public ArrayList<String> getAllAppNames()
    {
        ArrayList<String> appList = new ArrayList<String>();
        try
        {
            // Unlike the other readers, this one reopens a handle closed by dbclose before
            // querying.
            if(!db.isOpen())
                dbOpen();
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.AppName + ", " + Common.AppStatus}, null, null, null, null, "");
            if (cursor.moveToFirst())
            {
                do
                {
                    // Only rows whose status is exactly "True" are listed, and the names of all
                    // users are mixed in one list.
                    if(cursor.getString(1).equals("True"))
                        appList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception ex)
        {

        }
        return appList;
    }

    /* Flag whether to insert / update application details
  **********************/
    public boolean isAppExist(String strAppName) {
        List<String> list = new ArrayList<String>();
        // Becomes true at the first matching row; it stays false when no row matches or the query
        // throws, and in that case insert adds a new row.
        boolean flag = false;
        try {
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.AppName}, Common.AppName + "=?", new String[]{strAppName}, null, null, "");
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                    // The stored name is trimmed too, so a name with leading or trailing spaces
                    // matches its own row.
                    if (strAppName.trim().equals(cursor.getString(0).trim())) {
                        flag = true;
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return flag;
    }

    public String getPackageName(String strAppName) {
        String strPackageID = "";
        try {
            // If several rows share the name, the loop keeps the last one's package ID; no match
            // or an error gives an empty string.
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.AppPackageID}, Common.AppName + "=?", new String[]{strAppName}, null, null, "");
            if (cursor.moveToFirst()) {
                do {
                    strPackageID = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return strPackageID;
    }

    public int getApplicationID(String strAppName)
    {
        // -1 means that no row was found or the query failed.
        int iAppID =-1;
        try
        {
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.AppID}, Common.AppName + "=?", new String[]{strAppName}, null, null, "");
            if (cursor.moveToFirst())
            {
                do
                {
                   // The app ID is stored as TEXT; getInt has SQLite convert it to an integer, and
                   // the last matching row wins.
                   iAppID = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }catch (Exception ex)
        {

        }
        return iAppID;
    }

    public int getApplicationCode(String strAppName) {
        int iAppID =-1;
        try
        {
            // Reads the code column that insert fills from getAppCode, or that the Removed branch
            // sets from the installed version code; -1 when nothing matches.
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.ApplicationCode}, Common.AppName + "=?", new String[]{strAppName}, null, null, "");
            if (cursor.moveToFirst())
            {
                do
                {
                   iAppID = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }catch (Exception ex)
        {

        }
        return iAppID;
    }

    public String getAppSize(String strAppName)
    {
        String strAppSize = "";
        try
        {
            Cursor cursor = db.query(TABLE_NAME, new String[]{Common.AppSize}, Common.AppName + "=?", new String[]{strAppName}, null, null, "");
            if (cursor.moveToFirst())
            {
                do
                {
                    strAppSize = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        catch (Exception ex) { }
        // A found size gets a display prefix, so "12 MB" becomes "Size: 12 MB"; a missing row or a
        // failed query returns "" unchanged.
        if(!strAppSize.equals(""))
        strAppSize = "Size: "+ strAppSize;
        return strAppSize;
    }

    public clsAppInfo getApplicationDetail(String strAppName) {
        clsAppInfo appInfo = null;
        // There is no catch here, so a failed query reaches the caller. AppID is its own element
        // and the other names are joined in the second, which gives cursor indexes 0 to 10.
        Cursor cursor = db.query(TABLE_NAME, new String[]{Common.AppID, Common.AppVersion + ", " + Common.AppStatus + ", " + Common.AppDescription
                + ", " + Common.AppRelease + ", " + Common.AppRemarks + ", " + Common.AppIcon + ", " + Common.AppImage + ", " + Common.AppPackageID + ", "
                + Common.AppRemoved + ", " + Common.AppSize}, Common.AppName + "=?", new String[]{strAppName}, null, null, "");
        if (cursor.moveToFirst()) {
            do {
                // User ID and upload date come back empty and the code is 0, since those columns
                // are not selected. With several matching rows the last one is returned, and null
                // when none match.
                appInfo = new clsAppInfo("",
                        cursor.getString(0),
                        strAppName,
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getBlob(7),
                        "",
                        0,
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10)
                );

            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return appInfo;
    }

    /* Create DB Tables
   **********************/
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade when the stored version is lower.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column is TEXT except the image BLOB, and there is no key or unique
            // constraint; names stay unique only because insert checks isAppExist first.
            String strCreateTable ="CREATE TABLE " + TABLE_NAME + " (" + Common.UserID + " TEXT," + Common.AppID + " TEXT," + Common.AppName + " TEXT, "+ Common.AppVersion + " TEXT, " +Common.AppStatus + " TEXT, " +
                    Common.AppDescription + " TEXT, " + Common.AppRelease + " TEXT, " + Common.AppRemarks + " TEXT, "  + Common.AppIcon + " TEXT, "  + Common.AppImage + " BLOB, " + Common.AppUploadedDate + " TEXT, "
                    + Common.ApplicationCode + " TEXT, " + Common.AppPackageID  + " TEXT, " + Common.AppRemoved + " TEXT, " + Common.AppSize + " TEXT)";
            db.execSQL(strCreateTable);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // The upgrade keeps no data: the table is dropped and rebuilt empty, to be filled
            // again by insert.
            Log.w("Example", "Upgrading database, this will drop tables and recreate.");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
