/*
 * Stores three kinds of local data in one SQLite database: order records kept as JSON text, a list
 * of order statuses, and company rules for moving between statuses. onCreate builds all three
 * tables with IF NOT EXISTS, so the other methods can call it again to rebuild one dropped table
 * without touching the rest. onUpgrade drops everything, so raising the version wipes all stored
 * data. Nearly every method gets the helper's cached connection and closes it before returning, so
 * the next call on the same instance reopens it. The status and settings methods only insert and
 * the delete methods only empty a table, so a refresh has to be a delete followed by fresh
 * inserts.
 */
package com.tallalin.taskme.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import classes.AppCompanySettings;
import classes.OrderDatabase;
import classes.OrderStatus;

import com.tallalin.taskme.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Database handler for updated jobs, order statuses and app company settings.
 */
public class DatabaseHandlerJobs extends SQLiteOpenHelper {

    // on below line we are specifying our database name,
    // database version and our table name.
    private static final String DATABASE_NAME = "DBUpdatedJobs";

    // increasing this version makes the helper call "onUpgrade".
    private static final int DATABASE_VERSION = 1;

    // on below line we are creating variables for the keys in our table.
    Context context;
    /**
     * Primary-key column name in all three tables; deleteEntryByKEY_ID and updateJob write the
     * literal "id" in their where clauses, so renaming this needs them changed too.
     */
    private static final String KEY_ID = "id";


    /**
     * Table of jobs; onUpgrade and deleteAllData name it by a literal string, not through this
     * constant.
     */
    private static final String TABLE_NAME = "UpdatedJobs";
    private static final String KEY_ORDER_ID = "order_id";
    /**
     * Holds JSONObject.toString() text; it is read back as a plain String and never parsed here.
     */
    private static final String KEY_ORDER_JSON = "order_json";

    private static final String TABLE_STATUS_NAME = "OrderStatus";
    private static final String KEY_ORDER_STATUS_NAME = "order_status_name";
    /**
     * Declared INTEGER, but updateListingOrderStatus puts it as text; SQLite's INTEGER affinity
     * turns numeric text such as "4" back into the integer 4.
     */
    private static final String KEY_ORDER_STATUS_ID = "order_status_id";
    private static final String KEY_ORDER_GENERAL_ID = "order_general_id";
    /**
     * Booleans put through ContentValues are stored by SQLite as 1 or 0.
     */
    private static final String KEY_ORDER_IS_ACTIVE = "order_isActive";
    private static final String KEY_ORDER_VIEW_NAME = "order_view_name";




    private static final String TABLE_APP_COMPANY_SETTING = "AppCompanySettings";
    private static final String KEY_ID_APP_COMPANY_SETTINGS = "idAppCompanySettings";
    private static final String KEY_RULE_APP_COMPANY_SETTINGS = "rule";
    /**
     * Stored as 1 or 0 from a boolean; checkStatusNeedScanOrManPower filters on "= 1", so it
     * depends on that encoding.
     */
    private static final String KEY_ENABLE_APP_COMPANY_SETTINGS = "enable";
    private static final String KEY_CURRENT_STATUS_APP_COMPANY_SETTINGS = "currentStatus";
    private static final String KEY_TO_STATUS_APP_COMPANY_SETTINGS = "toStatus";
    private static final String KEY_IS_MANPOWER_WORKER_APP_COMPANY_SETTINGS = "isManPowerWorker";
    /**
     * Like the enable column, stored as 1 or 0 and matched against 1 in the scan branch of
     * checkStatusNeedScanOrManPower.
     */
    private static final String KEY_IS_SCAN_REQUIRED_APP_COMPANY_SETTINGS = "isScanRequired";


    /**
     * Constructor keeps a reference of the passed context.
     **/
    public DatabaseHandlerJobs(Context context) {
        // A null cursor factory gives default cursors; DATABASE_VERSION decides whether the first
        // open runs onCreate or onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Checks a column name against the jobs table only. LIMIT 0 returns no rows, but the cursor
     * still carries the column names, so getColumnIndex works. Any exception, such as a missing
     * table, gives false.
     */
    public boolean existsColumnInTable(String columnToCheck) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                "SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
            int index = cursor.getColumnIndex(columnToCheck);
            if (index != -1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * Runs only when the database file is first created; it is also called from onUpgrade,
     * deleteAllData and reset, where IF NOT EXISTS skips tables that are still there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // on below line we are creating
        // an sqlite query and we are
        // setting our column names
        // along with their data types.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ORDER_JSON + " TEXT"
                + ")";
        // No unique constraint, so inserting the same status twice stores two rows.
        String CREATE_TABLE_STATUS = "CREATE TABLE IF NOT EXISTS " + TABLE_STATUS_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_STATUS_NAME + " TEXT,"
                + KEY_ORDER_GENERAL_ID + " INTEGER,"
                + KEY_ORDER_IS_ACTIVE + " INTEGER,"
                + KEY_ORDER_VIEW_NAME + " TEXT,"
                + KEY_ORDER_STATUS_ID + " INTEGER"
                + ")";
        // AUTOINCREMENT stops row ids from being reused, even after
        // deleteAllDataAppCompanySettings empties the table.
        String CREATE_TABLE_APP_COMPANY_SETTINGS = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_COMPANY_SETTING + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ID_APP_COMPANY_SETTINGS + " TEXT,"
                + KEY_RULE_APP_COMPANY_SETTINGS + " TEXT,"
                + KEY_ENABLE_APP_COMPANY_SETTINGS + " INTEGER,"
                + KEY_CURRENT_STATUS_APP_COMPANY_SETTINGS + " INTEGER,"
                + KEY_TO_STATUS_APP_COMPANY_SETTINGS + " INTEGER,"
                + KEY_IS_MANPOWER_WORKER_APP_COMPANY_SETTINGS + " INTEGER,"
                + KEY_IS_SCAN_REQUIRED_APP_COMPANY_SETTINGS + " INTEGER"
                + ")";
        // at last we are calling a exec sql
        // method to execute above sql query
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE_STATUS);
        db.execSQL(CREATE_TABLE_APP_COMPANY_SETTINGS);
    }

    /**
     * Drops every table whatever the old and new versions are, so all jobs, statuses and settings
     * are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drops all tables and creates them again.
        db.execSQL("DROP TABLE IF EXISTS UpdatedJobs");
        db.execSQL("DROP TABLE IF EXISTS AppCompanySettings");
        db.execSQL("DROP TABLE IF EXISTS OrderStatus");
        onCreate(db);
    }

    /**
     * This method will check if the table exist or not
     */
    public boolean isTableExists(String TableName, boolean openDb) {
        // When openDb is true, a writable connection is closed and reopened through
        // getReadableDatabase. The sqlite_master lookup then returns true if any row matches. The
        // connection stays open on the true path and is closed on the false path.
        SQLiteDatabase db = this.getWritableDatabase();
        if (openDb) {
            if (db == null || !db.isOpen()) {
                db = getReadableDatabase();
            }

            if (!db.isReadOnly()) {
                db.close();
                db = getReadableDatabase();
            }
        }

        // A null TableName becomes the text "null" through String.valueOf, so it looks for a table
        // with that name.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(TableName)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
            db.close();
        }
        return false;
    }


    // this method is use to add the order into the our database.
    public void addOrder(JSONArray order_id, JSONObject order_json) {

        // below we are creating a content values variable
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // on below line we are passing all values
        // along with its key and value pair.
        Log.i("","database order id to string:"+order_id.toString());
        values.put(KEY_ORDER_ID, order_id.toString());
        Log.i("","database order json to string:"+order_json.toString());
        values.put(KEY_ORDER_JSON, order_json.toString());

        // after adding all values we are passing
        // content values to our table.
        db.insert(TABLE_NAME, null, values);

        // at last we are closing our
        // database after adding database.
        db.close();


    }

    // we have created a new method for reading all the orders.
    public List<OrderDatabase> getAllJobs() {

        // on below line we are creating a new
        // array list.
        List<OrderDatabase> orderModalArrayList = new ArrayList<>();

        // on below line we are opening our database.
        SQLiteDatabase db = this.getWritableDatabase();


        // on below line we are creating a cursor with query to read data from database.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
        // Reads every job row. Columns are taken by position 0, 1, 2, which follows the CREATE
        // order id, order_id, order_json; adding a column before these would shift the positions.
        Log.i("","database cursor:"+cursor);

        // on below line we are checking if cursor is move to first or not.
        try {
            if (cursor.moveToFirst()) {


                do {

                        // on below line we are adding the data from cursor to our array list.
                        OrderDatabase Order = new OrderDatabase();

                        Log.i("","database get job 2:"+cursor.getString(1));

                        Log.i("","database get job 1:"+cursor.getString(2));

                        // The INTEGER id is read as text, for example "5", and parsed; parseInt
                        // would throw on a null id, and the finally block still closes the cursor
                        // and database.
                        Order.setDatabaseId(Integer.parseInt(cursor.getString(0)));
                        Order.setOrderId(cursor.getString(1));
                        Order.setOrderJson(cursor.getString(2));

                        Log.i("","database get job 3:"+Order.getOrderJson());
                        orderModalArrayList.add(Order);
                } while (cursor.moveToNext());
            }
        }
        finally {
            // Runs on normal return and on exceptions alike, so the cursor and connection are
            // released even if parsing fails.
            cursor.close();
            db.close();
        }


        // at last returning our array list.
        return orderModalArrayList;
    }

    // below is the method for deleting our order.
    public int deleteEntryByKEY_ID(Integer id) {


        // on below line we are creating a variable for database
        // and we are calling a writable method to delete.
        String whereClause = "id = "+ id;
        // The id is concatenated into the clause. A null id gives "id = null", which in SQL
        // matches no row, so the count is 0.
        SQLiteDatabase db = this.getWritableDatabase();
        int numberOfDeletedEntries  = db.delete(TABLE_NAME,whereClause,null);
        Log.i("","number of deleted entries:"+numberOfDeletedEntries);

        // at last we are closing our database.
        db.close();
        // Number of rows removed: 1 when the id exists, 0 when it does not.
        return numberOfDeletedEntries;
    }


    /**
     * Replaces both text columns of the row with the given id and returns how many rows changed: 0
     * when no row has that id, including a null id, which binds as "null". This method leaves the
     * connection open.
     */
    public int updateJob(JSONArray order_id, JSONObject order_json,Integer id){
        int numberOfRows = 0;


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // on below line we are passing all values
        // along with its key and value pair.
        Log.i("","database order id to string:"+order_id.toString());
        values.put(KEY_ORDER_ID, order_id.toString());
        Log.i("","database order json to string:"+order_json.toString());
        values.put(KEY_ORDER_JSON, order_json.toString());

        // after adding all values we are passing
        // content values to our table.
        numberOfRows=  db.update(TABLE_NAME,values, "id= ?",new String[]{String.valueOf(id)});

        return numberOfRows;
    }



    /**
     * Drops and recreates only the jobs table; the status and settings tables already exist, so
     * onCreate's IF NOT EXISTS leaves them and their data as they are.
     */
    public void deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS UpdatedJobs");
        onCreate(db);
        db.close();
    }

    // function to get jobs records count
    public int getRecordsCount() {
        // Counts jobs by loading every row.
        int totalRecords = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        // on below line we are creating a cursor with query to read data from database.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        try {
            // getCount is read only when there is a first row, so an empty table returns 0 and
            // three rows return 3.
            if (cursor.moveToFirst()) {
                totalRecords = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }

        return totalRecords;
    }

    /**
     * Uses DROP TABLE without IF EXISTS, so a missing table throws the declared SQLException
     * before onCreate runs.
     */
    public void reset() throws SQLException {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table " + TABLE_NAME);
        onCreate(db);
        db.close();
    }

    /**
     * Always inserts a new row, even though the name says update; call
     * deleteAllDataAppCompanySettings first to avoid duplicate rules. The id is stored as text.
     */
    public void updateAppCompanySettings(AppCompanySettings appCompanySettings){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_APP_COMPANY_SETTINGS, String.valueOf(appCompanySettings.getId()));
        values.put(KEY_RULE_APP_COMPANY_SETTINGS, appCompanySettings.getRule());
        values.put(KEY_ENABLE_APP_COMPANY_SETTINGS, appCompanySettings.isEnable());
        values.put(KEY_CURRENT_STATUS_APP_COMPANY_SETTINGS, appCompanySettings.getCurrentStatus());
        values.put(KEY_TO_STATUS_APP_COMPANY_SETTINGS, appCompanySettings.getToStatus());
        values.put(KEY_IS_MANPOWER_WORKER_APP_COMPANY_SETTINGS, appCompanySettings.isManPowerWorker());
        values.put(KEY_IS_SCAN_REQUIRED_APP_COMPANY_SETTINGS, appCompanySettings.isScanRequired());

        // after adding all values, pass to our table.
        db.insert(TABLE_APP_COMPANY_SETTING, null, values);

        db.close();
    }

    /**
     * Returns true when at least one enabled rule has the given current status and has the scan
     * flag set (if nextStatusNeedScan) or the manpower flag set (otherwise). nextStatus and the
     * toStatus column are not part of the query. For example, with currentStatus equal to
     * Constants.ASSIGNED, nextStatusNeedScan true and a stored row (currentStatus same,
     * isScanRequired 1, enable 1), the result is true.
     */
    public boolean checkStatusNeedScanOrManPower(int currentStatus, int nextStatus, boolean nextStatusNeedScan){
        // a query is only built for status 2; otherwise the check is false.
        String selectString = "";
        if (currentStatus == Constants.ASSIGNED){
            if(nextStatusNeedScan){
                selectString = "SELECT * FROM " + TABLE_APP_COMPANY_SETTING + " WHERE " + KEY_CURRENT_STATUS_APP_COMPANY_SETTINGS + " = "+ currentStatus + " AND " + KEY_IS_SCAN_REQUIRED_APP_COMPANY_SETTINGS + " = 1 AND " + KEY_ENABLE_APP_COMPANY_SETTINGS +" = 1 " ;
            }else{
                selectString = "SELECT * FROM " + TABLE_APP_COMPANY_SETTING + " WHERE " + KEY_CURRENT_STATUS_APP_COMPANY_SETTINGS + " = "+ currentStatus + " AND " + KEY_IS_MANPOWER_WORKER_APP_COMPANY_SETTINGS + " = 1 AND " + KEY_ENABLE_APP_COMPANY_SETTINGS +" = 1 " ;
            }

        }



        // For any other status the method returns without opening the database.
        if (selectString.isEmpty()) return false;

        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectString, null);
        // moveToFirst is true exactly when the query found at least one row.
        boolean result = cursor.moveToFirst();
        cursor.close();


        db.close();
        return result;
    }

    /**
     * Inserts one status row per call, so refreshing the list needs deleteAllDataOrderStatus first
     * or rows pile up.
     */
    public void updateListingOrderStatus(OrderStatus orderStatus) {

        // below we are creating
        // a content values variable
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // on below line we are passing all values
        // along with its key and value pair.
        values.put(KEY_ORDER_STATUS_ID, String.valueOf(orderStatus.getOrderStatusId()));
        values.put(KEY_ORDER_STATUS_NAME, orderStatus.getOrderStatusName());
        values.put(KEY_ORDER_GENERAL_ID, orderStatus.getOrderGeneralId());
        values.put(KEY_ORDER_IS_ACTIVE, orderStatus.isOrderIsActive());
        values.put(KEY_ORDER_VIEW_NAME, orderStatus.getOrderViewName());

        // after adding all values we are passing
        // content values to our table.
        db.insert(TABLE_STATUS_NAME, null, values);

        // at last we are closing our
        // database after adding database.
        db.close();

    }

    /**
     * Empties the table but keeps its structure, so later inserts need no onCreate call.
     */
    public void deleteAllDataOrderStatus() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from "+ TABLE_STATUS_NAME);
        db.close();
    }

    /**
     * Removes every rule; the AUTOINCREMENT counter is kept, so new rows continue from the last id
     * used.
     */
    public void deleteAllDataAppCompanySettings() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from "+ TABLE_APP_COMPANY_SETTING);
        db.close();
    }

    /**
     * Returns the order_status_id of a row whose name matches, or 0 when none does. If duplicate
     * names were inserted, any one of them may be returned because the query has no ORDER BY.
     */
    public int getOrderStatusIDbasedOnOrderStatusName(String orderStatusName) {
        int orderStatusId = 0;
        // The alias statusID is the column name used by getColumnIndex below.
        String selectString = "SELECT order_status_id as statusID FROM " + TABLE_STATUS_NAME + " WHERE " + KEY_ORDER_STATUS_NAME + "" + " = ? ";

        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectString, new String[]{String.valueOf(orderStatusName)});
        if (cursor.moveToFirst()) {
            // getColumnIndex returns -1 if the alias is missing; the alias is fixed in the query,
            // so the lookup finds it.
            orderStatusId = cursor.getInt(cursor.getColumnIndex("statusID"));
        }
        cursor.close();

        Log.i("getOrderStatusID", selectString + "");
        Log.i("orderStatusId", " : " + orderStatusId);
        db.close();

        return orderStatusId;
    }


}
