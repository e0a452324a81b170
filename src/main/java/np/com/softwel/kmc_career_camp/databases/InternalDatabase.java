/*
 * Keeps a local SQLite store for supervisors, projects, job-detail reports and lookup lists of
 * districts, contracts, scopes, wards and units. Lists are loaded in bulk by transactional
 * inserters that take arrays of ContentValues, removed again by the empty methods, and read back
 * as string lists, single values or JobDetailModel rows. The lookups chain together: a scope name
 * leads to a scope_id, and scope_id together with dyear, dcode and a contract code or name selects
 * contract rows. Read and clear methods close the database after a successful run, so the next
 * call reopens it through the helper, while the insert methods leave it open.
 */
package np.com.softwel.kmc_career_camp.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import np.com.softwel.kmc_career_camp.models.JobDetailModel;

public class InternalDatabase extends SQLiteOpenHelper {
    private static final String KEY_DATABASE_NAME = "kmc_cc_in.db";
    /**
     * Raising this number makes Android call onUpgrade on devices that already hold version 1,
     * which drops the listed tables and rebuilds them empty.
     */
    private static final int KEY_DATABASE_VERSION = 1;
    /**
     * The events, construction_type, user_detail and tbl_observation_items names are used by
     * onUpgrade and by the empty methods, but they are not among the tables that onCreate builds.
     */
    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_CONSTRUCTION_TYPE = "construction_type";
    private static final String TABLE_CONTRACT = "contract";
    private static final String TABLE_ABBR_DISTRICT = "abbr_district";
    private static final String TABLE_USER_DETAIL = "user_detail";
    private static final String TABLE_SCOPES = "tbl_scopes";
    private static final String TABLE_OBSERVATION_ITEMS = "tbl_observation_items";

    /**
     * Public, unlike the other table names, so other classes can reference them, for example as
     * the table argument of insertData, emptyTable, getLists or getRowCount.
     */
    public static final String TABLE_PROJECTS = "tbl_projects";
    public static final String TABLE_JOB_DETAILS = "tbl_job_details";
    public static final String TABLE_SUPERVISOR = "tbl_supervisor";

    private static final String TABLE_WARDS = "tbl_wards";
    private static final String TABLE_UNIT = "tbl_unit";

    private final Context context;

    /**
     * The file is not opened here; Android creates kmc_cc_in.db and runs onCreate on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public InternalDatabase(Context context) {
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All statements share one try, so if one fails the later tables are not created while the
        // earlier ones remain; the error is only printed and logged.
        try {
            // IF NOT EXISTS lets onUpgrade call onCreate again without failing on tables it did
            // not drop, such as tbl_supervisor, tbl_wards and tbl_unit, which keep their rows.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SUPERVISOR + " (sup_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "user_id VARCHAR, observer_name VARCHAR, status VARCHAR, email VARCHAR, user_type VARCHAR, username VARCHAR, batch VARCHAR, groups VARCHAR);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROJECTS + " (p_id INTEGER PRIMARY KEY AUTOINCREMENT, pro_id INTEGER, project_name VARCHAR, description VARCHAR, status VARCHAR);");
            // report_status defaults to 0 and getDetailsList parses it as an int, so it must hold
            // digits; batch, engaged_from and engaged_to also become 0 when an insert omits them.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_JOB_DETAILS +
                    " (jd_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, db_name VARCHAR, user_id VARCHAR, username VARCHAR, intern_name VARCHAR, " +
                    "batch VARCHAR NOT NULL DEFAULT 0, " +
                    "point_latitude REAL (50) NOT NULL DEFAULT 0, " +
                    "point_longitude REAL (50) NOT NULL DEFAULT 0, " +
                    "point_elevation REAL (50) NOT NULL DEFAULT 0, " +
                    "job_date VARCHAR,  " +
                    "engaged_from VARCHAR NOT NULL DEFAULT 0, " +
                    "engaged_to VARCHAR NOT NULL DEFAULT 0, " +
                    "assigned_division VARCHAR, supervisor_name VARCHAR, " +
                    "task_type VARCHAR, task_assignee VARCHAR, " +
                    "project_name VARCHAR, " +
                    "task_details VARCHAR, " +
                    "issues_observed VARCHAR, " +
                    "supervisor_comment VARCHAR, " +
                    "report_status VARCHAR NOT NULL DEFAULT 0," +
                    " istestdata BOOLEAN);");
            // The tables that the district, contract, scope, ward and unit methods read and fill
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ABBR_DISTRICT + " (d_id INTEGER PRIMARY KEY AUTOINCREMENT, district_name VARCHAR, district_abbr VARCHAR);");
            // scope_id here is text while tbl_scopes.scope_id is an integer; under SQLite affinity
            // rules the join in getContractScopeWithContract converts the text side to a number,
            // so "3" matches 3.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTRACT + " (c_id INTEGER PRIMARY KEY AUTOINCREMENT, scope_id VARCHAR, contract_scope VARCHAR, " +
                    "ward_num VARCHAR, dcode VARCHAR, dyear VARCHAR, contract_id VARCHAR, contract_name VARCHAR, description VARCHAR);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCOPES + " (scope_id INTEGER PRIMARY KEY AUTOINCREMENT, scope_name VARCHAR);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WARDS + " (w_id INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR, wards VARCHAR);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UNIT + " (u_id INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR, unit VARCHAR);");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ID Exception", ex.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each listed table loses all its rows, because it is dropped before onCreate recreates
        // the schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ABBR_DISTRICT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_TYPE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTRACT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SCOPES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_OBSERVATION_ITEMS);

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PROJECTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_JOB_DETAILS);

        onCreate(sqLiteDatabase);
    }

    /**
     * Loads the whole batch in one transaction. If any ContentValues lacks district_name or
     * district_abbr, cv.get returns null, toString throws, and endTransaction rolls back every row
     * of the batch. An empty array commits nothing.
     */
    public void fastInsertAbbrDistrict(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, TABLE_ABBR_DISTRICT);

        try {
            // A single transaction for all rows makes the batch all-or-nothing, and SQLite commits
            // once instead of once per insert.
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserter.prepareForInsert();
                // Every value is bound as a string; SQLite then stores it according to the
                // column's declared type.
                inserter.bind(inserter.getColumnIndex("district_name"), cv.get("district_name").toString());
                inserter.bind(inserter.getColumnIndex("district_abbr"), cv.get("district_abbr").toString());
                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; the inserter is
            // closed either way, and the database stays open.
            db.endTransaction();
            inserter.close();
        }
    }

    /**
     * Same all-or-nothing bulk load as fastInsertAbbrDistrict, over eight contract columns; each
     * ContentValues needs all eight keys or the whole batch rolls back.
     */
    public void fastInsertContract(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, TABLE_CONTRACT);

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserter.prepareForInsert();
                inserter.bind(inserter.getColumnIndex("scope_id"), cv.get("scope_id").toString());
                inserter.bind(inserter.getColumnIndex("contract_scope"), cv.get("contract_scope").toString());
                inserter.bind(inserter.getColumnIndex("ward_num"), cv.get("ward_num").toString());
                inserter.bind(inserter.getColumnIndex("dcode"), cv.get("dcode").toString());
                inserter.bind(inserter.getColumnIndex("dyear"), cv.get("dyear").toString());
                inserter.bind(inserter.getColumnIndex("contract_id"), cv.get("contract_id").toString());
                inserter.bind(inserter.getColumnIndex("contract_name"), cv.get("contract_name").toString());
                inserter.bind(inserter.getColumnIndex("description"), cv.get("description").toString());
                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
    }

    /**
     * Each input needs only a "ward" key, whose value goes into both id and wards, so ward "5"
     * becomes a row with id "5" and wards "5".
     */
    public void fastInsertWard(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, TABLE_WARDS);

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserter.prepareForInsert();
                inserter.bind(inserter.getColumnIndex("id"), cv.get("ward").toString());
                inserter.bind(inserter.getColumnIndex("wards"), cv.get("ward").toString());
                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
    }

    /**
     * Same pattern for tbl_unit; each input needs both the "id" and "unit" keys.
     */
    public void fastInsertUnits(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, TABLE_UNIT);

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserter.prepareForInsert();
                inserter.bind(inserter.getColumnIndex("id"), cv.get("id").toString());
                inserter.bind(inserter.getColumnIndex("unit"), cv.get("unit").toString());
                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
    }

    /**
     * Generic form of the fast inserts: for each ContentValues, it binds exactly the columns named
     * in field, reading each from the key of the same name. For example, field
     * {"pro_id","project_name"} with tbl_projects fills those two columns, p_id autoincrements,
     * and the other columns stay null. A key missing from any ContentValues throws and rolls back
     * the batch.
     */
    public void insertData(ContentValues[] contentValues, String table, String[] field) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, table);

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserter.prepareForInsert();
                for (String insert_field : field) {
                    inserter.bind(inserter.getColumnIndex(insert_field), cv.get(insert_field).toString());
                }

                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
    }


    /**
     * Deletes all rows, then removes the table's sqlite_sequence entry so the next AUTOINCREMENT
     * id starts again at 1. Any SQL error is printed and swallowed, and the database is closed
     * only when both statements succeed.
     */
    public void emptyTable(String table_name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + table_name);
            db.execSQL("delete from sqlite_sequence where name='" + table_name + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears events without touching sqlite_sequence, so ids continue from the last one used.
     */
    public void emptyEventList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_EVENTS);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches emptyTable(TABLE_SCOPES), with the sequence name written as a literal that has to
     * match the table constant.
     */
    public void emptyScopesTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_SCOPES);
            db.execSQL("delete from sqlite_sequence where name='tbl_scopes'");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void emptyObsItemTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_OBSERVATION_ITEMS);
            db.execSQL("delete from sqlite_sequence where name='tbl_observation_items'");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes from construction_type and leaves its sequence entry in place.
     */
    public void emptyObservationList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONSTRUCTION_TYPE);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The literal 'contract' matches TABLE_CONTRACT, so c_id restarts at 1 on the next
     * fastInsertContract.
     */
    public void emptyContract() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONTRACT);
            db.execSQL("delete from sqlite_sequence where name='contract'");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches emptyTable(TABLE_UNIT), so u_id restarts at 1.
     */
    public void emptyUnitTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_UNIT);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_UNIT + "'");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears user_detail without resetting its sequence.
     */
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_USER_DETAIL);
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets d_id along with the rows, so the next bulk load numbers districts from 1.
     */
    public void emptyAbbrDistrict() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_ABBR_DISTRICT);
            db.execSQL("delete from sqlite_sequence where name='abbr_district'");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches emptyTable(TABLE_WARDS), so w_id restarts at 1.
     */
    public void emptyAbbrWards() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WARDS);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_WARDS + "'");
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the row count cast to int, so a count above Integer.MAX_VALUE would wrap;
     * getTableCount returns the same count as a long.
     */
    public int getRowCount(String table) {
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db

        long cnt = DatabaseUtils.longForQuery(db, "SELECT COUNT (*) FROM " + table , null);
        db.close();

        return (int) cnt;
    }


    /**
     * Produces the same count as getRowCount, read as a single long through a compiled statement's
     * simpleQueryForLong.
     */
    public long getTableCount(String table_name) {
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db

        String count = String.format("SELECT COUNT(*) FROM %s", table_name);
        SQLiteStatement statement = db.compileStatement(count);
        long count_rows = statement.simpleQueryForLong();
        statement.close();
        db.close();
        return count_rows;
    }

    /**
     * Builds one display string per distinct observer_name and email pair, as "NAME (EMAIL)". The
     * same name with two emails gives two entries, a null email shows as "null", and an empty
     * table gives an empty list.
     */
    public ArrayList<String> getSupervisorList() {
        ArrayList<String> sup_list = new ArrayList<>();
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db

        String query_request = String.format("SELECT DISTINCT observer_name, email FROM %s", TABLE_SUPERVISOR);
        Cursor cursor = db.rawQuery(query_request, new String[]{});

        // looping through all rows and adding to list
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    sup_list.add(cursor.getString(cursor.getColumnIndex("observer_name")) +
                    " ("+cursor.getString(cursor.getColumnIndex("email"))+")");
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return sup_list;
    }

    /**
     * Returns a single column as strings. The select text must be one column name, because the
     * same text is looked up as the result column. The where text is appended as is, so it must
     * start with a space: " WHERE batch='1'" gives "SELECT username FROM tbl_supervisor WHERE
     * batch='1'", and "" returns every row.
     */
    public ArrayList<String> getLists(String table, String select, String where) {
        ArrayList<String> return_list = new ArrayList<>();
        SQLiteDatabase db;
        db = this.getWritableDatabase(); // help to read db

        String query_request = "SELECT "+select+" FROM " + table + where;

        Cursor cursor = db.rawQuery(query_request, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String item = cursor.getString(cursor.getColumnIndex(select));
                    return_list.add(item);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return return_list;
    }

    /**
     * Reads every row of tbl_unit but keeps only the unit column, sorted A to Z; duplicate units
     * stay in the list.
     */
    public ArrayList<String> getUnit() {
        ArrayList<String> unit_list = new ArrayList<>();
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db

        String query_get_units = "SELECT * FROM " + TABLE_UNIT + " ORDER BY unit ASC";
        Cursor cursor = db.rawQuery(query_get_units, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String unit = cursor.getString(cursor.getColumnIndex("unit"));
                    unit_list.add(unit);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return unit_list;
    }


    /**
     * Lists each scope name once, in whatever order SQLite returns them.
     */
    public ArrayList<String> getContractScope() {
        ArrayList<String> contract_scope_list = new ArrayList<>();
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db
        String query = "SELECT DISTINCT scope_name FROM tbl_scopes";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String scope_name = cursor.getString(cursor.getColumnIndex("scope_name"));
                    contract_scope_list.add(scope_name);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return contract_scope_list;
    }

    /**
     * Only scopes that at least one contract row refers to appear here; DISTINCT removes the
     * repeats the join produces when a scope has several contracts.
     */
    public ArrayList<String> getContractScopeWithContract() {
        ArrayList<String> contract_scope_list = new ArrayList<>();
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db
        String query = "SELECT DISTINCT scope_name FROM tbl_scopes s INNER JOIN contract c ON s.scope_id=c.scope_id";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String scope_name = cursor.getString(cursor.getColumnIndex("scope_name"));
                    contract_scope_list.add(scope_name);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return contract_scope_list;
    }

    /**
     * Each matching row overwrites contract_name, so the last row in DESC order is returned: names
     * "B" and "A" for the same key return "A". No match returns "". String.valueOf turns a null
     * argument into the text "null", which is then matched literally.
     */
    public String getContractName(String contractCode, String dyear, String scope_id, String dcode) {
        String contract_name = "";

        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db

        String query_contract_name = "SELECT contract_name FROM contract " +
                "WHERE contract_id=? and dyear=? AND scope_id=? AND dcode=?" +
                " ORDER BY contract_name DESC";
        Cursor cursor = db.rawQuery(query_contract_name, new String[]{
                String.valueOf(contractCode), String.valueOf(dyear), String.valueOf(scope_id), String.valueOf(dcode)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    contract_name = cursor.getString(cursor.getColumnIndex("contract_name"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return contract_name;
    }

    /**
     * Returns the contract_id, not the description, of the matching rows. Because of the ascending
     * order the loop keeps the largest id. The sort is textual since contract_id is VARCHAR, so
     * ids "12" and "9" return "9".
     */
    public String getContractDetail(String contractName, String dyear, String scope, String dcode) {
        String contract_detail = "";
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db
        String query = "SELECT DISTINCT contract_id, description FROM contract WHERE contract_name=?"
                + " and dyear=? AND scope_id=? AND dcode=?"
                +" ORDER BY contract_id ASC";
        Cursor cursor = db.rawQuery(query, new String[]{
                String.valueOf(contractName), String.valueOf(dyear), String.valueOf(scope), String.valueOf(dcode)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    contract_detail = cursor.getString(cursor.getColumnIndex("contract_id"));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        db.close();
        return contract_detail;
    }

    /**
     * The where text is inserted after WHERE as raw SQL, so the caller must quote string values,
     * e.g. "scope_id='3'". The method returns the field from the last matching row, or "" when
     * nothing matches.
     */
    public String getValueFromWhere(String table, String where, String field) {
        String value = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query_request = "SELECT * FROM " + table + " WHERE " + where;
        Cursor cursor = db.rawQuery(query_request, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    value = cursor.getString(cursor.getColumnIndex(field));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Builds one model per distinct uuid, db_name, username and report_status combination, sorted
     * by db_name as text in descending order. The model's other fields keep their defaults.
     */
    public ArrayList<JobDetailModel> getDetailsList() {
        ArrayList<JobDetailModel> detailsModels = new ArrayList<>();
        SQLiteDatabase db;
        db = this.getReadableDatabase(); // help to read db
        String query_request = String.format("SELECT DISTINCT uuid, db_name, username, report_status FROM %s ORDER BY db_name DESC", TABLE_JOB_DETAILS);
        Cursor cursor = db.rawQuery(query_request, new String[]{});

        // looping through all rows and adding to list
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    JobDetailModel jobData = new JobDetailModel();
                    jobData.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    jobData.db_name = cursor.getString(cursor.getColumnIndex("db_name"));
                    jobData.username = cursor.getString(cursor.getColumnIndex("username"));
                    // report_status is stored as text, so it is parsed here; a value that is not
                    // an integer throws NumberFormatException.
                    jobData.report_status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("report_status")));
                    detailsModels.add(jobData);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        return detailsModels;
    }
}
