/*
 * Defines the database file, its version and its table schemas for SQLiteOpenHelper. On first open
 * the framework calls onCreate, which creates the group, profile and device-list tables. When
 * DATABASE_VERSION rises above the stored version, onUpgrade drops those three tables and
 * recreates them, so their rows are lost. The android_metadata statement is public and is run by
 * GPS_DBAdapter.createMetaData rather than here.
 */
package com.zenberel.manager.tracker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GPS_DatabaseHelper extends SQLiteOpenHelper{


	public static final String DATABASE_NAME = "zenberel_manager.sqlite3";
	/**
	 * Raising this makes existing installs run onUpgrade, which wipes the three tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/****************************Table Names****************************/
	public static final String TABLE_NAME_PROFILE="profile";
	
	public static final String TABLE_NAME_GROUP="group_data";
	
	
	
	public static final String TABLE_NAME_DEVICE_LIST="devicelist";
	
	public static final String TABLE_NAME_ANDROID_METADATA="android_metadata";

	/**************************Create Table Syntax************************/

	private static final String DATABASE_CREATE_PROFILE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_PROFILE+
			" (id integer PRIMARY KEY AUTOINCREMENT,user_id integer,first_name Text,last_name Text,company_name Text,phone_number number,expirationDate Text,maxNumOfDevices Text)";


	
	private static final String DATABASE_CREATE_GROUP = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_GROUP+
			" (id integer PRIMARY KEY AUTOINCREMENT,group_name Text,group_id Text)";

	
	/**
	 * Every device column, coordinates included, is Text, so readers must parse numbers
	 * themselves.
	 */
	private static final String DATABASE_CREATE_DEVICE_LIST = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_DEVICE_LIST+
			" (id integer PRIMARY KEY AUTOINCREMENT,device_id Text,devicename Text,numberplate Text,icon_id Text,uniqueId Text," +
			"phoneNumber Text,latitude Text,longitude Text,time Text,acc Text,address Text,course Text,protocol Text,status Text" +
			",snippet Text,group_id Text,group_name Text)";
	
	
	/**
	 * Not run by onCreate or dropped by onUpgrade.
	 */
	public static final String DATABASE_CREATE_ANDROID_METADATA = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_ANDROID_METADATA+
			" (locale text)";
	

	


	public GPS_DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		

	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		
		
		
			// One try covers all three statements, so a failure skips the ones after it and is
			// only logged, leaving the database open with tables missing.
			try{
			
				database.execSQL(DATABASE_CREATE_GROUP);
				database.execSQL(DATABASE_CREATE_PROFILE);
				database.execSQL(DATABASE_CREATE_DEVICE_LIST);
				
				
			
			
					}
					catch(Exception ex){
						Log.e("Create Table",ex.toString());

						
					}


			

				

				

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(GPS_DatabaseHelper.class.getName(),
				" Upgrading com.example.sampleapp.database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old com.example.sampleapp.data");
		// Only these three tables are dropped; android_metadata survives an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROFILE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DEVICE_LIST);
		

		// Rebuilds the dropped tables empty with the current schemas.
		onCreate(db);
	}


	/**
	 * Returns the column's value as a string; the cursor must be on a row and hold ColumnName.
	 */
	public static final String getDataFromColumn(Cursor cursor,String ColumnName){
    	
    	int index=cursor.getColumnIndex(ColumnName);
    	return cursor.getString(index);
    }
		


	
	

	


}
