/*
 * Keeps the signed-in user's profile in one SQLite table and maps its rows to and from
 * SnapBatch_DB_User objects. onCreate builds the table with one column per KEY constant. onUpgrade
 * and DeleteContent both drop and recreate it, discarding every row. addTeam inserts a row,
 * getAllUsers reads every row back by column position, and updateUser rewrites the row whose id
 * matches the user's ID.
 */
package com.games.snapbatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SnapBatch_DBUserHandler extends SQLiteOpenHelper 
{
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "sb_games";

	// table name
	private static final String TABLE_USER = "localuser";

	// User Table Columns names
	private static final String KEY_ID = "id";
	/**
	 * The order of these columns in onCreate fixes the positions 0 to 15 that getAllUsers reads;
	 * reordering them breaks that mapping.
	 */
	private static final String KEY_FIRSTNAME = "firstname";
	private static final String KEY_LASTNAME = "lastname";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_FIRSTTIMELOGIN = "firsttimelogin";
	private static final String KEY_USERIMAGE = "userimage";
	private static final String KEY_USERID = "userid";
	private static final String KEY_ACTIVE = "active";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_ALLOWNOTIFICATION = "allownotification";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_ANDROIDID = "androidid";
	private static final String KEY_ISFACEBOOKLOGIN = "isfacebooklogin";
	private static final String KEY_TOKEN = "authtoken";
	private static final String KEY_TEAMID = "teamid";

	public SnapBatch_DBUserHandler(Context context) 
	{
		// Raising DATABASE_VERSION makes the helper call onUpgrade, which wipes the stored user.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out; the
		// boolean flags are stored as INTEGER columns.
		String CREATE_TEAMSID_TABLE = "CREATE TABLE " + TABLE_USER + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ KEY_FIRSTNAME + " TEXT," 
				+ KEY_LASTNAME + " TEXT," 
				+ KEY_EMAIL + " TEXT,"
				+ KEY_GENDER + " INTEGER,"
				+ KEY_FIRSTTIMELOGIN + " INTEGER,"
				+ KEY_USERIMAGE + " TEXT,"
				+ KEY_USERID + " TEXT,"
				+ KEY_ACTIVE + " INTEGER,"
				+ KEY_USERNAME + " TEXT,"
				+ KEY_ALLOWNOTIFICATION + " INTEGER,"
				+ KEY_PASSWORD + " TEXT,"
				+ KEY_ANDROIDID + " TEXT,"
				+ KEY_ISFACEBOOKLOGIN + " INTEGER,"
				+ KEY_TOKEN + " TEXT," + 
				KEY_TEAMID + " TEXT)";		
		db.execSQL(CREATE_TEAMSID_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

		// Create tables again
		onCreate(db);
	}

	// Add table content
	public void addTeam(SnapBatch_DB_User user) 
	{
		// No id is put, so each call adds a new row. A second row makes GetUser in
		// SnapBatch_DB_User find two users and leave GlobalUser unset.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FIRSTNAME, user.GetFirstName()); 
		values.put(KEY_LASTNAME, user.GetLastName()); 
		values.put(KEY_EMAIL, user.GetEmail()); 
		values.put(KEY_GENDER, user.GetGender());
		values.put(KEY_FIRSTTIMELOGIN, user.GetFirstTimeLogin());
		values.put(KEY_USERIMAGE, user.GetUserImage());
		values.put(KEY_USERID, user.GetUserID());
		values.put(KEY_ACTIVE, user.GetActive());
		values.put(KEY_USERNAME, user.GetUserName());
		values.put(KEY_ALLOWNOTIFICATION, user.GetAllowNotification());
		values.put(KEY_PASSWORD, user.GetPassword());
		values.put(KEY_ANDROIDID, user.GetAndroidID());
		values.put(KEY_ISFACEBOOKLOGIN, user.GetIsFacebookLogin());
		values.put(KEY_TOKEN, user.GetToken());
		values.put(KEY_TEAMID, user.GetUserTeamID());

		// Inserting Row
		db.insert(TABLE_USER, null, values);
		db.close(); // Closing database connection
	}

	// Get all stored users
	public List<SnapBatch_DB_User> getAllUsers() 
	{
		List<SnapBatch_DB_User> userList = new ArrayList<SnapBatch_DB_User>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_USER;

		// A writable handle is opened even though this only reads.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) 
		{
			do 
			{
				SnapBatch_DB_User user = new SnapBatch_DB_User();
				// id is read as text and parsed back to an int; the INTEGER flags pass through
				// SnapBatch_GamesHelper.ConvertToBoolean.
				user.SetID(Integer.parseInt(cursor.getString(0)));
				user.SetFirstName(cursor.getString(1));
				user.SetLastName(cursor.getString(2));
				user.SetEmail(cursor.getString(3));
				user.SetGender(cursor.getInt(4));
				user.SetFirstTimeLogin(SnapBatch_GamesHelper.ConvertToBoolean(cursor.getInt(5)));
				user.SetUserImage(cursor.getString(6));
				user.SetUserID(cursor.getString(7));
				user.SetActive(SnapBatch_GamesHelper.ConvertToBoolean(cursor.getInt(8)));
				user.SetUserName(cursor.getString(9));
				user.SetAllowNotification(SnapBatch_GamesHelper.ConvertToBoolean(cursor.getInt(10)));
				user.SetPassword(cursor.getString(11));
				user.SetAndroidID(cursor.getString(12));
				user.SetIsFacebookLogin(SnapBatch_GamesHelper.ConvertToBoolean(cursor.getInt(13)));
				user.SetTokenID(cursor.getString(14));
				user.SetUserTeamID(cursor.getString(15));
				// Adding user to list
				userList.add(user);
			} while (cursor.moveToNext());
		}

		cursor.close();

		// return user list
		return userList;
	}
	
	public void DeleteContent()
	{
		// Despite the variable name, this drops the table; onCreate then recreates it empty.
		String selectQuery = "DROP TABLE IF EXISTS " + TABLE_USER;
		SQLiteDatabase db = this.getWritableDatabase();		
		db.execSQL(selectQuery);
		
		onCreate(db);
	}
	
	public int updateUser(SnapBatch_DB_User user) 
	{
	    // Writes the same columns as addTeam to the row whose id equals GetID() and returns the
	    // count of changed rows, which is 0 when no row matches.
	    SQLiteDatabase db = this.getWritableDatabase();

	    ContentValues values = new ContentValues();
	    values.put(KEY_FIRSTNAME, user.GetFirstName()); 
		values.put(KEY_LASTNAME, user.GetLastName()); 
		values.put(KEY_EMAIL, user.GetEmail()); 
		values.put(KEY_GENDER, user.GetGender());
		values.put(KEY_FIRSTTIMELOGIN, user.GetFirstTimeLogin());
		values.put(KEY_USERIMAGE, user.GetUserImage());
		values.put(KEY_USERID, user.GetUserID());
		values.put(KEY_ACTIVE, user.GetActive());
		values.put(KEY_USERNAME, user.GetUserName());
		values.put(KEY_ALLOWNOTIFICATION, user.GetAllowNotification());
		values.put(KEY_PASSWORD, user.GetPassword());
		values.put(KEY_ANDROIDID, user.GetAndroidID());
		values.put(KEY_ISFACEBOOKLOGIN, user.GetIsFacebookLogin());
		values.put(KEY_TOKEN, user.GetToken());
	    
		values.put(KEY_TEAMID, user.GetUserTeamID());
	    return db.update(TABLE_USER, values, KEY_ID + " = ?", new String[] { String.valueOf(user.GetID()) });
	}
}
