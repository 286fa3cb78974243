/*
 * Stores the app's signed-in user, wish list, category tree and location tree in a local SQLite
 * database, and answers lookups on them. The constructor opens the database, which lets
 * SQLiteOpenHelper run onCreate or onUpgrade, and then appends any flag or currency columns
 * missing from the locations table. The bulk loaders replace a whole table from JSON: locations
 * are inserted in one transaction, while categories go through one multi-row REPLACE statement
 * that is built across calls to the row-level addCategory in a shared StringBuilder. Most read
 * methods open the database, copy cursor rows into model objects by column position, then close
 * the cursor and the database.
 */
package online.ixdenex.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Model.CategoryModel;
import online.ixdenex.Model.LocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQLiteHandler extends SQLiteOpenHelper {


    /**
     * Log tag built from the class name; only updateProfilePicture logs with it.
     */
    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "IxdeNex.sqlite";

    // Login table name
    private static final String TABLE_USER = "user";
    private static final String TABLE_WISH_LIST = "wish_list";

    private static final String TABLE_CATEGORY = "category";

    // Locations Table name
    public static final String TABLE_LOCATIONS = "lmk_locations";

    // Login Table Columns names
    public static final String KEY_ID = "id";
    /**
     * Holds the server-side user id as text, and updateProfilePicture matches on this column
     * rather than on KEY_ID.
     */
    private static final String KEY_USERID = "userid";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PROFILE_PHOTO = "profile_pic";
    private static final String KEY_GOOGLE_ID = "gplus_id";
    private static final String KEY_FACEBOOK_ID = "facebook_id";


    // category Table Columns names
    private static final String KEY_CATEGORY_ID = "category_id";
    /**
     * Holds "0" for top-level categories and the parent's category_id for subcategories, and
     * getParentCategory and the child readers filter on it.
     */
    private static final String KEY_PARENT_CATEGORY_ID= "parent_category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_CATEGORY_IMAGE = "category_image";
    /**
     * Kept as text, but getChildCategories parses it as an integer to total the "All Ads" entry.
     */
    private static final String KEY_TOTAL_POSTS = "total_posts";
    private static final String KEY_IS_QUOTE = "is_quote";
    private static final String KEY_IS_FAV = "is_fav";


    // Locations Table Columns names
    public static final String KEY_NAME = "name";
    /**
     * Id of the enclosing location, where 0 marks a root; reaching 0 ends the walks in
     * GetLocationParent and GetLocationParentName.
     */
    public static final String KEY_PARENT = "parent";
    public static final String KEY_TYPE = "type";
    /**
     * SearchLocation only returns rows where this value is 0.
     */
    public static final String KEY_HASCHILD = "hasChild";
    /**
     * The constructor adds these four columns when an older locations table lacks them, and
     * AddLocations never fills them.
     */
    public static final String KEY_FLAG = "country_flag";
    public static final String KEY_CURRENCY_NAME = "currency_name";
    public static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
    public static final String KEY_CURRENCY_CODE = "currency_code";



    // Wish list Table Columns names
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_PRICE = "price";
    /**
     * Declared UNIQUE in the table, which is what lets addWishListDetails act as a toggle.
     */
    private static final String KEY_PRODUCT_ID = "product_id";

    /**
     * super only records the name and version; the database is actually opened by the first
     * getWritableDatabase call, made inside getQueryResult below, and that is when onCreate or
     * onUpgrade runs.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Add the columns missing from older locations tables
        Cursor c = getQueryResult("Select * from " + TABLE_LOCATIONS);
        // The cursor reports column names even when the table has no rows, so this check also
        // works right after onCreate.
        String[] columnNames = c.getColumnNames();
        List<String> coulumnList = new ArrayList<>(Arrays.asList(columnNames));
        c.close();
        // A missing column is added as TEXT at the end of the table. When all four are missing
        // they are appended in the same order the CREATE statement lists them, so cursor positions
        // 5 to 8 in the readers still line up.
        if(!coulumnList.contains(KEY_FLAG)) {
            executeSQL("ALTER TABLE " + TABLE_LOCATIONS + " ADD COLUMN " + KEY_FLAG + " TEXT ");
        }
        if(!coulumnList.contains(KEY_CURRENCY_NAME)) {
            executeSQL("ALTER TABLE " + TABLE_LOCATIONS + " ADD COLUMN " + KEY_CURRENCY_NAME + " TEXT ");
        }
        if(!coulumnList.contains(KEY_CURRENCY_SYMBOL)) {
            executeSQL("ALTER TABLE " + TABLE_LOCATIONS + " ADD COLUMN " + KEY_CURRENCY_SYMBOL + " TEXT ");
        }
        if(!coulumnList.contains(KEY_CURRENCY_CODE)) {
            executeSQL("ALTER TABLE " + TABLE_LOCATIONS + " ADD COLUMN " + KEY_CURRENCY_CODE + " TEXT ");
        }

    }

    /**
     * Runs only when the database file does not exist yet and builds all four tables, so a fresh
     * install already has is_quote and the location currency columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USERID + " TEXT,"
                + KEY_FIRST_NAME + " TEXT,"
                + KEY_LAST_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_MOBILE + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_PROFILE_PHOTO + " TEXT,"
                + KEY_GOOGLE_ID + " TEXT,"
                + KEY_FACEBOOK_ID + " TEXT"
                + ")";



        // category_id is UNIQUE, so the REPLACE statement built by addCategory overwrites a row
        // that has the same id instead of failing.
        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CATEGORY_NAME + " TEXT,"
                + KEY_CATEGORY_ID + " TEXT UNIQUE,"
                + KEY_PARENT_CATEGORY_ID + " TEXT,"
                + KEY_CATEGORY_IMAGE + " TEXT,"
                + KEY_TOTAL_POSTS + " TEXT, "
                + KEY_IS_QUOTE  + " TEXT"
                + ")";
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
        Log.e("TABLE",CREATE_CATEGORY_TABLE);


        // product_id is UNIQUE, so inserting the same product a second time makes insertOrThrow
        // throw, and addWishListDetails turns that into a removal.
        String CREATE_WISH_LIST_TABLE = "CREATE TABLE " + TABLE_WISH_LIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_PRODUCT_NAME + " TEXT, "
                + KEY_PRICE + " TEXT,"
                + KEY_IMAGE_URL + " TEXT,"
                + KEY_PRODUCT_ID  + " TEXT UNIQUE"
                + ")";

        // The column order here fixes the positions 0 to 8 that the location readers pass to the
        // LocationModel constructors.
        String CREATE_LOCATIONS_TABLE = "CREATE TABLE  " + TABLE_LOCATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_PARENT + " INTEGER,"
                + KEY_TYPE + " TEXT,"
                + KEY_HASCHILD + " INTEGER,"
                + KEY_FLAG + " TEXT,"
                + KEY_CURRENCY_NAME + " TEXT,"
                + KEY_CURRENCY_SYMBOL + " TEXT,"
                + KEY_CURRENCY_CODE + " TEXT"
                + ")";

        db.execSQL(CREATE_WISH_LIST_TABLE);
        db.execSQL(CREATE_LOCATIONS_TABLE);
    }

    /**
     * Called when the stored version is below DATABASE_VERSION, for example a version 1 file
     * opened as version 2, and adds is_quote to the category table. Fresh installs never reach it
     * because onCreate already creates the column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion){
            db.execSQL("ALTER TABLE " + TABLE_CATEGORY + " ADD COLUMN " + KEY_IS_QUOTE + " TEXT");
        }
    }

    /**
     * Runs the query text exactly as given, with no bound arguments, and returns an open cursor on
     * the writable database; the caller must close it, as the constructor does.
     */
    public  Cursor getQueryResult(String query)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        return db.rawQuery(query, null);
    }

    /**
     * Replaces all stored locations with the given ones
     * */
    public void AddLocations(JSONArray locations){
        // The delete runs before the transaction begins, so the old rows are gone even if the
        // inserts later fail.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LOCATIONS, null, null);
        try {
            // One ContentValues is reused for every row, and each iteration overwrites the same
            // four keys. The flag and currency columns are never set, so they stay null.
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (int i =0; i<locations.length(); i++){
                // A malformed item, such as one with a missing key or the wrong type, or a failed
                // insert, is printed and skipped, so the rest of the array still loads.
                try
                {
                    JSONObject location  = locations.getJSONObject(i);
                    values.put(KEY_NAME,location.getString("name"));
                    values.put(KEY_PARENT,location.getInt("parent"));
                    values.put(KEY_TYPE,location.getString("type"));
                    values.put(KEY_HASCHILD,location.getInt("hasChild"));

                    db.insertOrThrow(TABLE_LOCATIONS, null, values);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
           // Marking the transaction successful makes endTransaction commit all inserted rows
           // together; without this, endTransaction rolls them back.
           db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {

            db.endTransaction();
        }

        db.close(); // Closing database connection

    }
    /**
     * Returns the direct children of the given parent id; for example, parent 0 gives the root
     * locations. The int is concatenated into the query, so it needs no quoting.
     */
    public List<LocationModel> getLocations(int parent) {
        List<LocationModel> Locationlist = new ArrayList<LocationModel>();
        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_LOCATIONS +" WHERE " + KEY_PARENT + " = " + parent;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // An empty result leaves the list empty. Otherwise the loop reads each row by position and
        // moves the cursor forward at the end of every pass.
        int count = cursor.getCount();
        if (count > 0) {
            for (int i =0; i<cursor.getCount(); i++){
                // Positions 0 to 8 follow the table's column order: id, name, parent, type,
                // hasChild, flag, currency name, currency symbol and currency code.
                LocationModel location = new LocationModel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8));
                // Adding location to list
                   try {
                    Locationlist.add(location);
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }


                cursor.moveToNext();
            }


        }
        cursor.close();
        db.close();
        // Return location list
        return Locationlist;
    }
    /**
     * Looks up a single location by primary key, so the list holds at most one entry, or none when
     * the id is unknown.
     */
    public List<LocationModel> getContryLocations(int id) {
        List<LocationModel> Locationlist = new ArrayList<LocationModel>();
        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_LOCATIONS +" WHERE " + KEY_ID + " = " + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
            for (int i =0; i<cursor.getCount(); i++){
                LocationModel location = new LocationModel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8));
                // Adding location to list
                try {
                    Locationlist.add(location);
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }


                cursor.moveToNext();
            }


        }
        cursor.close();
        db.close();
        // Return location list
        return Locationlist;
    }

    /**
     * Matches the key anywhere in the name, because LIKE is given the key wrapped in % signs, and
     * only among leaf rows whose hasChild is 0. The key is bound as an argument, but any % or _
     * inside it still acts as a wildcard.
     */
    public List<LocationModel> SearchLocation(String key) {
        List<LocationModel> Locationlist = new ArrayList<LocationModel>();
        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_LOCATIONS +" WHERE " + KEY_NAME + " LIKE ? AND " + KEY_HASCHILD + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + key + "%"});
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
            for (int i =0; i<cursor.getCount(); i++){
                // This constructor takes only the first eight columns and leaves out
                // currency_code.
                LocationModel location = new LocationModel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7));
                // Adding location to list
                try {
                    Locationlist.add(location);
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }

                cursor.moveToNext();
            }


        }
        cursor.close();
        db.close();
        // Return location list
        return Locationlist;
    }

    /**
     * Returns the id of the first row whose name equals the key exactly, or 0 when no row does.
     */
    public int getLocationId(String key) {
        int locationId = 0;
        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_LOCATIONS +" WHERE " + KEY_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
            locationId = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        // Return Location Id
        return locationId;
    }
    /**
     * Walks from the given location up through each parent, listing the child first, until it
     * reaches a parent of 0 or a missing row. For example, with rows 12 (parent 5), 5 (parent 1)
     * and 1 (parent 0), key 12 gives [12, 5, 1]. A key with no row gives an empty list.
     */
    public List<LocationModel> GetLocationParent(int key) {
        List<LocationModel> Locationlist = new ArrayList<LocationModel>();
        // Walk up the parent chain until the root is reached
        do {

            String selectQuery = "SELECT * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_ID + " = " + key;
            // The database is opened and closed once for each step of the walk.
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Move to first row
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {


                LocationModel location = new LocationModel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7));
                // The parent column becomes the next id to look up, and a value of 0 ends the
                // loop.
                key = cursor.getInt(2);
                // Adding location to list
                    Locationlist.add(location);




            } else {
                // Missing location: stop instead of querying the same id forever
                key = 0;
            }
            cursor.close();
            db.close();
        }while (key != 0);

        // Return location list
        return Locationlist;
    }

    /**
     * Performs the same walk as GetLocationParent but keeps only each location's name, so the
     * chain 12, 5, 1 yields their three names in child-to-root order.
     */
    public List<String> GetLocationParentName(int key) {
        List<String> Locationlist = new ArrayList<String>();
        // Walk up the parent chain until the root is reached
        do {

            String selectQuery = "SELECT * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_ID + " = " + key;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Move to first row
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {


                LocationModel location = new LocationModel(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7));
                key = cursor.getInt(2);
                // Adding location name to list
                Locationlist.add(location.getLname());




            } else {
                // Missing location: stop instead of querying the same id forever
                key = 0;
            }
            cursor.close();
            db.close();
        }while (key != 0);

        return Locationlist;


    }

    /**
     * Clears only the user and wish-list tables; cached categories and locations are kept.
     */
    public void DeleteAllData(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.execSQL("DELETE FROM " + TABLE_USER);
        db.execSQL("DELETE FROM " + TABLE_WISH_LIST);
        Log.e("DeleteAllData","TRUE");

        db.close();
    }

    /**
     * Shared buffer for the multi-row REPLACE statement. addCategory(JSONArray) resets it and
     * writes the statement head, and the row-level addCategory then appends to it, so calls must
     * run in that order and one batch at a time.
     */
    StringBuilder InsertCategory = new StringBuilder();
    /**
     * Rebuilds the category table with one multi-row REPLACE statement. Top-level categories go in
     * with parent "0", and each subcategory carries its parent's id and reuses its parent's icon.
     * Every row but the last ends with a comma. Only the last subcategory of the last category, or
     * that category itself when it has none, passes isLast=true, which closes the statement and
     * executes it.
     */
    public void addCategory(JSONArray categories) {
        // Existing categories are deleted first, so an empty array, or an exception before the
        // last row is appended, leaves the table empty because the statement never runs.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CATEGORY, null, null);
        // Clearing the buffer throws away any half-built statement left by an earlier call that
        // stopped before its last row.
        InsertCategory.setLength(0);
        // The column list order must match the order in which the row-level addCategory appends
        // values: name, id, parent id, image, total posts, is_quote.
        InsertCategory.append("REPLACE INTO "+TABLE_CATEGORY + "("+KEY_CATEGORY_NAME+","+KEY_CATEGORY_ID+","+KEY_PARENT_CATEGORY_ID+","+KEY_CATEGORY_IMAGE+","+KEY_TOTAL_POSTS+","+KEY_IS_QUOTE+")"+" VALUES ");
        try {

        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            // For a top-level row, the name comes from the "parent_category" field and the icon
            // URL is the domain, plus a fixed icon path, plus the category's fa_icon; subcategory
            // rows reuse that same icon.
            addCategory(JSONObjectHandler.getString(category, "parent_category"), JSONObjectHandler.getString(category, "id"), "0", AppURL.DOMAIN_NAME + "application/modules/themes/views/main/assets/images/icon/" + JSONObjectHandler.getString(category, "fa_icon"), JSONObjectHandler.getString(category, "total_cat_post"), JSONObjectHandler.getString(category,"is_quote"),i == categories.length() -1 && JSONObjectHandler.getJSONArray(category, "sub_category").length() == 0);
            JSONArray sub_category_array = JSONObjectHandler.getJSONArray(category, "sub_category");
            // For example, category A with sub a1, then B with subs b1 and b2, produce rows A, a1,
            // B and b1 ending in commas and b2 ending in a semicolon, and only then does the
            // statement run.
            for (int j = 0; j < sub_category_array.length(); j++) {
                JSONObject sub_category = sub_category_array.getJSONObject(j);
                // The very last row closes and runs the statement
                if(i == categories.length() -1){
                    if (j == sub_category_array.length() -1) {

                        addCategory(JSONObjectHandler.getString(sub_category, "sub_category"), JSONObjectHandler.getString(sub_category, "sub_category_id"), JSONObjectHandler.getString(category, "id"), AppURL.DOMAIN_NAME + "application/modules/themes/views/main/assets/images/icon/" + JSONObjectHandler.getString(category, "fa_icon"), JSONObjectHandler.getString(sub_category, "total_sub_cat_post"), JSONObjectHandler.getString(sub_category,"is_quote"),true);
                    } else {

                        addCategory(JSONObjectHandler.getString(sub_category, "sub_category"), JSONObjectHandler.getString(sub_category, "sub_category_id"), JSONObjectHandler.getString(category, "id"), AppURL.DOMAIN_NAME + "application/modules/themes/views/main/assets/images/icon/" + JSONObjectHandler.getString(category, "fa_icon"), JSONObjectHandler.getString(sub_category, "total_sub_cat_post"), JSONObjectHandler.getString(sub_category,"is_quote"),false);

                    }
                }else {

                    addCategory(JSONObjectHandler.getString(sub_category,"sub_category"), JSONObjectHandler.getString(sub_category,"sub_category_id"),JSONObjectHandler.getString(category,"id"), AppURL.DOMAIN_NAME + "application/modules/themes/views/main/assets/images/icon/" + JSONObjectHandler.getString(category,"fa_icon") , JSONObjectHandler.getString(sub_category,"total_sub_cat_post"),JSONObjectHandler.getString(sub_category,"is_quote") ,false);
                }
            }
        }
        Log.e("ALL","Updated");
        }catch (Exception e) {
            e.printStackTrace();
        }
        db.close();


    }

    /**
     * Appends one tuple of quoted, escaped values. Both branches write the same tuple and differ
     * only in the ending: a comma to continue, or a semicolon followed by running the whole buffer
     * through executeSQL.
     */
    public void addCategory(String category_name, String category_id, String parent_category_id, String category_image, String total_posts,String is_quote, boolean isLast) {
        if (isLast) {
            InsertCategory.append("(");
            InsertCategory.append("'").append(escapeSql(category_name)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(category_id)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(parent_category_id)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(category_image)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(total_posts)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(is_quote)).append("'");
            InsertCategory.append(")");
            InsertCategory.append(";");
            Log.e("TABLE_Category ==> ", InsertCategory.toString());
            // Because category_id is UNIQUE and the statement is a REPLACE, an id repeated within
            // the batch replaces the earlier row.
            executeSQL(InsertCategory.toString());
        }
        else
        {
            InsertCategory.append("(");
            InsertCategory.append("'").append(escapeSql(category_name)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(category_id)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(parent_category_id)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(category_image)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(total_posts)).append("'").append(",");
            InsertCategory.append("'").append(escapeSql(is_quote)).append("'");
            InsertCategory.append(")");
            InsertCategory.append(",");
        }

    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null field into the text null, which is stored as that word
        // rather than as SQL NULL. For example, O'Brien is written inside the literal as O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Getting top level categories from database
     */
    public List<CategoryModel> getParentCategory() {
        // The TEXT column is compared with the number 0; SQLite applies the column's text affinity
        // to the literal, so it matches the "0" stored for top-level rows.
        List<CategoryModel> wordList = new ArrayList<CategoryModel>();
        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_CATEGORY +" WHERE " + KEY_PARENT_CATEGORY_ID + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
            for (int i =0; i<cursor.getCount(); i++){
                // Positions 1 to 6 are name, category_id, parent id, image, total posts and
                // is_quote; position 0, the row id, is not read.
                CategoryModel category = new CategoryModel(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6));

                // Adding category to list
                try {
                    wordList.add(category);
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }


                cursor.moveToNext();
            }


        }
        cursor.close();
        db.close();
        // Return category list
        return wordList;
    }

    /**
     * Getting sub categories of a category, headed by an "All Ads" entry
     */
    public List<CategoryModel> getChildCategories(String parentCategoryId) {
        List<CategoryModel> wordList = new ArrayList<CategoryModel>();
        // Sum of the children's post counts for the synthetic first entry; for example, children
        // with totals "3" and "5" give "8", and no children give "0".
        int totalPosts = 0;

        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_CATEGORY + " WHERE " + KEY_PARENT_CATEGORY_ID + " = ? ORDER BY "+ KEY_CATEGORY_NAME +" ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        // Children come back sorted by name, and the parent id is bound as text so it compares
        // against the stored text value.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(parentCategoryId)});
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
            for (int i =0; i<cursor.getCount(); i++){
                // Integer.parseInt throws NumberFormatException if a stored total is not a whole
                // number, and that exception leaves the method.
                totalPosts +=  Integer.parseInt(cursor.getString(5));
                // This five-argument form leaves out the parent id in column 3.
                CategoryModel category = new CategoryModel(cursor.getString(1), cursor.getString(2), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6));
                // Adding category to list
                try {
                    wordList.add(category);
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }


                cursor.moveToNext();
            }


        }
        // The "All Ads" entry goes in at index 0, carries the parent's own id with the image
        // "none", and its total is the sum computed above.
        wordList.add(0, new CategoryModel("All Ads", parentCategoryId, "none", totalPosts + "","" ));
        cursor.close();
        db.close();
        // Return category list
        return wordList;
    }

    /**
     * Works like getChildCategories but leaves rows unsorted, adds no "All Ads" entry, and gives
     * each model an empty total-posts value.
     */
    public List<CategoryModel> getChildCategoriesonly(String parentCategoryId) {
        List<CategoryModel> wordList = new ArrayList<CategoryModel>();

        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_CATEGORY + " WHERE " + KEY_PARENT_CATEGORY_ID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(parentCategoryId)});
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
            for (int i =0; i<cursor.getCount(); i++){
                Integer.parseInt(cursor.getString(5));
                CategoryModel category = new CategoryModel(cursor.getString(1), cursor.getString(2), cursor.getString(4),
                        "", cursor.getString(6));
                // Adding category to list
                try {
                    wordList.add(category);
                } catch (Exception e) {
                    Log.e("Error", "" + e);
                }


                cursor.moveToNext();
            }


        }
        cursor.close();
        db.close();
        // Return category list
        return wordList;
    }

    /**
     * Storing user details in database
     * */
    public void addUser(int userid, String first_name, String last_name, String email, String mobile, String gender, String profile_pic,  String gplus_id, String facebook_id) {
        // The int userid is stored as text, and updateProfilePicture later matches against that
        // text. Each call adds a new row, while getuserdetails reads only the first one.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USERID, userid + "");
        values.put(KEY_FIRST_NAME, first_name);
        values.put(KEY_LAST_NAME, last_name);
        values.put(KEY_EMAIL, email); // Email
        values.put(KEY_MOBILE, mobile);
        values.put(KEY_GENDER, gender);
        values.put(KEY_PROFILE_PHOTO, profile_pic);
        values.put(KEY_GOOGLE_ID, gplus_id);
        values.put(KEY_FACEBOOK_ID, facebook_id);

        // Inserting Row
        db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection
    }


    /**
     * Looks up by category_id rather than by row id, and returns "" when nothing matches.
     */
    public String getCategoryName(String categoryId){
        String category = "";
        // Select All Query
        String selectQuery = "SELECT  * " + " FROM " + TABLE_CATEGORY +" WHERE " + KEY_CATEGORY_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryId)});
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
           category = cursor.getString(1);
        }
        cursor.close();
        db.close();
        // Return category name
        return category;
    }

    /**
     * The id arrives as a string, and the INTEGER affinity of the id column converts a numeric
     * string like "5" before comparing, so it still matches row 5. Returns "" when the row is
     * missing, and null when the symbol column was never filled.
     */
    public String getCurrencySymbol(String countryid){
        String currency_symbol = "";
        // Select All Query
        String selectQuery = "SELECT  " + KEY_CURRENCY_SYMBOL  + " FROM " + TABLE_LOCATIONS +" WHERE " + KEY_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(countryid)});
        // Move to first row
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count > 0) {
           currency_symbol = cursor.getString(0);
        }
        cursor.close();
        db.close();
        // Return currency symbol
        return currency_symbol;
    }
    /**
     * Getting user details from database
     */
    public HashMap<String, String> getuserdetails() {
        // Reads only the first user row, and an empty table gives an empty map. Map keys are short
        // names that differ from the column names; for example, first_name is stored under
        // "fname".
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("userid", cursor.getString(1));
            user.put("fname", cursor.getString(2));
            user.put("lname", cursor.getString(3));
            user.put("email", cursor.getString(4));
            user.put("mobile", cursor.getString(5));
            user.put("gender", cursor.getString(6));
            user.put("profilepic", cursor.getString(7));
            user.put("gplusid", cursor.getString(8));
            user.put("fbid", cursor.getString(9));
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Matches on the text userid column, so the id must be the same string addUser stored;
     * rowsUpdated is 0 when no user matches.
     */
    public void updateProfilePicture(String profile_picture, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_PHOTO, profile_picture); // Picture

        // updating row
        int rowsUpdated =  db.update(TABLE_USER, values,  KEY_USERID + " = ?", new String[]{String.valueOf(id)});

        db.close(); // Closing database connection

        Log.e(TAG, "New user inserted into sqlite: " + rowsUpdated);
    }
    /**
     * Works as a toggle: the first call for a product inserts it and returns true. A second call
     * hits the UNIQUE product_id and throws, and the catch then deletes the existing row and
     * returns false. Any other insert failure takes the same delete path.
     */
    public boolean addWishListDetails(String product_name, String price,String image_url,String product_id) {

        boolean isAdded ;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_NAME, product_name);
        values.put(KEY_PRICE, price);
        values.put(KEY_IMAGE_URL, image_url);
        values.put(KEY_PRODUCT_ID, product_id);
        // Inserting Row; an existing product is removed instead
        try{
            db.insertOrThrow(TABLE_WISH_LIST, null, values);
            isAdded = true;
            Log.e("Tag","Addded");
        }catch (Exception e){
            db.delete(TABLE_WISH_LIST, KEY_PRODUCT_ID + " = ?", new String[]{String.valueOf(product_id)});
            isAdded = false;
            Log.e("Tag","removed");
        }

        db.close(); // Closing database connection


        return isAdded;
    }

    /**
     * Returns true when the product id is present in the wish list, and false otherwise.
     */
    public Boolean getFavourite(String productId) {
        String selectQuery = "SELECT * FROM " + TABLE_WISH_LIST + " WHERE " + KEY_PRODUCT_ID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    // Get the number of rows in a table
    public int getTableCount(String tableName){
        // The table name is concatenated into the query, not bound. Any failure, such as a table
        // that does not exist, is printed and the method returns 0.
        int count = 0;
        try{
            String selectQuery = "SELECT  * FROM "+tableName;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Runs a statement that returns no rows on the writable database and leaves the handle open.
     * The constructor's ALTER statements and the category REPLACE both go through here.
     */
    public void executeSQL(String query){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);
    }


}
