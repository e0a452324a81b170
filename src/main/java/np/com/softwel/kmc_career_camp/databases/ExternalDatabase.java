/*
 * Stores file attachment records and job detail records in a local SQLite database called
 * kmc_cc_ex.db, managed through SQLiteOpenHelper. onCreate builds the two tables it defines (file
 * and tbl_job_details), and onUpgrade drops both and rebuilds them. Nearly every public method
 * gets a connection, runs one query or statement, and closes it before returning. Callers
 * therefore need no open or close step of their own. getFileList and getImage both hand back the
 * shared fileList field, so a list returned by one can be cleared by a later getImage call.
 */
package np.com.softwel.kmc_career_camp.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import np.com.softwel.kmc_career_camp.models.File_Model;
import np.com.softwel.kmc_career_camp.models.JobDetailModel;

public class ExternalDatabase extends SQLiteOpenHelper {


    /**
     * Passed to SQLiteOpenHelper. Raising it runs onUpgrade on the next open, which wipes both
     * tables.
     */
    private static final int KEY_DATABASE_VERSION = 1;

    private static final String KEY_DATABASE_NAME = "kmc_cc_ex.db";
    public static final String TABLE_FILE = "file";
    private static final String TABLE_INITIAL_DETAILS = "initial_details";
    private static final String TABLE_EVENT_RECORDING = "event_recording";
    private static final String TABLE_CONSTRUCTION_OBSERVATION_DETAIL = "construction_observation_detail";
    private static final String TABLE_USER_DETAIL = "tbl_user_detail";
    public static final String TABLE_JOB_DETAILS = "tbl_job_details";




    /**
     * Built from the platform data directory plus a package folder and the database name. It is
     * read only by checkDataBase, which adds another "/data/" prefix before opening that path.
     */
    private static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.kmc_career_camp/databases/" + KEY_DATABASE_NAME;

    private final Context myContext;

    private static final String KEY_LOG = "created";
    /**
     * Reused across calls rather than being local. getFileList replaces it with a new list, while
     * getImage clears and refills the same instance.
     */
    private ArrayList<File_Model> fileList = new ArrayList<>();


    /**
     * Only records the database name and version; the file is opened or created lazily on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public ExternalDatabase(Context context) {
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.myContext = context;
        Log.d(KEY_LOG, "created");
    }


    /**
     * Deletes the kmc_cc_ex.db file before any connection is opened, so the next access creates it
     * from scratch through onCreate and all earlier rows are gone.
     */
    public ExternalDatabase(Context context, int version) {
        super(context, KEY_DATABASE_NAME, null, version);
        context.deleteDatabase(KEY_DATABASE_NAME);
        this.myContext = context;
        Log.d(KEY_LOG, "created");
    }


    /**
     * Does not set file_id, so SQLite assigns the next AUTOINCREMENT value. The media column is
     * also left unset, so it stays null. A failed insert returns -1, which this method ignores.
     */
    public void addImage(File_Model model) {

        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();


        values.put("form_id", model.form_id);
        values.put("file_name", model.file_name);
        values.put("file_note", model.file_note);
        values.put("file_type", model.file_type);
        values.put("uuid", model.uuid);

        db.insert(TABLE_FILE, null, values);



        db.close();

    }

    /**
     * Returns every file row whose form_id equals id, newest first, because file_id only grows
     * under AUTOINCREMENT. With no matches the result is an empty list, never null.
     */
    public ArrayList<File_Model> getFileList(String id) {
        // A fresh list is assigned here. A list returned by an earlier call is not changed by this
        // query, but a later getImage call clears whatever list this one returns.
        fileList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM " + TABLE_FILE + " where form_id=?" + " ORDER BY file_id DESC", new String[]{String.valueOf(id)});
        // The count check and the moveToFirst check both skip the loop on an empty result, so a
        // query with no rows returns an empty list.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model model = new File_Model();

                    model.id = (cursor.getInt(cursor.getColumnIndex("file_id")));
                    model.form_id = (cursor.getString(cursor.getColumnIndex("form_id")));
                    model.file_name = (cursor.getString(cursor.getColumnIndex("file_name")));
                    model.file_note = (cursor.getString(cursor.getColumnIndex("file_note")));
                    model.file_type = (cursor.getString(cursor.getColumnIndex("file_type")));
                    model.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    fileList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return fileList;
    }

    /**
     * Selects by file_type instead of form_id and also reads the media column as a blob. Otherwise
     * it maps rows the same way as getFileList, newest first.
     */
    public ArrayList<File_Model> getImage(String name) {
        // Clears and returns the shared fileList field, so this also empties any list a caller
        // still holds from an earlier getImage or getFileList call.
        fileList.clear();

        SQLiteDatabase db = this.getWritableDatabase();


        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM " + TABLE_FILE + " where file_type=?" + " ORDER BY file_id DESC", new String[]{String.valueOf(name)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model model = new File_Model();

                    model.id = (cursor.getInt(cursor.getColumnIndex("file_id")));
                    model.form_id = (cursor.getString(cursor.getColumnIndex("uuid")));
                    model.file_name = (cursor.getString(cursor.getColumnIndex("file_name")));
                    model.file_note = (cursor.getString(cursor.getColumnIndex("file_note")));
                    model.file_type = (cursor.getString(cursor.getColumnIndex("file_type")));
                    model.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    model.media = (cursor.getBlob(cursor.getColumnIndex("media")));
                    fileList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return fileList;
    }

    /**
     * Loads every job detail row tagged with the given db_name. Columns the model does not carry,
     * such as intern_name, supervisor_comment, istestdata and report_status, are not read.
     */
    public ArrayList<JobDetailModel> getJobDetails(String dbName) {
        ArrayList<JobDetailModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM " + TABLE_JOB_DETAILS + " WHERE db_name=?", new String[]{String.valueOf(dbName)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    JobDetailModel model = new JobDetailModel();

                    model.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    model.db_name = (cursor.getString(cursor.getColumnIndex("db_name")));
                    // getDouble reads the REAL columns. Their NOT NULL DEFAULT 0 means an unset
                    // coordinate comes back as 0.0 rather than null.
                    model.point_latitude = (cursor.getDouble(cursor.getColumnIndex("point_latitude")));
                    model.point_longitude = (cursor.getDouble(cursor.getColumnIndex("point_longitude")));
                    model.point_elevation = (cursor.getDouble(cursor.getColumnIndex("point_elevation")));
                    model.job_date = (cursor.getString(cursor.getColumnIndex("job_date")));
                    model.engaged_from = (cursor.getString(cursor.getColumnIndex("engaged_from")));
                    model.engaged_to = (cursor.getString(cursor.getColumnIndex("engaged_to")));
                    model.assigned_division = (cursor.getString(cursor.getColumnIndex("assigned_division")));
                    model.supervisor_name = (cursor.getString(cursor.getColumnIndex("supervisor_name")));
                    model.task_type = (cursor.getString(cursor.getColumnIndex("task_type")));
                    model.task_assignee = (cursor.getString(cursor.getColumnIndex("task_assignee")));
                    model.project_name = (cursor.getString(cursor.getColumnIndex("project_name")));
                    model.task_details = (cursor.getString(cursor.getColumnIndex("task_details")));
                    model.issues_observed = (cursor.getString(cursor.getColumnIndex("issues_observed")));
                    model.username = (cursor.getString(cursor.getColumnIndex("username")));
                    model.user_id = (cursor.getString(cursor.getColumnIndex("user_id")));
                    model.batch = (cursor.getString(cursor.getColumnIndex("batch")));
                    list.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return list;
    }


    /**
     * Updates the row whose file_id equals p.id and reports whether at least one row changed. For
     * example, p.id = 7 with no such row returns false.
     */
    public boolean updateImage(File_Model p) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("file_name", p.file_name);
        // file_note must not be null here. An empty note leaves the stored note as it is, so only
        // file_name is written in that case.
        if (!p.file_note.equals("")) {
            values.put("file_note", p.file_note);
        }

        long rows;
        // p.id is numeric and is joined straight into the where clause, giving for example
        // "file_id=7", so no selection arguments are needed.
        rows = db.update(TABLE_FILE, values, "file_id=" + p.id, null);

        db.close();
        return rows > 0;
    }


    /**
     * Deletes every event_recording row with this form_id. Any exception is printed and leaves ret
     * at 0, so the method then returns false.
     */
    public boolean removeEvent(String event_id) {
        long ret = 0;

        try {
            String[] selectionArgs = {event_id};
            ret = this.getWritableDatabase().delete(TABLE_EVENT_RECORDING, "form_id=?", selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SQLiteOpenHelper returns its cached connection here, so this closes the one used by the
        // delete. If the delete failed before a connection existed, it opens one just to close it.
        this.getWritableDatabase().close();

        return ret > 0;
    }


    /**
     * Removes every file row tied to the form, not a single file. The return value only tells
     * whether at least one row matched.
     */
    public boolean removeFile(String event_id) {
        int ret = 0;

        try {
            String[] selectionArgs = {event_id};
            ret = this.getWritableDatabase().delete(TABLE_FILE, "form_id=?", selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.getWritableDatabase().close();

        return ret > 0;
    }

    /**
     * Same pattern as removeEvent, applied to construction_observation_detail by form_id.
     */
    public boolean removeObservation(String id) {
        long ret = 0;

        try {
            String[] selectionArgs = {id};
            ret = this.getWritableDatabase().delete(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, "form_id=?", selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.getWritableDatabase().close();

        return ret > 0;
    }


    /**
     * Deletes a single file row by its primary key, passed as a string selection argument. It
     * returns false when no row has that id or the delete throws.
     */
    public boolean removeImage(String id) {
        int ret = 0;

        try {
            String[] selectionArgs = {id};
            ret = this.getWritableDatabase().delete(TABLE_FILE, "file_id=?", selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.getWritableDatabase().close();

        return ret > 0;
    }


    /**
     * Renames by matching the current stored name instead of the id, so every row whose file_name
     * equals name gets p.file_name. Two rows with the same name are both renamed.
     */
    public boolean updateImage(File_Model p, String name) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("file_name", p.file_name);

        long rows;
        rows = db.update(TABLE_FILE, values, "file_name=?", new String[]{String.valueOf(name)});

        db.close();
        return rows > 0;
    }

    /**
     * Unlike updateImage, this writes file_note even when it is empty or null, so it can clear a
     * note.
     */
    public boolean updateDescription(File_Model p) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("file_note", p.file_note);

        int rows;
        rows = db.update(TABLE_FILE, values, "file_id=" + p.id, null);

        db.close();
        return rows > 0;
    }


    /**
     * Fills a local list of file names only, so the shared fileList field is untouched.
     */
    public ArrayList<String> getFile(String id) {
        ArrayList<String> fileNames = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM " + TABLE_FILE + " where form_id=?" + " ORDER BY file_id DESC", new String[]{String.valueOf(id)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // The model only carries the name across; nothing else is read from the row.
                    File_Model model = new File_Model();

                    model.file_name = (cursor.getString(cursor.getColumnIndex("file_name")));
                    fileNames.add(model.file_name);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return fileNames;
    }


    /**
     * When checkDataBase finds no readable file, opening a readable connection makes
     * SQLiteOpenHelper create the database and run onCreate. The connection is left open.
     */
    public void createDataBase() {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            this.getReadableDatabase();
        }
    }


    /**
     * Probes by opening the path read-only. A SQLiteException means no usable file, and any
     * database that did open is closed at once, so only the boolean is returned.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = CURRENT_DB_PATH;
            checkDB = SQLiteDatabase.openDatabase("/data/" + myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }


    /**
     * Copies an asset file byte by byte into a fixed databases path in 1024-byte chunks. Any
     * exception, such as a missing asset or an unwritable path, returns false. Streams opened
     * before the failure are not closed on that path.
     */
    public boolean importDBFromAsset() {
        try {

            InputStream is = myContext.getAssets().open("kmc_csm_ex.db");

            String outFileName = "/data/data/np.com.softwel.kmc_csm/databases/" + "kmc_csm_ex.db";
            OutputStream os = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop. A read of 0 bytes also stops
            // it.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
            is.close();

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Checks whether the selected table has any rows
     *
     * @param tab   table to get row count
     */
    public boolean getRowCount(String tab, String query) {
        SQLiteDatabase db = this.getReadableDatabase();
        long rowCount = DatabaseUtils.longForQuery(db, "SELECT COUNT (*) FROM " + tab + query, new String[0]);
        db.close();

        return rowCount > 0;
    }

    /**
     * Reports whether event_recording holds at least one row. It throws if that table does not
     * exist in the open database.
     */
    public boolean getEventRecordingCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long rowCount = DatabaseUtils.longForQuery(db, "SELECT COUNT (*) FROM " + TABLE_EVENT_RECORDING, null);
        db.close();

        return rowCount > 0;
    }


    /**
     * IF EXISTS makes each statement a no-op for a missing table, so repeated calls do not throw.
     * This method does not close the connection.
     */
    public void dropTableIfExists() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + "abbr_district");
        db.execSQL("DROP TABLE IF EXISTS " + "construction_type");
        db.execSQL("DROP TABLE IF EXISTS " + "events");
        db.execSQL("DROP TABLE IF EXISTS " + "contract_id");
        db.execSQL("DROP TABLE IF EXISTS " + "user_detail");
        db.execSQL("DROP TABLE IF EXISTS " + "abbr_highway");
        db.execSQL("DROP TABLE IF EXISTS " + "map_data");


    }


    /**
     * query is used as the raw where clause with no arguments. A null clause updates every row in
     * the table, and the result is true when at least one row changed.
     */
    public boolean updateDataInTable(ContentValues values, String tabName, String query) {

        SQLiteDatabase db = this.getWritableDatabase();

        long rows = db.update(tabName, values, query, null);

        db.close();

        return rows > 0;
    }

    /**
     * insert returns the new rowid, or -1 on failure. Since rowids start at 1, row > 0 separates
     * success from failure.
     */
    public boolean insertDataInTable(ContentValues value, String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();

        long row = db.insert(tableName, null, value);

        db.close(); // Closing database connection

        return (row > 0);
    }


    /**
     * Each empty method deletes all rows of one fixed table. Exceptions, such as a missing table,
     * are printed and swallowed. If the delete throws, the connection is left open.
     */
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from user_detail");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void emptyObservationList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from construction_type");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void emptyEventList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from events");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears event_recording, the table that removeEvent deletes from one form at a time.
     */
    public void emptyEvent() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from event_recording");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears every attachment record at once; removeFile and removeImage delete by form or by id
     * instead.
     */
    public void emptyFile() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from file");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears all rows of construction_observation_detail; removeObservation deletes only the rows
     * of one form.
     */
    public void emptyConsObrDe() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void emptyInitialDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from " + TABLE_INITIAL_DETAILS);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removing the sqlite_sequence entry makes the next inserted contract_id row get id 1 again.
     */
    public void emptyRoadCode() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from contract_id");
            // also resets the autoincrement counter of the table
            db.execSQL("delete from sqlite_sequence where name='contract_id'");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * tabName is joined into both statements, so it must be a plain table name. For a table
     * without AUTOINCREMENT, the second delete matches no row and has no effect.
     */
    public void emptyTable(String tabName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("delete from " + tabName);
            // also resets the autoincrement counter of the table
            db.execSQL("delete from sqlite_sequence where name='" + tabName + "'");

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on every open. From API 28 it switches the connection out of write-ahead logging, so
     * writes go through the rollback journal straight into the single .db file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }


    /**
     * Runs only when the database file is first created, or when onUpgrade calls it. IF NOT EXISTS
     * keeps a second run from failing on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // engaged_from, engaged_to and report_status are text columns with default 0, so rows
            // inserted without them read back as "0".
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOB_DETAILS + " (" +
                    "jd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uuid VARCHAR, " +
                    "db_name VARCHAR, " +
                    "user_id VARCHAR, " +
                    "username VARCHAR, " +
                    "intern_name VARCHAR, " +
                    "batch VARCHAR, " +
                    "point_latitude REAL (50) NOT NULL DEFAULT 0, " +
                    "point_longitude REAL (50) NOT NULL DEFAULT 0, " +
                    "point_elevation REAL (50) NOT NULL DEFAULT 0, " +
                    "job_date VARCHAR, " +
                     " engaged_from VARCHAR NOT NULL DEFAULT 0, " +
                    "engaged_to VARCHAR NOT NULL DEFAULT 0, " +
                    "assigned_division VARCHAR, " +
                    "supervisor_name VARCHAR, " +
                    "task_type VARCHAR, " +
                    "task_assignee VARCHAR, " +
                    "project_name VARCHAR, " +
                    "task_details VARCHAR, " +
                    "issues_observed VARCHAR, " +
                    "supervisor_comment VARCHAR, " +
                    "istestdata BOOLEAN, " +
                    "report_status VARCHAR NOT NULL DEFAULT 0" +
                    ");");

            // media is declared VARCHAR. SQLite's dynamic typing still lets blob values be stored
            // there and read with getBlob, as getImage does.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FILE + " (" +
                    "file_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "form_id VARCHAR, " +
                    "uuid VARCHAR, " +
                    "file_name VARCHAR, " +
                    "file_note VARCHAR, " +
                    "file_type VARCHAR, " +
                    "media VARCHAR" +
                    ");");


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any version change, up or down the upgrade path, drops both tables and recreates them empty
     * through onCreate. All stored file and job rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_DETAILS);
        onCreate(db);

    }


}
